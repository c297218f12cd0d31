/*
 * Shows the current local time as widget text, using the clock format saved in the Glance widget
 * state. The time is read once per composition, so the shown minute only moves forward when the
 * widget is recomposed.
 */
package com.zenletia.zenletia.android.widgets.components

import Props.Units.TimeFormat
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceModifier
import androidx.glance.LocalState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.unit.ColorProvider
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.widgets.WidgetStateKeys
import java.time.LocalTime
import java.time.format.DateTimeFormatter

@Composable
fun GlanceClock(
    color: ColorProvider,
    fontSize: TextUnit = 56.sp,
) {
    // This is null when the widget state is not Preferences, which leads to the MERI default
    // below.
    val prefs = LocalState.current as? Preferences
    val clockFormat = prefs?.get(WidgetStateKeys.clockFormat)
        ?.let {
            try {
                // valueOf throws when the stored name matches no TimeFormat entry. That case and a
                // missing key both fall back to MERI.
                TimeFormat.valueOf(it)
            } catch (e: Exception) {
                TimeFormat.MERI
            }
        }
        ?: TimeFormat.MERI

    // For example, 14:05 prints as 14:05 under MILI and as 2:05 otherwise, with no AM/PM marker.
    val formatter = DateTimeFormatter.ofPattern(
        if (clockFormat == TimeFormat.MILI) "HH:mm" else "h:mm",
    )
    val text = LocalTime.now().format(formatter)

    Column(modifier = GlanceModifier, verticalAlignment = Alignment.Vertical.Top, horizontalAlignment = Alignment.Horizontal.CenterHorizontally) {
        GlanceText(
            text = text,
            fontId = R.font.overpass_bold,
            fontSize = fontSize,
            color = color,
            singleLine = true,
            antiAlias = true,
            trimFontPadding = true,
        )
    }
}
