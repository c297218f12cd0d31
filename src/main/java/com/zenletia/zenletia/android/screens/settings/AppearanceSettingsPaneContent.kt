/*
 * Renders a preview tile for one theme choice: a column that fills its parent and centers a bold,
 * uppercase label. The theme value picks one of four branches. SYSTEM paints a split light/dark
 * background and fills the label with a matching hard-stop gradient. LIGHT and DARK only change
 * the label color, and MATERIAL_YOU takes the label color from a dynamic color scheme when the
 * platform offers one. Nothing is remembered, so each recomposition reads the theme, the dark-mode
 * setting and the context again.
 */
package com.zenletia.zenletia.android.screens.settings

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.R

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content lambda;
 * the column it creates then fills the space it is given.
 */
@Composable
fun ColumnScope.AppearanceSettingsPaneContent(theme: AppSettings.Theme) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        when (theme) {
            AppSettings.Theme.SYSTEM -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawBehind {
                            // Light background with a black triangle filling the lower-right half
                            val path = Path().apply {
                                // The path visits the top-right, bottom-right and bottom-left
                                // corners and closes back. For a 200x100 tile the triangle is
                                // (200,0), (200,100), (0,100).
                                moveTo(size.width, 0f)
                                lineTo(size.width, size.height)
                                lineTo(0f, size.height)
                                close()
                            }
                            // The rectangle must be drawn first because later draws paint over
                            // earlier ones; swapping the two calls would cover the black triangle.
                            drawRect(color = Color(0xfff9f9f9))
                            drawPath(path, Color.Black)
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Hard-stop gradient along the same diagonal so the text contrasts with both halves
                    val brush = Brush.linearGradient(
                        0.5f to Color.Black,
                        0.5f to Color(0xfff9f9f9),
                        start = Offset(0f, Float.POSITIVE_INFINITY),
                        end = Offset(Float.POSITIVE_INFINITY, 0f),
                    )
                    // In the brush above, Float.POSITIVE_INFINITY coordinates resolve to the edges
                    // of the area being painted. The gradient therefore runs from bottom-left to
                    // top-right, and the two stops at 0.5 switch colors sharply at the midpoint
                    // instead of blending.
                    Text(
                        text = stringResource(id = R.string.system).uppercase(),
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.bodySmall.copy(
                            brush = brush,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        ),
                        color = Color.Black,
                    )
                }
            }
            AppSettings.Theme.LIGHT -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // No background is drawn in this branch, so the black label shows against
                    // whatever the enclosing layout puts behind the tile.
                    Text(
                        text = stringResource(id = R.string.light_theme).uppercase(),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.Black,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            AppSettings.Theme.DARK -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only the label color differs from LIGHT: white text with no background of
                    // its own.
                    Text(
                        text = stringResource(id = R.string.dark).uppercase(),
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            AppSettings.Theme.MATERIAL_YOU -> {
                val context = LocalContext.current
                // Dynamic color schemes need API 31 (S) or later. Older devices fall back to the
                // app's current MaterialTheme colors, so the label color then follows the active
                // theme.
                val materialYouTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // This reads the device's dark-mode setting, not the theme argument, so the
                    // preview follows the system appearance.
                    if (isSystemInDarkTheme()) {
                        dynamicDarkColorScheme(context)
                    } else {
                        dynamicLightColorScheme(context)
                    }
                } else {
                    MaterialTheme.colorScheme
                }

                Box(
                    modifier = Modifier
                        .fillMaxSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The label uses onPrimary from whichever scheme was chosen above.
                    Text(
                        text = stringResource(id = R.string.you).uppercase(),
                        modifier = Modifier.align(Alignment.Center),
                        color = materialYouTheme.run { this.onPrimary },
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
