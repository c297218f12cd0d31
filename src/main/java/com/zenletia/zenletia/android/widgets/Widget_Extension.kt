/*
 * Helpers for widget UIs: a click action that opens a clock app, a dark-mode check, and a renderer
 * that draws text into a bitmap. onClockClick builds its action from buildClockLaunchIntent, which
 * tries several ways to find a clock activity and returns null when none resolves.
 */
package com.zenletia.zenletia.android.widgets

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.AlarmClock
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils

import androidx.annotation.FontRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.core.graphics.createBitmap
import androidx.core.util.TypedValueCompat
import androidx.glance.LocalContext
import androidx.glance.action.Action
import androidx.glance.appwidget.action.actionStartActivity

import com.zenletia.zenletia.android.MainActivity

@Composable
fun onClockClick(intent: Intent? = null): Action {
    val context = LocalContext.current
    // The caller's intent is used only when no clock activity is found. Without one either, the
    // app's MainActivity is started.
    val launchIntent = buildClockLaunchIntent(context)
        ?: intent
        ?: Intent(context, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP }

    return actionStartActivity(launchIntent)
}

private fun buildClockLaunchIntent(context: Context): Intent? {
    val pm = context.packageManager

    // A launch intent for one specific clock package is tried first, before the generic alarm and
    // clock intents.
    fun pixelClockLaunchIntent(): Intent? =
        pm.getLaunchIntentForPackage("com.google.android.deskclock")
            ?.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

    fun resolvedComponent(intent: Intent): ComponentName? =
        intent.resolveActivity(pm)

    fun asExplicit(intent: Intent): Intent? {
        val comp = resolvedComponent(intent) ?: return null
        // Copies the intent with the resolved component pinned and replaces all its flags with
        // FLAG_ACTIVITY_NEW_TASK. That flag is needed to start an activity from a non-activity
        // context such as a widget.
        return Intent(intent).apply {
            component = comp
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    pixelClockLaunchIntent()?.let { return it }

    asExplicit(Intent(AlarmClock.ACTION_SHOW_ALARMS))?.let { return it }
    asExplicit(Intent(AlarmClock.ACTION_SET_ALARM))?.let { return it }

    Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.APP_CLOCK").let { clk ->
        asExplicit(clk)?.let { return it }
    }

    return null
}

val Context.isSystemInDarkMode: Boolean
    get() {
        // Masks out the night bits of uiMode, so only an explicit night-yes value counts as dark.
        // Undefined or night-no values give false.
        return resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
    }

/**
 * Renders text into a Bitmap using a StaticLayout
 */
fun Context.textAsBitmap(
    text: String,
    fontSize: TextUnit,
    color: Int,
    @FontRes font: Int,
    letterSpacing: Float = 0f,
    alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
    width: Int,
    addDropShadow: Boolean = false,
    lineHeightMultiplier: Float = 1.0f,
    lineSpacingExtra: Float = 0.0f,
    maxLines: Int? = null
): Bitmap {
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        // Converts sp to pixels with the display metrics, so with 2 pixels per sp a 16sp size
        // gives a 32px text size.
        textSize = TypedValueCompat.spToPx(
            fontSize.value,
            resources.displayMetrics
        )
        this.color = color
        this.typeface = resources.getFont(font)
        this.letterSpacing = letterSpacing
        if (addDropShadow) {
            setShadowLayer(
                5f,
                1f,
                1f,
                Color.argb(128, 0, 0, 0) // 50% transparent black
            )
        }
    }

    val staticLayoutBuilder = StaticLayout.Builder.obtain(
        text, 0, text.length, textPaint, width
    )
        .setAlignment(alignment)
        .setLineSpacing(lineSpacingExtra, lineHeightMultiplier)
        .setIncludePad(true)

    // With maxLines set, text beyond that many lines is cut and ends with an ellipsis. Without it,
    // the layout grows to as many lines as the width needs.
    maxLines?.let {
        staticLayoutBuilder.setMaxLines(it)
        staticLayoutBuilder.setEllipsize(TextUtils.TruncateAt.END)
    }

    val staticLayout = staticLayoutBuilder.build()

    // The bitmap takes the layout's exact size: its width is the width passed in, and its height
    // covers all laid-out lines including padding.
    val bitmap = createBitmap(staticLayout.width, staticLayout.height)
    staticLayout.draw(Canvas(bitmap))
    return bitmap
}
