/*
 * Draws a header row for one forecast day: its date, a relative-day label, the weather icon, an
 * optional precipitation badge and the chosen endpoint's day maximum and minimum, followed by a
 * divider. Everything shown is read from the DayCast through the indexing operator cast[endpoint,
 * Extrema], and a null result hides that part. The date and relative-day text follow one casing
 * rule set by LocalAppUsesUppercase. Any trailing composable is pushed to the far edge of the row.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast
import Props.Endpoint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import zenletia.zenletia.Attributes.Conditions.Macro
import com.zenletia.zenletia.android.LocalAppUsesUppercase
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several
import icons.Classic2
import libs.Enums.Extrema
import libs.Extensions.formatShortenedDayMonthDate
import varStrings.plus_x_days
import varStrings.upperFirstLetterEveryWord

/**
 * The style argument applies only to the date, the relative-day label and the precipitation badge;
 * the endpoint max and min always use labelMedium, whatever style is passed.
 */
@Composable
fun SectionHeaderDay(
    cast: DayCast,
    endpoint: Endpoint,
    trailing: (@Composable () -> Unit)? = null,
    style: TextStyle = MaterialTheme.typography.labelMedium,
) {
    // Read once before layout; it is one of the two gates for the precipitation badge further
    // down.
    val areConditions = cast.weather.areConditions(Macro.PRECIPITATION)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = MaterialTheme.colorScheme.surfaceContainer
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // fillMaxSize followed by height(48.dp) gives a row that fills the width but is fixed at
        // 48dp tall, inset 16dp on each side.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
                .height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(Several.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With uppercase enabled the whole date is uppercased; otherwise it is lowercased
            // first, so upperFirstLetterEveryWord starts from a uniform base.
            Text(
                cast.time.datetime.date.formatShortenedDayMonthDate().let {
                    if (LocalAppUsesUppercase.current) it.uppercase() else
                        it.lowercase().upperFirstLetterEveryWord(true)
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = style,
            )
            // Same casing rule as the date, applied to the relative-day string taken from the
            // cast.
            Text(cast.plus_x_days.let {
                if (LocalAppUsesUppercase.current) it.uppercase() else
                    it.lowercase().upperFirstLetterEveryWord(true)
            },
                modifier = Modifier,
                color = MaterialTheme.colorScheme.outline,
                style = style,
            )
            // Although it has zero width, this spacer is still a child of a spacedBy row, so it
            // adds one more Several.dp gap before the icon group.
            Spacer(Modifier.width(0.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(Several.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Classic2
                IconView(
                    cast.weather.icon,
                    modifier = Modifier.align(Alignment.CenterVertically).size(24.dp)
                )
                // Always looked up under PRECIP_PROBABILITY, whichever endpoint was passed, so the
                // badge can appear next to any endpoint's values.
                val precipMax = cast[Endpoint.PRECIP_PROBABILITY, Extrema.MAX]
                if (areConditions && precipMax != null) {
                    // scale(0.75f) shrinks only the drawn badge, not the space laid out for it,
                    // and the -1dp offset lifts it slightly against the icon.
                    Box(
                        modifier = Modifier
                            .offset(y = -1.dp)
                            .background(
                                color = MaterialTheme.colorScheme.onBackground,
                                shape = MaterialTheme.shapes.small
                            )
                            .padding(top = 1.dp)
                            .padding(horizontal = 1.dp)
                            .align(Alignment.CenterVertically)
                            .scale(0.75f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Only reached when the day's weather has precipitation conditions and a
                        // maximum precipitation probability.
                        Text(
                            precipMax.str,
                            modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                            color = MaterialTheme.colorScheme.background,
                            style = style,
                        )
                    }
                    // Kept inside the if, so the extra Bit.dp gap exists only when the badge is
                    // drawn.
                    Spacer(Modifier.width(Bit.dp))
                }
                // When the endpoint has no maximum, the whole value group is skipped, including
                // the minimum, even if a minimum exists.
                val endpointMax = cast[endpoint, Extrema.MAX]
                endpointMax?.let { max ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            max.str,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.labelMedium,
                        )
                        if (max.secondaryString != null) {
                            Text(
                                max.secondaryString!!,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        // The minimum is shown only when its formatted string differs from the
                        // maximum's. For example, max "12" and min "12" render once. It is drawn
                        // 2sp below labelMedium, so a 12sp labelMedium gives 10sp.
                        cast[endpoint, Extrema.MIN]?.let { min ->
                            if (min.str != max.str) {
                                Text(
                                    min.str,
                                    color = MaterialTheme.colorScheme.outline,
                                    style = MaterialTheme.typography.labelMedium.copy(
                                        fontSize = TextUnit(
                                            MaterialTheme.typography.labelMedium.fontSize.value - 2f,
                                            TextUnitType.Sp
                                        )
                                    )
                                )
                            }
                        }
                    }
                }
            }
            // This weighted spacer takes up all the leftover width, so trailing sits at the end
            // edge. With no trailing content, it simply fills the gap.
            Spacer(Modifier.weight(1f))
            trailing?.invoke()
        }
        // Placed below the row inside the Column, so it draws under the whole header, including
        // the trailing content.
        HDivider()
    }
}
