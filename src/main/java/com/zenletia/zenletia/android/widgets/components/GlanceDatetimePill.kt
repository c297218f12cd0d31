/*
 * Renders a clickable Glance pill, 48dp wide, with one or two uppercased text lines over a rounded
 * background. Passing secondaryText switches to the two-line layout, which changes the height,
 * padding, font size, alignment and offsets together, so these branches must change in step. A
 * non-opaque background style sets the fill to 95% alpha. The whole column carries the single
 * click action.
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
fun GlanceDatetimePill(
    primaryText: String,
    secondaryText: String? = null,
    isCompact: Boolean = false,
    backgroundColor: Color,
    backgroundStyle: AppSettings.WidgetBackgroundStyle,
    foreground: Color,
    action: Action
) {
    // A second line of text switches the pill into its two-line layout
    val isMultiLine = secondaryText != null
    // Height is chosen in priority order: isCompact gives 24dp even when two lines are shown,
    // otherwise two lines give 42dp and one line gives 36dp. For example, isCompact false with a
    // secondary line yields 42dp. Vertical padding applies only to a single line, and horizontal
    // padding only to two lines.
    Column(
        modifier = GlanceModifier
            .cornerRadius(8.dp)
            .background(
                backgroundColor.copy(alpha = if (!backgroundStyle.isOpaque) 0.95f else 1f)
            )
            .padding(vertical = if (isMultiLine) 0.dp else Bit.dp)
            .padding(horizontal = if (isMultiLine) Several.dp else 0.dp)
            .height(if (isCompact) 24.dp else if (isMultiLine) 42.dp else 36.dp)
            .width(48.dp)
            .clickable(action),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The primary line is forced onto one line and gets negative bottom padding in two-line
        // mode, which tightens the gap to the line below.
        GlanceText(
            text = primaryText.uppercase(),
            fontFamily = R.font.overpass_bold_italic,
            fontSize = if (isMultiLine) 16.sp else 12.sp,
            modifier = GlanceModifier.padding(bottom = if (isMultiLine) (-5).dp else 0.dp),
            foregroundColor = ColorProvider(foreground),
            textAlign = if (isMultiLine) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_CENTER,
            targetWidth = 48.dp,
            singleLine = true
        )
        // This block is drawn only when secondaryText is non-null, so here the pill is always in
        // multi-line mode. It uses a lighter font weight at 12sp and leaves singleLine unset.
        secondaryText?.let {
            GlanceText(
                text = it.uppercase(),
                fontFamily = R.font.overpass_semi_bold_italic,
                fontSize = 12.sp,
                modifier = GlanceModifier.padding(top = if (isMultiLine) (-5).dp else 0.dp),
                foregroundColor = ColorProvider(foreground),
                textAlign = if (isMultiLine) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_CENTER,
                targetWidth = 48.dp
            )
        }
    }
}
