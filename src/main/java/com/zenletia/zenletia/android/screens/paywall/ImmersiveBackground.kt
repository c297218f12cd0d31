/*
 * Draws a full-screen background of two drifting warm glows over a light base that fades in over
 * two seconds, and can also show a timed text sequence. Four infinite transitions move the glow
 * centers as fractions of the canvas, and drawBehind reads them on each frame. One effect steps
 * textStage through 0, 1 and 2, then calls onLoadingFinished after seven seconds in total. In
 * loop-only mode that effect returns at once, so no text appears and the callback is never called.
 */
package com.zenletia.zenletia.android.screens.paywall

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.R
import kotlinx.coroutines.delay

@Composable
fun ImmersiveBackground(
    isVisualOnLoopOnly: Boolean = false,
    modifier: Modifier = Modifier,
    onLoadingFinished: () -> Unit,
) {
    // Gradient Breeze palette
    val breezeBase = Color(0xFFDEF4FE)
    val blobCoral = Color(0xFFFFD358)
    val blobSunshine = Color(0xFFF58300)
    val textDark = Color(0xFF1E2F38)

    // Shared between the timing effect, which writes it, and AnimatedContent, which reads it; it
    // only ever holds 0, 1 or 2.
    var textStage by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so it runs once when the composable enters composition; a later change to
    // isVisualOnLoopOnly does not restart or stop it.
    LaunchedEffect(Unit) {
        // En modo solo fondo del bucle, quedamos completamente pasivos
        if (isVisualOnLoopOnly) return@LaunchedEffect

        // Stage 0 shows for 3 s and stage 1 for 2 s, then stage 2 shows for 2 s before the
        // callback.
        delay(3000)
        textStage = 1
        delay(2000)
        textStage = 2
        delay(2000)
        // If the composable leaves composition before the 7 s have passed, the coroutine is
        // cancelled and this callback never runs.
        onLoadingFinished()
    }

    // Fade in de toda la pantalla
    val screenAlpha = remember { Animatable(0f) }
    // Kept apart from the timing effect so the fade-in also runs in loop-only mode, where that
    // effect returns early.
    LaunchedEffect(Unit) {
        screenAlpha.animateTo(1f, tween(2000)) // Se disuelve desde el fondo de la app
    }

    // Movimiento infinito, suave y lento
    val infiniteTransition = rememberInfiniteTransition(label = "organic_movement")

    // Each value runs from 0 to 1 and back because of RepeatMode.Reverse. The periods differ (14,
    // 9, 11 and 16 s), so each glow's x and y fall out of step and its center wanders instead of
    // moving along a straight diagonal.
    val b1X by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(14000, easing = LinearEasing), RepeatMode.Reverse),
        label = "blob1_x"
    )
    val b1Y by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(9000, easing = LinearEasing), RepeatMode.Reverse),
        label = "blob1_y"
    )

    val b2X by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(11000, easing = LinearEasing), RepeatMode.Reverse),
        label = "blob2_x"
    )
    val b2Y by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(16000, easing = LinearEasing), RepeatMode.Reverse),
        label = "blob2_y"
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { alpha = screenAlpha.value } // Aplicamos el fade suave al fondo entero
            .background(breezeBase)
            .drawBehind {
                // Fractions are scaled to the canvas. On a 1080x1920 canvas with b1X 0.5 and b1Y
                // 0.25, the center is (540, 480) and the radius is 1920/1.4, about 1371 px.
                val blob1Offset = Offset(size.width * b1X, size.height * b1Y)
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(blobCoral.copy(alpha = 0.55f), Color.Transparent),
                        center = blob1Offset,
                        radius = size.maxDimension / 1.4f
                    )
                )

                // Drawn after the first glow, so it blends on top of it. Its radius is 1920/1.6,
                // which is 1200 px on the same canvas.
                val blob2Offset = Offset(size.width * b2X, size.height * b2Y)
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(blobSunshine.copy(alpha = 0.45f), Color.Transparent),
                        center = blob2Offset,
                        radius = size.maxDimension / 1.6f
                    )
                )
            },
        contentAlignment = Alignment.Center
    ) {
        if (!isVisualOnLoopOnly) {
            // Animates between texts whenever textStage changes; any stage other than 0 or 1 shows
            // the final string.
            AnimatedContent(targetState = textStage, label = "text_transition") { stage ->
                val text = when(stage) {
                    0 -> stringResource(R.string.thank_you_for_upgrading)
                    1 -> stringResource(R.string.leveling_up_xp)
                    else -> stringResource(R.string.lets_go)
                }.uppercase()
                Text(
                    text = text,
                    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.ExtraBold),
                    color = textDark
                )
            }
        } else {
            // Keeps the Box's content filling the screen when no text is shown.
            Spacer(Modifier.fillMaxSize())
        }
    }
}
