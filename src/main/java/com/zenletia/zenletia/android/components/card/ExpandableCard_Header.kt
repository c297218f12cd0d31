/*
 * Draws the header row of an expandable card: a time chip carrying the title, a dimmed subtitle,
 * and an optional arrow that turns as the card opens. The expanded flag drives a 300 ms float
 * animation between 0 and 1, and a derived angle maps it onto 0 to 90 degrees for the arrow. The
 * WARNING state changes several pieces together: it adds bottom padding, passes a null state to
 * the chip, raises the subtitle alpha and tints the arrow with onError.
 */
package com.zenletia.zenletia.android.components.card

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.LocalAppUsesUppercase
import com.zenletia.zenletia.android.components.TimeChip
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

import libs.Enums.EventState

import varStrings.upperFirst

/**
 * State is nullable, and a null state takes every non-WARNING branch below, so it reaches TimeChip
 * as null.
 */
@Composable internal fun ExpandableCard.Header(
	title: String,
	subtitle: String,
	state: EventState? = EventState.NEUTRAL,
	expanded: Boolean,
	showArrow: Boolean = true,
) {

	// When this is false, upperFirst is applied to the subtitle instead of full uppercase.
	val appUsesUppercase = LocalAppUsesUppercase.current

	// === SUBTITLE TEXT ===
	val subtitleText = if (appUsesUppercase) subtitle.uppercase() else subtitle.upperFirst()



	// === ANIMATION ===
	val progress by animateFloatAsState(
		targetValue = if (expanded) 1f else 0f,
		animationSpec = tween(durationMillis = 300),
	)
	// Example: halfway through the tween, progress is 0.5 and the angle is 45, so the
	// right-pointing arrow ends up pointing down when fully expanded.
	val angle by remember { derivedStateOf { progress * 90f } }

	// === HEADER ROW ===
	Row(
		modifier              = Modifier.padding(
			start = Alot.dp, top = Some.dp, end = Some.dp, bottom = (if (state == EventState.WARNING) Some.dp else 0.dp)
         ),
		horizontalArrangement = Arrangement.spacedBy(Bit.dp),
		verticalAlignment     = Alignment.Top
	) {

		// ⏰ Time Tag
		TimeChip(
			state = if (state != EventState.WARNING) state else null,
			text  = "$title "
		)

		// 📝 Subtitle
		Text(
			text     = "$subtitleText ",
			modifier = Modifier
				.alpha(if (state == EventState.WARNING) 0.75f else 0.65f)
				.padding(vertical = 2.dp),
			style    = MaterialTheme.typography.labelMedium,
		)

		// The weighted spacer takes all leftover width and pushes the arrow to the end edge.
		Spacer(Modifier.weight(1f))

		// ⌄ Arrow
		if (showArrow) {
			Row(
				horizontalArrangement = Arrangement.Start,
				verticalAlignment     = Alignment.Top,
			) {
				// The content description names the action opposite the current state.
				Icon(
					imageVector        = Icons.Default.KeyboardArrowRight,
					contentDescription = if (expanded) "Collapse" else "Expand",
					modifier           = Modifier.rotate(angle).width(18.dp).height(18.dp),
					tint               = if (state != EventState.WARNING) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onError
				)
			}
		}
	}
}
