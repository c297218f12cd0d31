/*
 * Lays out a fixed-size rounded pill whose width, start padding and text alignment all depend on
 * whether secondaryText is present. The background alpha is 1 for opaque styles and 0.95 for all
 * others, so non-opaque styles show slightly through.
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
import androidx.glance.layout.Row
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Tiny

/**
 * Compact clickable pill showing [primaryText] and an optional
 * [secondaryText], both upper-cased.
 *
 * Renders:
 *  - When [secondaryText] is non-null: `[primaryText] [secondaryText]` left-
 *    aligned.
 *  - When [secondaryText] is null: just `primaryText` centered.
 */
@Composable
fun GlanceDatetimeCompactPill(
    primaryText: String,
    secondaryText: String? = null,
    background: Color,
    backgroundStyle: AppSettings.WidgetBackgroundStyle,
    foreground: Color,
    action: Action,
) {
    // The two-label pill is 6dp wider (42dp against 36dp) to make room for the second label.
    val pillWidth = if (secondaryText != null) 42.dp else 36.dp
    val pillHeight = 24.dp
    // Start padding applies only in the two-label case, where content is start-aligned. A single
    // centred label gets 0dp.
    val rowPadding = if (secondaryText != null) Bit.dp else 0.dp
    // The whole fixed 24dp-high pill is the click target for action, whatever text it holds.
    Row(
        modifier = GlanceModifier
            .cornerRadius(4.dp)
            .background(background.copy(alpha = if (backgroundStyle.isOpaque) 1f else 0.95f))
            .padding(vertical = Tiny.dp)
            .padding(start = rowPadding)
            .height(pillHeight)
            .width(pillWidth)
            .clickable(action),
        horizontalAlignment = if (secondaryText == null) Alignment.CenterHorizontally else Alignment.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fromEdge receives the pill width only when the label is alone and centred. With a second
        // label it is null and the text uses normal alignment.
        GlanceText(
            text = primaryText.uppercase(),
            fontId = R.font.overpass_bold_italic,
            fontSize = 10.sp,
            modifier = GlanceModifier,
            color = ColorProvider(foreground),
            align = if (secondaryText != null) Layout.Alignment.ALIGN_NORMAL else Layout.Alignment.ALIGN_CENTER,
            singleLine = true,
            fromEdge = if (secondaryText == null) pillWidth else null,
            antiAlias = true,
        )
        // The second label sits a Tiny gap after the primary one and uses the semi-bold italic
        // face, not bold italic. Both labels are upper-cased at 10sp.
        if (secondaryText != null) {
            GlanceText(
                text = secondaryText.uppercase(),
                modifier = GlanceModifier.padding(start = Tiny.dp),
                fontId = R.font.overpass_semi_bold_italic,
                fontSize = 10.sp,
                color = ColorProvider(foreground),
                align = Layout.Alignment.ALIGN_CENTER,
                singleLine = true,
                antiAlias = true,
            )
        }
    }
}
