/*
 * Draws a rounded, bordered pill with a short primary label and an optional smaller secondary
 * label stacked under it. The padding, width, border and text alignment all depend on the compact,
 * plain and selected flags, on whether secondaryText is present and on the primary label's length,
 * so callers shape the layout only through these arguments. Both labels are cased according to the
 * localAppUsesUppercase composition local. The two previews show it selected, with a secondary
 * label, on different backgrounds.
 */
package com.zenletia.zenletia.android.components.row

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.getRed
import com.zenletia.zenletia.android.localAppUsesUppercase
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Some

import varStrings.upperFirstLetterEveryWord

@Composable
fun DatetimePill(
    primaryText: String,
    secondaryText: String? = null,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    backgroundColor: Color,
    color: Color? = null,
    selected : Boolean = false,
    compact : Boolean = false,
    plain : Boolean = false,
    style: TextStyle = MaterialTheme.typography.labelMedium,
    onClick : (() -> Unit)? = null,
) {
    // When color equals this value, the border below grows to 2.dp and is drawn at 35% alpha
    // instead of at full color.
    val red = MaterialTheme.colorScheme.getRed()

    // Padding comes before width in the chain, so the width sets the content size and the
    // horizontal padding is added around it. For example, compact "Mon" is 28.dp wide plus Bit.dp
    // on each side. The 3.dp selection border is the outermost layer.
    Column(
        modifier = Modifier
            .then(if (selected)
                Modifier.border(
                3.dp,
                MaterialTheme.colorScheme.onSurface,
                MaterialTheme.shapes.medium
            ) else Modifier)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
            .border(
                if (backgroundColor == Color.Transparent || (color != null && color == red)) 2.dp else 1.dp,
                if (color != null && color == red) color.copy(alpha = 0.35f)
                else color ?: MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f),
                MaterialTheme.shapes.medium
            )
            .background(
                backgroundColor,
                MaterialTheme.shapes.medium
            )
            .padding(
                vertical = if (!plain)
                    if (compact) {
                        // In compact mode, a label of at most two characters, such as "12", gets a
                        // fixed 6.dp vertical padding, and longer labels get Some.dp.
                        if (primaryText.length <= 2)
                            6.dp
                        else Some.dp
                    }
                    else {
                        // A non-plain, non-compact pill with only one line gets Much.dp of
                        // vertical padding, and a two-line pill gets Some.dp.
                        if (secondaryText == null)
                            Much.dp
                        else Some.dp
                    }
                else Some.dp
            )
            .padding(
                horizontal = if (compact) {
                    Bit.dp
                }
                else {
                    // A single-line, non-compact pill has no horizontal padding because its label
                    // is centred by wrapContentWidth below.
                    if (secondaryText != null)
                        Some.dp
                    else 0.dp
                }
            )
            .width(
                if (compact) {
                    // Compact width depends on label length: "12" gives 16.dp, "Tue" gives 28.dp
                    // and "Monday" gives 30.dp.
                    if (primaryText.length <= 2) 16.dp
                    else if (primaryText.length >= 5) 30.dp
                    else 28.dp
                }
                else {
                    if (secondaryText != null) 42.dp
                    else 52.dp
                }
            ),
        verticalArrangement = Arrangement.spacedBy((-2).dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The label fills the width and then wraps to its content. It is aligned to the start when
        // a secondary line sits under it and centred otherwise. On a transparent background it
        // uses the outline color and ignores textColor.
        Text(
            text = if (localAppUsesUppercase.current) {
                primaryText.uppercase()
            } else {
                primaryText.lowercase().upperFirstLetterEveryWord(true)
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(
                    if (secondaryText != null)
                        Alignment.Start
                    else Alignment.CenterHorizontally
                ),
            color = if (backgroundColor == Color.Transparent)
                MaterialTheme.colorScheme.outline
            else textColor,
            style = style.copy(
                fontSize = style.fontSize * 0.9f
            )
        )

        // The secondary line always uses textColor at 75% alpha and 80% of the labelSmall size,
        // even on a transparent background. Its placement is tightened by the -2.dp column
        // spacing.
        secondaryText?.let {
            Text(
                text = if (localAppUsesUppercase.current) {
                    secondaryText.uppercase()
                } else {
                    secondaryText.lowercase().upperFirstLetterEveryWord(true)
                },
                modifier = Modifier.fillMaxWidth(),
                color = textColor.copy(alpha = 0.75f),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f
                )
            )
        }
    }
}

/**
 * This preview and the next both pass selected = true and differ only in backgroundColor.
 */
@Preview
@Composable
fun DatetimePillPreview() {
    DatetimePill(
        "Mon", "12",
        backgroundColor = MaterialTheme.colorScheme.primaryContainer,
        selected = true
    )
}

@Preview
@Composable
fun DatetimePillPreviewSelected() {
    DatetimePill(
        "Tue", "13",
        backgroundColor = MaterialTheme.colorScheme.primary,
        selected = true
    )
}
