/*
 * Renders a short time label as labelMedium text, cased by the app-wide uppercase flag read from a
 * composition local. When an event state is given, it supplies the text and chip colours, and
 * non-neutral states get a chip look, lifted 2dp and padded by Some and Bit. Only LIVE gets
 * rounded corners. With no state, plain text with 2dp vertical padding is drawn.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.localAppUsesUppercase
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.background
import com.zenletia.zenletia.android.libs.foreground

import libs.Enums.EventState

import varStrings.upperFirst

@Composable
fun TimeChip(state: EventState? = null, text: String) {
    val upperCase = localAppUsesUppercase.current
    // With uppercase off, only upperFirst is applied; with it on, the whole string is uppercased
    // in the default locale.
    val displayText = if (!upperCase) text.upperFirst() else text.uppercase()
    // Modifier order matters: clip comes before background so LIVE's rounding shapes the fill, and
    // padding comes after background so it sits inside the coloured area; neutral states keep 0
    // offset and 2dp vertical padding, matching the null branch.
    if (state != null) Text(
        text = displayText,
        color = state.foreground,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier
            .offset(y = (if (!state.isNeutral) -2 else 0).dp)
            .clip(RoundedCornerShape(if (state == EventState.LIVE) Some.dp else 0.dp))
            .background(state.background)
            .padding(
                horizontal = if (!state.isNeutral) Some.dp else 0.dp,
                vertical = if (!state.isNeutral) Bit.dp else 2.dp
            )
    ) else
        Text(
            text = displayText,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 2.dp)
        )
}
