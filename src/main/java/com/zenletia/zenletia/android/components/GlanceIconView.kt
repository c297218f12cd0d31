/*
 * Resolves a weather icon point to a drawable for the current icon set and shows it as a Glance
 * image in app widgets. Resources that have climaicon geometry are loaded through an outline
 * context chosen by background darkness and drawn into a bitmap. All other resources go straight
 * to a resource-backed ImageProvider. The darkness flag comes from the caller or, when null, from
 * LocalWidgetIsDarkBackground.
 */
package com.zenletia.zenletia.android.components

import Attributes.Weather.IconPoint
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.libs.helpers.climaiconGeometryForResource
import com.zenletia.zenletia.android.libs.helpers.climaiconOutlineContext
import com.zenletia.zenletia.android.models.toResource
import com.zenletia.zenletia.android.widgets.LocalWidgetIsDarkBackground
import kotlin.math.roundToInt

/**
 * Rasterization size in dp, scaled by screen density; at density 2.0 the bitmap is 96 by 96
 * pixels.
 */
private const val WIDGET_CLIMAICON_RENDER_SIZE_DP = 48f

// Renders the themed outline drawable into a bitmap, since widgets cannot apply the outline theme themselves.
private fun climaiconWidgetImageProvider(
    context: Context,
    resourceId: Int,
    isDarkBackground: Boolean,
): ImageProvider? {
    val outlineContext = climaiconOutlineContext(context, isDarkBackground)
    // If the drawable cannot be loaded, no provider is returned and the caller shows nothing.
    val drawable =
        ResourcesCompat.getDrawable(
            outlineContext.resources,
            resourceId,
            outlineContext.theme,
        ) ?: return null
    // coerceAtLeast(1) guards against a zero-sized bitmap, which cannot be created; for example, a
    // 48 dp size at density 0.01 rounds to 0 and is raised to 1.
    val sizePx = (WIDGET_CLIMAICON_RENDER_SIZE_DP * context.resources.displayMetrics.density)
        .roundToInt()
        .coerceAtLeast(1)
    return ImageProvider(drawable.toBitmap(sizePx, sizePx))
}

@Composable
fun GlanceIconView(
    icon: IconPoint,
    contentDescription: String,
    modifier: GlanceModifier = GlanceModifier,
    isDarkBackground: Boolean? = null,
) {
    val context = LocalContext.current
    val iconSet = settings.iconSet.value
    val isDark = isDarkBackground ?: LocalWidgetIsDarkBackground.current
    // An icon with no resource in this icon set renders nothing.
    val resourceId = icon.toResource(iconSet) ?: return
    val usesClimaiconOutline = climaiconGeometryForResource(resourceId, iconSet) != null
    val imageProvider =
        remember(resourceId, isDark, usesClimaiconOutline) {
            when {
                usesClimaiconOutline ->
                    climaiconWidgetImageProvider(
                        context = context,
                        resourceId = resourceId,
                        isDarkBackground = isDark,
                    )

                else -> ImageProvider(resourceId)
            }
        }
    // The provider is null only when the outline drawable failed to load.
    if (imageProvider != null) {
        Image(
            provider = imageProvider,
            contentDescription = contentDescription,
            modifier = modifier,
        )
    }
}
