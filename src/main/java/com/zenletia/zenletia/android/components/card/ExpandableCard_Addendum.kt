/*
 * Renders a small note under a card's content: a divider followed by muted, small text, both inset
 * by Alot. When compact is true, the spacing changes from Some to Several and the font shrinks.
 */
package com.zenletia.zenletia.android.components.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some

import varStrings.upperFirst

@Composable
fun Addendum(
    text: String,
    color: Color = MaterialTheme.colorScheme.surfaceContainer,
    compact: Boolean = false
) {
    Column(
        verticalArrangement = Arrangement.Absolute.spacedBy(
            if (compact) Several.dp else Some.dp
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        // When the text is blank the divider is made invisible through alpha 0, but it keeps its
        // space, so the block's height does not depend on whether there is text.
        HDivider(modifier = Modifier.padding(horizontal = Alot.dp), alpha = if (text.isBlank()) 0f else 1f)

        // In compact mode bodySmall's size is scaled by 0.8 (12sp becomes 9.6sp), while lineHeight
        // stays fixed at 18sp.
        Text(
            modifier = Modifier
                .padding(horizontal = Alot.dp)
                .padding(bottom = Some.dp),
            text = text.upperFirst(false),
            color = MaterialTheme.colorScheme.outlineVariant,
            lineHeight = 18.sp,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.Normal,
                fontSize = if (compact) MaterialTheme.typography.bodySmall.fontSize * 0.8f else MaterialTheme.typography.bodySmall.fontSize
            )
        )
    }
}
