/*
 * Draws one header row for an hourly forecast entry and a divider below it. The row holds the
 * hour's time and its plus_x_hours text, the weather icon, an optional precipitation-probability
 * badge, the reading for the chosen endpoint, and any trailing content the caller passes in. Every
 * value is read from hour on each recomposition, either by Endpoint index or through extension
 * properties. The localAppUsesUppercase composition local decides the casing of both time labels.
 * The composable keeps no state of its own.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Hour.HourCast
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
import androidx.compose.ui.unit.dp
import zenletia.zenletia.Attributes.Conditions.Macro
import com.zenletia.zenletia.android.localAppUsesUppercase
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several
import varStrings.plus_x_hours
import varStrings.upperFirst

/**
 * textStyle is used for the two time labels and the badge, but the endpoint reading always uses
 * labelMedium. When rowEndView is null, nothing is drawn after the flexible spacer.
 */
@Composable
fun SectionHeaderHour(
    hour: HourCast,
    endpoint: Endpoint,
    rowEndView: @Composable (() -> Unit)? = null,
    textStyle: TextStyle = MaterialTheme.typography.labelMedium,
) {
    /** Layer 0 - background */
    val hasAnyConditions = hour.weather.areConditions(Macro.PRECIPITATION)
    // The column stacks the 48dp content row above the divider, and both share the
    // surfaceContainer background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        /** Layer 1 - content */
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = 16.dp,
                )
                .height(48.dp),
            horizontalArrangement = Arrangement.spacedBy(Several.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            /** 1.1 - time */
            Text(
                text = with(hour.time.string) {
                    // When the composition local is true the whole string is uppercased; otherwise
                    // upperFirst is applied.
                    if (localAppUsesUppercase.current) this.uppercase() else upperFirst()
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = textStyle
            )
            // The outline color sets this text apart from the onSurfaceVariant time label next to
            // it.
            Text(
                text = with(hour.plus_x_hours) {
                    if (localAppUsesUppercase.current) this.uppercase() else upperFirst()
                },
                modifier = Modifier,
                color = MaterialTheme.colorScheme.outline,
                style = textStyle
            )
            // A zero-width child still gets its own spacedBy gap, so this adds one more Several.dp
            // between the time labels and the icon group.
            Spacer(modifier = Modifier.width(0.dp))
            // The nested row keeps the icon, badge and reading together with their own Several.dp
            // spacing, independent of the outer row.
            Row (
                horizontalArrangement = Arrangement.spacedBy(Several.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is fixed at 24dp, so rows line up whatever the icon resource is.
                IconView(
                    hour.weather.icon,
                    Modifier
                        .align(Alignment.CenterVertically)
                        .size(24.dp)
                )
                /** 1.2 - precipitation probability badge */
                if (hasAnyConditions && hour[Endpoint.PRECIP_PROBABILITY] != null) {
                    // The modifier order matters: the offset lifts the badge by 1dp, the
                    // background is painted before the padding so it fills the padded area, and
                    // scale(0.75f) shrinks only the drawing, so the badge still takes its full
                    // unscaled width in the layout. If the hour has a probability but no
                    // precipitation condition, no badge is shown.
                    Box(
                        modifier = Modifier
                            .offset(y = (-1).dp)
                            .background(MaterialTheme.colorScheme.onBackground, MaterialTheme.shapes.small)
                            .padding(top = 1.dp)
                            .padding(horizontal = 1.dp)
                            .align(Alignment.CenterVertically)
                            .scale(0.75f),
                        contentAlignment = Alignment.TopStart,
                        propagateMinConstraints = false
                    ) {
                        // Reached only when the hour has precipitation conditions and a
                        // precipitation probability reading.
                        Text(
                            hour[Endpoint.PRECIP_PROBABILITY]!!.str,
                            modifier = Modifier
                                .wrapContentWidth(Alignment.CenterHorizontally),
                            color = MaterialTheme.colorScheme.background,
                            style = textStyle,
                        )
                    }
                }
                /** 1.3 - endpoint reading */
                hour[endpoint]?.run {
                    if (this != null) {
                        // Bit.dp keeps the primary and secondary strings close together, and top
                        // alignment lines up their first lines.
                        Row (
                            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
                            verticalAlignment = Alignment.Top
                        ){
                            Text(
                                str,
                                color = MaterialTheme.colorScheme.onSurface,
                                style = MaterialTheme.typography.labelMedium
                            )
                            // When secondaryString is null, only the primary string is shown.
                            secondaryString?.let{
                                Text(
                                    it,
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            }

                        }
                    }
                }
            }
            // The weighted spacer takes all the width left over in the row, which pushes
            // rowEndView to the end edge.
            Spacer(modifier = Modifier.weight(1f))
            /** 1.99 - custom expression */
            rowEndView?.let { it() }
        }
        /** Layer 2 - divider */
        HDivider()
    }
}
