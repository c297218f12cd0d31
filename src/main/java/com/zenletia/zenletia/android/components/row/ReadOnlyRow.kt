/*
 * Draws one hour of a forecast as a Compose row whose end padding shrinks as the chosen endpoint's
 * value grows, so that stacked rows read like a bar chart. Body derives a precipitation flag and
 * an animated end padding from the HourCast. It then lays out a date or time pill, the weather
 * icon, an optional precipitation-probability chip, a summary, a divider that takes the spare
 * width, and the endpoint values. Tapping works only while the screen controller reports the
 * hourly screen as current, and it then calls onSelect. The controllers default to Koin view
 * models.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Hour.HourCast

import Props.Endpoint

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Props.Point.isPercentage

import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.fromHex
import com.zenletia.zenletia.android.libs.Some

import dependencies.EndpointController
import dependencies.ScreenController

import libs.Extensions.abbreviated
import libs.Extensions.abbreviatedMonthDate
import libs.Extensions.valueToPercentage

import navigation.Screen

import networking.NetworkHandler

import org.koin.compose.viewmodel.koinViewModel

/**
 * Holds only the Body composable and keeps no state of its own.
 */
class ReadOnlyRow {
    /**
     * The expanded, collapsed, selected and highlighted flags only choose what is shown or
     * emphasised. barOffset adds twice its value in dp to the end padding. onSelect must be set
     * whenever the hourly screen is current, because the click handler calls it with a non-null
     * assertion.
     */
    @Composable
    fun Body(
        hour: HourCast,
        label: String? = null,
        barOffset: Int,
        expanded: Boolean,
        collapsed: Boolean,
        selected: Boolean,
        highlighted: Boolean,
        showDate: Boolean = false,
        maxValue: Double,
        endpoint: Endpoint,
        onSelect: (() -> Unit)? = null,
        controller: ScreenController = koinViewModel<ScreenController>(),
        endpointController: EndpointController = koinViewModel<EndpointController>(),
        handler: NetworkHandler = koinViewModel<NetworkHandler>()
    ) {
        // The flag is remembered per HourCast, so a new hour recomputes it. It is true only when
        // the conditions include the precipitation macro and the hour also carries a precipitation
        // probability, which lets the chip below assert that value is present.
        val precip = remember(hour) { derivedStateOf {
            hour.weather.areConditions(Macro.PRECIPITATION) && hour.get(Endpoint.PRECIP_PROBABILITY) != null
        } }

        // End padding shrinks as the value grows, so the row reads like a bar
        val animated = hour.get( endpoint )
            ?.let {
                // The padding is computed from the integer reading of the endpoint's value.
                val value = it.int
                // Percentage endpoints use the value as it stands; other endpoints are scaled
                // against the range 0 to maxValue, and a maxValue of zero is replaced by 100. For
                // example, a percentage value of 70 with barOffset 4 gives (100 - 70) dp + 8 dp =
                // 38 dp of end padding.
                val percentage = if (endpoint.type.isPercentage()) value.toDouble() else value.toDouble().valueToPercentage(
                    0.0, if (maxValue == 0.0) 100.0 else maxValue
                )

                (100 - percentage).toFloat().dp + (barOffset * 2).dp
            } ?: Some.dp
        // Changes to the target padding are animated rather than applied at once, so the bar
        // slides when the endpoint or the hour changes.
        val animatedPadding = animateDpAsState( animated )
        // Rows accept taps only on the hourly screen; on other screens the click modifier is
        // disabled.
        val clickable = controller.isCurrent( Screen.HOURLY )

        Column(
            modifier = Modifier.fillMaxWidth()
                .clickable( enabled = clickable, onClick = { onSelect!!.invoke() } )
                .padding( start = Some.dp )
                .padding( end = animatedPadding.value ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 2 dp spacers above and below the content set the vertical gap between
            // neighbouring rows.
            Spacer(modifier = Modifier.height(2.dp))

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With showDate the primary text becomes the abbreviated weekday; otherwise it is
                // the hour's own time string.
                val datetime = if (showDate) {
                    hour.time.datetime.date.dayOfWeek.abbreviated
                } else {
                    hour.time.string
                }
                // A caller-supplied label replaces the abbreviated month and day, and no secondary
                // text is shown when showDate is false.
                val date = if (showDate) {
                    label ?: hour.time.datetime.date.abbreviatedMonthDate
                } else {
                    null
                }

                // The pill takes its background and text colours from the first and second entries
                // of the weather's primary colour pair, and highlighted, not selected, drives its
                // emphasis.
                DatetimePill(
                    primaryText = datetime,
                    secondaryText = date,
                    backgroundColor = Color.fromHex(hour.weather.primaryColors.first.hex),
                    textColor = Color.fromHex(hour.weather.primaryColors.second.hex),
                    selected = highlighted,
                )

                IconView(
                    icon = hour.weather.icon,
                    modifier = Modifier.size(24.dp).align( Alignment.CenterVertically ),
                )

                Box(
                    modifier = Modifier.align( Alignment.CenterVertically )
                ) {
                    Row(
                        modifier = Modifier
                            .wrapContentWidth()
                            .align(Alignment.CenterStart),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The chip appears only when the precipitation flag is true.
                        if (precip.value) {
                            Box(
                                modifier = Modifier.background(MaterialTheme.colorScheme.onBackground, MaterialTheme.shapes.medium)
                                    .padding(vertical = 2.dp)
                                    .padding(horizontal = 2.dp)
                                    .align(Alignment.CenterVertically)
                                    .scale(0.8f)
                            ) {
                                // Shown only for an hour whose conditions include precipitation
                                // and that carries a precipitation probability.
                                Text(
                                    text = hour.get(Endpoint.PRECIP_PROBABILITY)!!.str,
                                    modifier = Modifier
                                        .wrapContentWidth(Alignment.CenterHorizontally),
                                    color = MaterialTheme.colorScheme.background,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }

                        // The summary is hidden only when the row is collapsed and not expanded;
                        // expanded overrides collapsed.
                        if (!collapsed || expanded) {
                            Text(
                                text = hour.abbreviatedSummary(endpoint),
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .padding(end = Bit.dp),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }

                // Divider to fill up the rest of the space
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .align( Alignment.CenterVertically)
                ) {
                    HDivider()
                }

                Box(modifier = Modifier.fillMaxHeight().align(Alignment.CenterVertically)) {
                    // The values are forced to show when the row is expanded or selected.
                    EndpointValues(
                        forecast = hour,
                        force = expanded || selected,
                        endpoint = endpoint,
                    )
                }
            }

            Spacer(modifier = Modifier.height(2.dp))
        }
    }
}
