/*
 * Draws a rounded, clickable pill for a Glance widget with an uppercased primary label and an
 * optional second label. Whether secondaryText is null decides the layout. Without it, the pill is
 * a fixed 48dp by 36dp box with centred text and no side padding. With it, the pill is 42dp tall,
 * its width grows with the primary text, and both lines are top-aligned and left-aligned.
 */
package com.zenletia.zenletia.android.widgets.components

import android.text.Layout
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.action.clickable
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several

@Composable
fun GlanceTallPill(
    primaryText: String,
    secondaryText: String? = null,
    backgroundColor: Color,
    backgroundStyle: AppSettings.WidgetBackgroundStyle,
    color: ColorProvider,
    secondaryColor: ColorProvider,
    action: Action,
) {
    val hasSecondaryText = secondaryText != null
    // For the width below, a 6-character primary gives 60dp, while 3 characters give 30dp, which
    // is raised to the 42dp floor.
    val height = if (hasSecondaryText) 42.dp else 36.dp
    // Two-line pills grow with the primary text length
    val width = (
            if (hasSecondaryText) (10 * primaryText.length).coerceAtLeast(42)
            else 48
            ).dp
    // Side padding applies only in two-line mode, where the text starts at the leading edge.
    val horizontalPadding = if (hasSecondaryText) Several.dp else 0.dp
    val alignment = if (hasSecondaryText) Alignment.Top else Alignment.CenterVertically
    val textAlignment = if (hasSecondaryText) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_CENTER

    // Non-opaque background styles draw the fill at 95% alpha, and opaque ones at full alpha.
    Column(
        modifier = GlanceModifier
            .cornerRadius(8.dp)
            .background(
                backgroundColor.copy(
                    alpha = if (!backgroundStyle.isOpaque) 0.95f else 1f
                )
            )
            .padding(horizontal = horizontalPadding)
            .height(height)
            .width(width)
            .clickable(action),
        verticalAlignment = alignment,
    ) {
        // Only the primary line gets the Bit-based top and bottom padding.
        GlanceText(
            text = primaryText.uppercase(),
            font = R.font.overpass_bold_italic,
            fontSize = 12.sp,
            glanceModifier = GlanceModifier.padding(top = Bit.dp).padding(bottom = -Bit.dp),
            color = color,
            textAlignment = textAlignment,
            ignorePadding = true,
            includeFontPadding = true
        )

        // An empty string is not null, so it still selects the taller two-line layout and draws a
        // blank second line.
        if (secondaryText != null) {
            GlanceText(
                text = secondaryText.uppercase(),
                font = R.font.overpass_semi_bold_italic,
                fontSize = 12.sp,
                glanceModifier = GlanceModifier,
                color = secondaryColor,
                textAlignment = textAlignment,
                ignorePadding = true,
                includeFontPadding = true
            )
        }
    }
}
