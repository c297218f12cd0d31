package com.zenletia.zenletia.android.widgets.components

import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.annotation.FontRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.core.util.TypedValueCompat
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.unit.ColorProvider
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.widgets.textAsBitmap
import kotlin.math.ceil

/**
 * Text drawn into a bitmap with [textAsBitmap], so widgets can use the app's own fonts. The font,
 * modifier, colour and alignment each go by one of several names (fontId/fontFamily/font,
 * modifier/glanceModifier, color/foregroundColor, align/textAlign/textAlignment); the first one
 * given wins. The width is [targetWidth], else [fromEdge], else the width the text needs.
 * The image carries the text as its content description.
 */
@Composable
fun GlanceText(
    text: String,
    @FontRes fontId: Int? = null,
    @FontRes fontFamily: Int? = null,
    @FontRes font: Int? = null,
    fontSize: TextUnit = 14.sp,
    modifier: GlanceModifier? = null,
    glanceModifier: GlanceModifier? = null,
    color: ColorProvider? = null,
    foregroundColor: ColorProvider? = null,
    align: Layout.Alignment? = null,
    textAlign: Layout.Alignment? = null,
    textAlignment: Layout.Alignment? = null,
    singleLine: Boolean = false,
    fromEdge: Dp? = null,
    targetWidth: Dp? = null,
    shadow: Boolean = false,
    antiAlias: Boolean = true,
    autoSize: Boolean = false,
    trimFontPadding: Boolean = false,
    ignorePadding: Boolean = false,
    includeFontPadding: Boolean = true,
) {
    val context = LocalContext.current
    val fontRes = fontId ?: fontFamily ?: font ?: R.font.overpass_medium
    val argb = (color ?: foregroundColor)?.getColor(context)?.toArgb() ?: android.graphics.Color.BLACK
    val density = context.resources.displayMetrics.density
    // Without a given width the bitmap is as wide as the text's longest line, at least 1 px.
    val width = (targetWidth ?: fromEdge)?.let { (it.value * density).toInt() }
        ?: TextPaint(if (antiAlias) Paint.ANTI_ALIAS_FLAG else 0).run {
            textSize = TypedValueCompat.spToPx(fontSize.value, context.resources.displayMetrics)
            typeface = context.resources.getFont(fontRes)
            ceil(StaticLayout.getDesiredWidth(text, this)).toInt() + if (shadow) 2 else 0
        }
    val bitmap = context.textAsBitmap(
        text = text,
        fontSize = fontSize,
        color = argb,
        font = fontRes,
        alignment = align ?: textAlign ?: textAlignment ?: Layout.Alignment.ALIGN_NORMAL,
        width = width.coerceAtLeast(1),
        addDropShadow = shadow,
        maxLines = if (singleLine) 1 else null,
    )
    Image(
        provider = ImageProvider(bitmap),
        contentDescription = text,
        modifier = modifier ?: glanceModifier ?: GlanceModifier,
    )
}
