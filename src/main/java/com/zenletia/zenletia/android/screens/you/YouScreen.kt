/*
 * Collects the user's timeblocks from the subscription manager's calendar and the current forecast
 * from the network handler, both lifecycle-aware. Each block becomes one row with a weekday label
 * and an hour range. A click looks up matching forecast data at that moment and stores it in local
 * state. A non-null shownDay or shownHour then composes the day or hour sheet after the list. Each
 * sheet's callback writes back into that same state, so a null it passes hides the sheet.
 */
package com.zenletia.zenletia.android.screens.you

import Cast.Day.DayCast
import Cast.Hour.HourCast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.screens.daily.DaySheet
import com.zenletia.zenletia.android.screens.hourly.HourSheet
import dependencies.SubscriptionManager
import libs.Extensions.getLocalizedName
import networking.NetworkHandler
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import varStrings.upperFirst

/**
 * The YOU tab: the hours the user follows, one row per run of consecutive hours of a weekday.
 * The weekday opens the sheet of the next such day in the forecast, the hours the sheet of its
 * first forecast hour in the run.
 */
@Composable
fun YouScreen(
    manager: SubscriptionManager = koinInject(),
    handler: NetworkHandler = koinViewModel(),
) {
    val timeblocks by manager.calendar.timeblocks.collectAsStateWithLifecycle()
    val forecast by handler.forecastFlow.collectAsStateWithLifecycle()
    // Plain remember, so an open sheet is not kept across activity recreation.
    var shownDay by remember { mutableStateOf<DayCast?>(null) }
    var shownHour by remember { mutableStateOf<HourCast?>(null) }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(timeblocks) { block ->
            val hours = if (block.isSingle()) "%02d:00".format(block.firstHour)
            else "%02d:00–%02d:00".format(block.firstHour, block.lastHour)
            Row(modifier = Modifier.padding(Alot.dp), horizontalArrangement = Arrangement.spacedBy(Alot.dp)) {
                Text(
                    block.dayOfWeek.getLocalizedName().upperFirst(),
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier.clickable {
                        // Takes the first forecast day in list order whose weekday matches. If the
                        // forecast has no such day this stays null and no sheet opens.
                        shownDay = forecast.daily.days.firstOrNull { it.time.datetime.dayOfWeek == block.dayOfWeek }
                    }
                )
                // The hours open the first forecast hour, in list order, that the block contains.
                // If none is found, shownHour stays null.
                Text(
                    hours,
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.clickable { shownHour = forecast.hourly.hours.firstOrNull { block.contains(it) } }
                )
            }
            HDivider()
        }
    }

    // Composed after the LazyColumn, so the sheet is drawn above the list.
    shownDay?.let { day -> DaySheet(day) { shownDay = it } }
    // The hour sheet clears or replaces shownHour only through onShowNotificationChange.
    shownHour?.let { hour -> HourSheet(hour, onShowNotificationChange = { shownHour = it }) }
}
