/*
 * Renders a compact header for one hourly forecast entry: the hour's time text, the weather icon,
 * an optional precipitation-probability badge, and the value the caller picks through `endpoint`.
 * Everything sits in one horizontal row, with weighted spacers on both sides that centre it. Each
 * optional part is drawn only when its data is present, so no placeholders appear.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Hour.HourCast
import Props.Endpoint
import zenletia.zenletia.Attributes.Conditions.Macro
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * `textStyle` is applied to every Text here, including the badge, so changing it resizes all
 * labels together.
 */
@Composable
fun BasicSectionHeaderHour(
	cast: HourCast,
	endpoint: Endpoint,
	additionalContent: @Composable (() -> Unit)? = null,
	textStyle: TextStyle = MaterialTheme.typography.labelMedium
) {
	val hasPrecipitation = cast.weather.areConditions(Macro.PRECIPITATION)
	Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
		Row(
			modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(Several.dp),
			verticalAlignment = Alignment.CenterVertically
		) {
			// Works with the trailing spacer: two equal weights split the leftover width evenly
			// and centre the content, so removing either pushes the content to one edge.
			Spacer(modifier = Modifier.weight(1f))
			Text(
				text = cast.time.string, color = MaterialTheme.colorScheme.outlineVariant, textAlign = TextAlign.Center,
				style = textStyle
			)
			Row(horizontalArrangement = Arrangement.spacedBy(Several.dp), verticalAlignment = Alignment.Top) {
				IconView(icon = cast.weather.icon, modifier = Modifier.width(14.dp))
				// Precipitation probability badge
				if (hasPrecipitation && cast[Endpoint.PRECIP_PROBABILITY] != null) {
					// Shown when the conditions include precipitation and the cast carries a
					// PRECIP_PROBABILITY value.
					val precipString = cast[Endpoint.PRECIP_PROBABILITY]!!.str
					// The badge swaps the usual colours (onBackground fill, background text) so it
					// stands out. `scale(0.75f)` shrinks only the drawing, so the badge still
					// takes its full unscaled space in the row.
					Box(modifier = Modifier
						.background(MaterialTheme.colorScheme.onBackground, MaterialTheme.shapes.small)
						.padding(vertical = 0.1.dp)
						.padding(horizontal = 1.dp)
						.align(Alignment.CenterVertically)
						.scale(0.75f), contentAlignment = Alignment.TopStart) {
						Text(
							text = precipString,
							modifier = Modifier.wrapContentWidth(Alignment.CenterHorizontally),
							color = MaterialTheme.colorScheme.background, style = textStyle
						)
					}
				}
				// When the cast has no value for `endpoint`, nothing is drawn. If `endpoint` is
				// PRECIP_PROBABILITY and the conditions include precipitation, that value shows
				// both in the badge and here.
				cast[endpoint]?.also {
					Row(horizontalArrangement = Arrangement.spacedBy(Bit.dp), verticalAlignment = Alignment.Top) {
						Text(
							text = it.str, color = MaterialTheme.colorScheme.onSurface, textAlign = TextAlign.Center,
							style = textStyle
						)
						// The secondary string is optional. The tighter `Bit` spacing keeps it
						// next to the primary value.
						it.secondaryString?.also {
							Text(
								text = it, color = MaterialTheme.colorScheme.onSurface,
								textAlign = TextAlign.Center, style = textStyle
							)
						}
					}
				}
			}
			Spacer(modifier = Modifier.weight(1f))
		}
	}
}
