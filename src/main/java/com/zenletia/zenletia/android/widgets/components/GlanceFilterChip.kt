/*
 * Renders a pill-shaped chip holding one line of auto-sized 10sp text. When isSelected is true,
 * the text color switches to selectedColor, and the background stays the same in both states. The
 * chip is clickable only when an action is passed, so a null action gives a static label.
 */
package com.zenletia.zenletia.android.widgets.components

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
import androidx.glance.layout.Box
import androidx.glance.layout.padding
import androidx.glance.unit.ColorProvider
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Several

@Composable
fun GlanceFilterChip(
    text: String,
    color: ColorProvider,
    backgroundColor: Color,
    backgroundStyle: AppSettings.WidgetBackgroundStyle,
    selectedColor: ColorProvider,
    isSelected: Boolean = false,
    action: Action? = null
) {
    // Non-opaque styles replace the background's alpha with 0.75. Opaque styles use the color
    // unchanged, including any alpha it already carries.
    val bgProvider = ColorProvider(
        if (!backgroundStyle.isOpaque) {
            backgroundColor.copy(alpha = 0.75f)
        } else {
            backgroundColor
        }
    )
    
    val textColor = if (isSelected) selectedColor else color
    
    // Appending an empty GlanceModifier when action is null adds nothing, so no click handler is
    // attached in that case.
    Box(
        modifier = GlanceModifier
            .cornerRadius(100.dp)
            .background(bgProvider)
            .then(if (action != null) GlanceModifier.clickable(action) else GlanceModifier)
            .padding(horizontal = 10.dp, vertical = Several.dp),
        contentAlignment = Alignment.Center
    ) {
        GlanceText(
            text = text,
            fontFamily = R.font.overpass_medium,
            fontSize = 10.sp,
            foregroundColor = textColor,
            autoSize = true,
            singleLine = true
        )
    }
}
