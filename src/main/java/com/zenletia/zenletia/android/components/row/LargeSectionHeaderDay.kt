/*
 * Draws the header row for one day in a list: the date with a subtitle, the weather icon, an
 * optional precipitation badge, and the day's high and low for the chosen endpoint, with a divider
 * underneath. All data comes from the DayCast: the date from day.time, the subtitle from
 * plus_x_days, the icon and precipitation check from day.weather, and values from day.get. Every
 * text size is derived from the single style argument by multiplying its font size. The casing of
 * both header strings follows the localAppUsesUppercase composition local.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast
import Props.Endpoint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Attributes.Conditions.Macro

import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny
import com.zenletia.zenletia.android.localAppUsesUppercase

import libs.Enums.Extrema
import libs.Extensions.formatShortenedDayMonthDate

import varStrings.plus_x_days
import varStrings.upperFirstLetterEveryWord

/**
 * endpoint selects which measure fills the high/low block. The precipitation badge always reads
 * Endpoint.PRECIP_PROBABILITY, whatever endpoint is passed. style is the base for every Text here
 * and is scaled per element.
 */
@Composable
fun LargeSectionHeaderDay(
    day: DayCast,
    endpoint: Endpoint,
    content: (@Composable () -> Unit)? = null,
    style: TextStyle = MaterialTheme.typography.labelLarge,
) {
    // Computed once and reused below as the first half of the badge condition, so the
    // precipitation check on day.weather runs once per composition.
    val areConditions = day.weather.areConditions(Macro.PRECIPITATION)
    Column(
        modifier = Modifier
            // As tall as its content, also in a column that would give it all of its height.
            .height(IntrinsicSize.Min)
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer),
    ) {
        // Top alignment keeps the date column and the icon/value group starting from the same top
        // edge. The 16.dp horizontal padding insets everything from the screen sides.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(Several.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Much.dp on top and Some.dp below set the header's vertical breathing room. The value
            // column further down reuses Much.dp as its top padding.
            Column(
                modifier = Modifier
                    .padding(top = Much.dp, bottom = Some.dp),
            ) {
                // The date is 1.2 times the base size and ExtraBold. If style is 14.sp, it renders
                // at 16.8.sp.
                Text(
                    text = day.time.datetime.date.formatShortenedDayMonthDate()
                        .let {
                            // Uppercase mode upper-cases the whole string. Otherwise the string is
                            // lowercased first, so upperFirstLetterEveryWord starts from a uniform
                            // case.
                            if (localAppUsesUppercase.current) it.uppercase()
                            else it.lowercase().upperFirstLetterEveryWord(all = true)
                        },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = style.copy(
                        fontSize = style.fontSize * 1.2f,
                        fontWeight = FontWeight.ExtraBold,
                    ),
                )
                // The subtitle uses the base style and the outline colour, which makes it visually
                // secondary to the date above.
                Text(
                    text = day.plus_x_days
                        .let {
                            if (localAppUsesUppercase.current) it.uppercase()
                            else it.lowercase().upperFirstLetterEveryWord(all = true)
                        },
                    modifier = Modifier.offset(
                        y = -Tiny.dp
                    ),
                    color = MaterialTheme.colorScheme.outline,
                    style = style,
                )
            }

            // Unlike the outer row, this row centres its children vertically, so the icon, badge
            // and values line up on a common middle.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Several.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This spacer is added on top of the Several.dp gap from spacedBy, so the icon
                // sits slightly further from the date column than the gap alone would place it.
                Spacer(Modifier.width(Bit.dp))
                // The transparent background draws nothing. The Box only adds Some.dp of top
                // padding around the icon.
                Box(
                    modifier = Modifier
                        .padding(top = Some.dp)
                        .background(Color.Transparent),
                ) {
                    // The icon has a fixed 48.dp size, so the row's height does not depend on the
                    // icon's own dimensions.
                    IconView(
                        icon = day.weather.icon,
                        modifier = Modifier.size(48.dp),
                    )
                }

                // The badge only appears for days with precipitation conditions and a maximum
                // precipitation probability.
                if (areConditions && day.get(Endpoint.PRECIP_PROBABILITY, Extrema.MAX) != null) {
                    // Modifier order matters here. The background is applied before the two
                    // paddings, so the rounded medium shape encloses the padded text. The colours
                    // invert background and onBackground so the pill contrasts with the header.
                    Box(
                        modifier = Modifier
                            .offset(y = 1.dp)
                            .background(
                                MaterialTheme.colorScheme.onBackground,
                                MaterialTheme.shapes.medium
                            )
                            .padding(vertical = Bit.dp)
                            .padding(horizontal = Bit.dp)
                            .align(Alignment.CenterVertically)
                            .scale(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The non-null assertion relies on the same lookup having been checked
                        // against null in the enclosing condition.
                        Text(
                            modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
                            text = day.get(Endpoint.PRECIP_PROBABILITY, Extrema.MAX)!!.str,
                            color = MaterialTheme.colorScheme.background,
                            style = style.copy(fontSize = style.fontSize * .80f),
                        )
                    }
                    // This trailing spacer only exists when the badge is shown. It widens the gap
                    // between the badge and the values beyond the usual spacedBy gap.
                    Spacer(Modifier.width(Bit.dp))
                }

                // The max lookup passes false as a third argument, while the min lookup below uses
                // the two-argument form. When there is no max, the whole value block is omitted.
                val maxPoint = day.get(endpoint, Extrema.MAX, false)
                if (maxPoint != null) {
                    val minPoint = day.get(endpoint, Extrema.MIN)
                    // Show max over min when they differ, otherwise a single larger centered value
                    if (minPoint?.str != maxPoint.str) {
                        Box(
                            modifier = Modifier,
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The max line copies the date's 1.2x ExtraBold style, and the min
                            // line copies the subtitle's outline colour and offset. This makes the
                            // two columns read as matching pairs.
                            Column(
                                modifier = Modifier.padding(top = Much.dp,
                                    bottom = Bit.dp
                                ),
                                verticalArrangement = Arrangement.spacedBy(0.dp),
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Row (
                                    horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    Text(
                                        text = maxPoint.str,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        style = style.copy(
                                            fontSize = style.fontSize * 1.2f,
                                            fontWeight = FontWeight.ExtraBold,
                                        ),
                                    )
                                    // The optional secondaryString is drawn beside the main value
                                    // in the same style, separated by Bit.dp.
                                    maxPoint.secondaryString?.let { Text(
                                        text = it,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        style = style.copy(
                                            fontSize = style.fontSize * 1.2f,
                                            fontWeight = FontWeight.ExtraBold,
                                        ),
                                    ) }
                                }
                                // This check is needed because the stacked branch is also reached
                                // when minPoint is null.
                                if (minPoint != null) Row (
                                    horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                                    verticalAlignment = Alignment.Top,
                                ) {
                                    // The min text carries the same -Tiny.dp lift as the date
                                    // subtitle.
                                    Text(
                                        modifier = Modifier.offset(
                                            y = -Tiny.dp
                                        ),
                                        text = minPoint.str,
                                        color = MaterialTheme.colorScheme.outline,
                                        style = style,
                                    )
                                    minPoint.secondaryString?.let { Text(
                                        modifier = Modifier.offset(
                                            y = -Tiny.dp
                                        ),
                                        text = it,
                                        color = MaterialTheme.colorScheme.outline,
                                        style = style,
                                    ) }
                                }
                            }
                        }
                    }
                    else Box(
                        modifier = Modifier.fillMaxHeight(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The surrounding Box fills the available height and centres its content,
                        // so the single value sits vertically centred in the header. It is drawn
                        // at 1.5 times the base size, so 14.sp becomes 21.sp.
                        Row (
                            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = maxPoint.str,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = style.copy(
                                    fontSize = style.fontSize * 1.5f,
                                    fontWeight = FontWeight.ExtraBold,
                                ),
                            )
                            // The secondary string is scaled to the same 1.5x size so it matches
                            // the single main value.
                            maxPoint.secondaryString?.let { Text(
                                text = it,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = style.copy(
                                    fontSize = style.fontSize * 1.5f,
                                    fontWeight = FontWeight.ExtraBold,
                                ),
                            ) }
                        }
                    }
                }

                // The weighted spacer takes whatever width is left in this row after the icon,
                // badge and values.
                Spacer(Modifier.weight(1f))
            }
        }

        // Because the divider sits in the outer Column after the content row, it spans the
        // header's full width below everything else.
        HDivider()
    }
}
