/*
 * Renders a card's summary text in the bodyMedium style, with three composition locals setting the
 * font family, a font size offset and a line height offset.
 */
package com.zenletia.zenletia.android.components.card

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.LocalSummaryFontFamily
import com.zenletia.zenletia.android.LocalSummaryFontSizeAdjustment
import com.zenletia.zenletia.android.LocalSummaryLineHeightAdjustment
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some

@Composable internal fun Summary(text: String) {
	// Size is base plus offset; line height is that size times 1.35 plus its own offset. Example:
	// a 14 sp base with a 2 sp offset and no line offset gives 16 sp text on a 21.6 sp line.
	Text(
		text     = text,
		modifier = Modifier.padding(horizontal = Alot.dp).padding(vertical = Some.dp),
		style    = MaterialTheme.typography.bodyMedium.copy(
			fontFamily = LocalSummaryFontFamily.current,
			fontSize   = (MaterialTheme.typography.bodyMedium.fontSize.value + LocalSummaryFontSizeAdjustment.current.value).sp,
			fontWeight = FontWeight.Medium,
			lineHeight = ((MaterialTheme.typography.bodyMedium.fontSize.value + LocalSummaryFontSizeAdjustment.current.value) * 1.35f + LocalSummaryLineHeightAdjustment.current.value)
		.sp,
		),
	)
}
