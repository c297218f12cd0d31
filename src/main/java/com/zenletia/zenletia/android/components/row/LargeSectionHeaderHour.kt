/*
 * Draws a header for one forecast hour: its time and relative-hours labels, the weather icon, a
 * precipitation-probability badge when it applies, the chosen endpoint's value, and an optional
 * star button that follows or unfollows that hour. Whether the hour is followed comes from the
 * subscription calendar's timeblocks flow, which is collected with the lifecycle and recomputed
 * whenever it emits. A star tap calls track or stopTracking on the calendar. After tracking, a
 * toast describes the timeblock that now holds the hour. A divider closes the header.
 */
package com.zenletia.zenletia.android.components.row

import zenletia.zenletia.Attributes.Conditions.Macro
import Cast.Hour.HourCast
import Props.Endpoint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.localAppUsesUppercase
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny
import com.zenletia.zenletia.android.notifications.NotificationManager
import com.zenletia.zenletia.android.notifications.Toast
import com.zenletia.zenletia.android.notifications.ToastStyle
import dependencies.SubscriptionManager
import org.koin.compose.viewmodel.koinViewModel
import varStrings.localizationProvider
import varStrings.plus_x_hours
import varStrings.toFormattedString
import varStrings.trimPeriod
import varStrings.upperFirst

/**
 * The subscriptions default is resolved from Koin. Passing follow = false removes the star button,
 * and endpointStyle sets the size of both time labels and the badge.
 */
