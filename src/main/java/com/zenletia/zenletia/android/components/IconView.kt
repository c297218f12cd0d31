/*
 * Draws weather icons in regular Compose UI. IconView maps an icon point to a resource for the
 * current icon set and hands it to WeatherIconResource. For climaicon resources,
 * WeatherIconResource swaps LocalContext for the outline context chosen by background luminance,
 * so painterResource loads the drawable through that context. Other resources use the unchanged
 * context.
 */
package com.zenletia.zenletia.android.components

import Attributes.Weather.IconPoint
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.libs.helpers.climaiconGeometryForResource
import com.zenletia.zenletia.android.libs.helpers.climaiconOutlineContext
import com.zenletia.zenletia.android.models.toResource

@Composable
fun WeatherIconResource(
    resourceId: Int,
    iconSet: AppSettings.IconSet,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val baseContext = LocalContext.current
    // A luminance below 0.5 counts as dark: a black background (0) is dark and a white one (1) is
    // light.
    val isDarkBackground = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val iconContext =
        when {
            climaiconGeometryForResource(resourceId, iconSet) != null ->
                climaiconOutlineContext(baseContext, isDarkBackground)

            else -> baseContext
        }
    // The context override lasts only inside this block, so the rest of the UI keeps the base
    // context.
    CompositionLocalProvider(LocalContext provides iconContext) {
        // Color.Unspecified keeps the drawable's own colours instead of Icon's default content
        // tint.
        Icon(
            painter = painterResource(resourceId),
            contentDescription = contentDescription,
            modifier = modifier,
            tint = Color.Unspecified,
        )
    }
}

@Composable
fun IconView(
    icon: IconPoint,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val iconSet = settings.iconSet.value
    val resourceId = icon.toResource(iconSet) ?: return
    // The caller's modifier sizes and places the box; the icon fills it, so the size it asks for
    // applies without its offsets or padding being applied twice.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Without a caller description, the icon point's z value is used as the description.
        WeatherIconResource(
            resourceId = resourceId,
            iconSet = iconSet,
            modifier = Modifier.fillMaxSize(),
            contentDescription = contentDescription ?: icon.z,
        )
    }
}
