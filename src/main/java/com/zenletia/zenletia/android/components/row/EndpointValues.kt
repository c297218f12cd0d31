/*
 * Renders one forecast's value for an endpoint as a compact column of text. EndpointValues first
 * decides whether to draw anything, using the previous entry's equality or a force flag. For a
 * DayCast it shows a maximum and, except for precipitation, a minimum. Other casts get a single
 * value plus its secondary string. PrimaryValue draws the main number and splits a trailing degree
 * sign into a smaller, shifted glyph.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast

import Props.Endpoint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import zenletia.zenletia.Cast.BaseCast
import zenletia.zenletia.Props.Point.Point

import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Tiny

import dependencies.endpointController

import libs.Enums.Extrema

/**
 * The endpoint default is read from endpointController.selected on each call, and maxPoint or
 * minPoint, when given, replace the lookups on the cast.
 */
@Composable
fun EndpointValues(
    forecast: BaseCast,
    force: Boolean = false,
    previousSame: Boolean? = null,
    maxPoint: Point? = null,
    minPoint: Point? = null,
    endpoint: Endpoint? = endpointController.selected,
) {
    // An explicit previousSame wins, and only null triggers the isSameValuesAsPrevious lookup. For
    // example, previousSame = true with force = false renders nothing, while force always renders.
    if (previousSame == false || (previousSame == null && !forecast.isSameValuesAsPrevious(
            endpoint ?: endpointController.selected
        )) || force
    ) {
        // The negative spacing pulls the lines together by Tiny.dp so the value and its secondary
        // line read as one block.
        Column(
            verticalArrangement = Arrangement.spacedBy(-Tiny.dp),
            horizontalAlignment = Alignment.Start
        ) {
            when (forecast) {
                is DayCast -> {
                    val isPrecipitation: Boolean = endpoint == Endpoint.PRECIP_INTENSITY
                    // For precipitation the third argument passed to get is false, and for every
                    // other endpoint it is true.
                    val maximum: Point? =
                        maxPoint ?: forecast.get(endpoint, Extrema.MAX, !isPrecipitation)
                    if (maximum != null) {
                        var minimum: Point? = null
                        // Precipitation never fetches a minimum, so it always takes the
                        // single-value branch below.
                        if (!isPrecipitation) {
                            minimum = minPoint ?: forecast.get(endpoint, Extrema.MIN, !isPrecipitation)
                        }
                        // A non-precipitation day without a minimum draws nothing at all.
                        if (minimum != null || isPrecipitation) {
                            // The secondary line is scaled to 80% of titleSmall, so a 14sp title
                            // gives 11.2sp.
                            val style =
                                MaterialTheme.typography.titleSmall.copy(fontSize = MaterialTheme.typography.titleSmall.fontSize.value.times(.8f).sp)
                            // maxStr carries the secondary string after a space, while mainStr is
                            // the bare value and only sizes the placeholder line.
                            val maxStr =
                                maximum.str + (maximum.secondaryString?.let { " $it" } ?: "")
                            val mainStr = maximum.str
                            // Two lines appear only when the minimum's text differs, so a day
                            // whose minimum equals its maximum collapses to one value.
                            if (minimum != null && minimum.str != maximum.str) {
                                PrimaryValue(maxStr)
                                Text(
                                    minimum.str + (minimum.secondaryString?.let { " $it" } ?: ""),
                                    style = style,
                                    color = MaterialTheme.colorScheme.outlineVariant,
                                )
                            } else {
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // Invisible placeholders keep the same height as the two-line layout
                                    Column(
                                        verticalArrangement = Arrangement.spacedBy(-Tiny.dp),
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // alpha(0f) keeps the layout size while hiding the text,
                                        // and clearing semantics stops screen readers from
                                        // announcing the value twice.
                                        PrimaryValue(
                                            maxStr,
                                            Modifier
                                                .alpha(0f)
                                                .clearAndSetSemantics { }
                                        )
                                        Text(
                                            mainStr,
                                            style = style,
                                            modifier = Modifier.clearAndSetSemantics { },
                                            color = Color.Transparent,
                                        )
                                    }
                                    // Drawn after the placeholders, so it sits on top, aligned to
                                    // the start and vertically centred in the two-line height.
                                    PrimaryValue(maxStr)
                                }
                            }
                        }
                    }
                }

                else -> {
                    // If get returns null, the column stays empty.
                    forecast.get(endpoint)?.let {
                        PrimaryValue(it.str)
                        it.secondaryString?.let { rightStr ->
                            Text(
                                rightStr,
                                style =
                                    MaterialTheme.typography.titleSmall.let {
                                        it.copy(
                                            fontSize =
                                                it.fontSize.value
                                                    .times(.8f)
                                                    .sp
                                        )
                                    },
                                color = MaterialTheme.colorScheme.outlineVariant
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * scope only matters in the non-degree branch, where it adds 50dp of start padding.
 */
@Composable
fun PrimaryValue(
    text: String,
    modifier: Modifier = Modifier,
    scope: Boolean = false
) {
    val style =
        MaterialTheme.typography.titleSmall
    // A value such as "21°" becomes "21" in titleSmall, followed by a "°" at 90% size nudged left
    // by Bit.dp and down by Tiny.dp. This branch ignores scope and leaves the colour at its
    // default.
    if (text.endsWith("°")) {
        // wrapContentWidth(unbounded = true) lets the value extend past a narrow parent instead of
        // wrapping or being clipped.
        Row(verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Bit.dp),
            modifier = modifier.wrapContentWidth(unbounded = true)
        ) {
            Text(
                text.removeSuffix("°"),
                modifier = Modifier,
                style = style,
                overflow = TextOverflow.Visible,
                maxLines = 1
            )
            Text(
                "°",
                modifier = Modifier.offset(-Bit.dp, Tiny.dp),
                style = style.copy(
                    fontSize =
                        style.fontSize * .9f
                )
            )
        }
    } else {
        // Plain values are one sp larger than titleSmall to match the visual weight of the split
        // degree layout.
        Text(
            text,
            style = style.copy(fontSize = (style.fontSize.value + 1f).sp),
            maxLines = 1,
            overflow = TextOverflow.Visible,
            modifier = modifier
                .wrapContentWidth(unbounded = true)
                .padding(start = if (scope) 50.dp else 0.dp),
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}