@Composable
fun LargeSectionHeaderHour(
    hour: HourCast,
    endpoint: Endpoint,
    subtitle: (@Composable () -> Unit)? = null,
    endpointStyle: TextStyle = MaterialTheme.typography.labelLarge,
    follow: Boolean = true,
    subscriptions: SubscriptionManager = koinViewModel<SubscriptionManager>()
) {
    // The badge further down needs this flag and also a non-null precipitation probability.
    val conditionsExpected = hour.weather.areConditions(Macro.PRECIPITATION)
    // Collecting the flow as state makes the composable recompose on every timeblock change, and
    // that change then refreshes the remembered following flag below.
    val timeblocks by subscriptions.calendar.timeblocks.collectAsStateWithLifecycle()

    // Keyed on timeblocks and hour, so isFollowing runs again only when the calendar emits or a
    // different hour is shown; otherwise the cached Boolean drives the star's icon, tint,
    // description and click branch.
    val following = remember(timeblocks, hour) { subscriptions.calendar.isFollowing(hour.time.datetime.dayOfWeek, hour.time.hr) }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        // The Box stacks the follow row on top of the content row, so the star sits at the right
        // edge of the same area instead of taking a separate line.
        Box {
            // The trailing weight(1f) spacer inside this row takes up the leftover width, which
            // keeps the labels, icon and value packed to the left.
            Row(
                modifier = Modifier.fillMaxSize()
                    .padding(start = Alot.dp, end = Some.dp),
                horizontalArrangement = Arrangement.spacedBy(Several.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The time label sits over the relative-hours label in this column.
                Column(
                    modifier = Modifier.padding(top = Much.dp, bottom = Some.dp),
                ) {
                    // With localAppUsesUppercase the whole string is uppercased, otherwise it goes
                    // through upperFirst. The font is 1.2× endpointStyle, so a 14sp style gives
                    // 16.8sp, in extra-bold weight.
                    Text(
                        text = if(localAppUsesUppercase.current) hour.time.string.uppercase() else hour.time.string.upperFirst(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = endpointStyle.copy(fontSize = endpointStyle.fontSize * 1.2f, fontWeight = FontWeight.ExtraBold)
                    )
                    // The negative offset lifts this label up by Tiny.dp, closing the gap under
                    // the larger time label. Its casing follows the same rule.
                    Text(
                        text = if(localAppUsesUppercase.current) hour.plus_x_hours.uppercase() else hour.plus_x_hours.upperFirst(),
                        color = MaterialTheme.colorScheme.outline,
                        style = endpointStyle,
                        modifier =  Modifier.offset(y = -Tiny.dp)
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Several.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Because spacedBy already puts Several.dp between children, this spacer adds
                    // Bit.dp of width plus one more gap before the icon.
                    Spacer(modifier = Modifier.width(Bit.dp))

                    // Top padding of Some.dp lowers the 48dp icon so it lines up with the labels
                    // beside it.
                    Box(
                        modifier = Modifier
                            .padding(top = Some.dp)
                            .background(Color.Transparent)
                    ) {
                        IconView(
                            icon = hour.weather.icon,
                            modifier = Modifier.size(48.dp)
                        )
                    }

                    // The probability is looked up twice, once here for the null test and again to
                    // read its value.
                    if (conditionsExpected && hour.get(Endpoint.PRECIP_PROBABILITY) != null) {
                        // Shown when precipitation conditions are set and the hour has a
                        // precipitation probability.
                        val precipProbability = hour.get(Endpoint.PRECIP_PROBABILITY)!!
                        // The align call puts this badge in the vertical centre even though the
                        // row aligns to the top, and offset then nudges it down by 1dp. Its
                        // colours are the reverse of the background: an onBackground fill behind
                        // background-coloured text.
                        Box(modifier = Modifier
                                .offset(y = 1.dp)
                                .background(
                                    color = MaterialTheme.colorScheme.onBackground,
                                    shape = MaterialTheme.shapes.medium
                                ).padding(vertical = Bit.dp).padding(horizontal = Bit.dp)
                                .align(Alignment.CenterVertically)
                                .scale(1f)
                        ) {
                            // The badge text is 0.8× endpointStyle, so a 14sp style gives 11.2sp.
                            Text(
                                text = precipProbability.str,
                                modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                                color = MaterialTheme.colorScheme.background,
                                style = endpointStyle.copy(fontSize = endpointStyle.fontSize * .8f),
                            )
                        }
                        // A zero-width child still receives the row's spacedBy gap, so this adds
                        // Several.dp of space after the badge.
                        Spacer(modifier = Modifier.width(0.dp))
                    }

                    // If the hour has no value for the requested endpoint, nothing is drawn here.
                    // Otherwise the primary string, and the secondary string if present, appear at
                    // 0.7× the titleMedium size, padded down by Alot.dp.
                    hour.get(endpoint)?.let { point ->
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            //Value string
                            Text(
                                text = point.str,
                                modifier = Modifier.padding(top = Alot.dp),
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.titleMedium.copy(fontSize = MaterialTheme.typography.titleMedium.fontSize * .7f),
                            )

                            //Secondary Value string
                            point.secondaryString?.let { secondary ->
                                Text(
                                    text = secondary,
                                    modifier = Modifier.padding(top = Alot.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.titleMedium.copy(fontSize = MaterialTheme.typography.titleMedium.fontSize * .7f),
                                )
                            }
                        }
                    }
                }

                //Expand
                Spacer(modifier = Modifier.weight(1f))
            }

            // The star row is composed only when follow is true.
            if (follow) {
                // With fillMaxWidth and Arrangement.End, the button is pushed to the right edge of
                // the overlaid Box.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Bit.dp)
                        .padding(end = Some.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // The click handler reads the following value captured at the last
                    // recomposition, so each tap toggles based on the state currently on screen.
                    IconButton(onClick = {
                        if (!following) {
                            // Tracking takes hour.time.weekday and hour.time.hr, while the
                            // following check used hour.time.datetime.dayOfWeek.
                            subscriptions.calendar.track(hour.time.weekday, hour.time.hr)

                            // This reads the flow's current value right after track, looking for
                            // the first timeblock that contains the hour.
                            val block = subscriptions.calendar.timeblocks.value.firstOrNull { it.contains(hour) }
                            // When no block contains the hour at this point, no toast appears.
                            if (block != null) {
                                // The block's formatted string becomes the title, with trimPeriod
                                // and upperFirst applied. The subhead uses the "add new" key for a
                                // single block and the "extend existing" key for any other block.
                                NotificationManager.shared().show(
                                    Toast(
                                        title = block.toFormattedString(early = false).trimPeriod().upperFirst(),
                                        subhead = if (block.isSingle()) localizationProvider.getString("calendar_subscription_add_new")
                                                    else localizationProvider.getString("calendar_subscription_extend_existing"),
                                        style = ToastStyle.EDGE_TO_EDGE
                                    )
                                )
                            }
                        } else {
                            // Stopping shows no toast; the star updates once timeblocks emits and
                            // following is recomputed.
                            subscriptions.calendar.stopTracking(hour.time.weekday, hour.time.hr)
                        }
                    }) {
                        // Following shows a filled star tinted primary with "Unfollow hour" as its
                        // description. Not following shows an outline star tinted outlineVariant
                        // with "Follow hour".
                        Icon(
                            imageVector = if (following) Icons.Rounded.Star else Icons.Rounded.StarOutline,
                            contentDescription = if (following) "Unfollow hour" else "Follow hour",
                            modifier = Modifier.size(32.dp),
                            tint = if (following) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
                        )
                    }
                }
            }
        }

        // The divider is drawn below the whole header, outside the Box, so the star never covers
        // it.
        HDivider()
    }
}
