/*
 * Shows a full-screen post-upgrade interstitial that fades in over two seconds, moves two soft
 * colored glows across a light background, and steps through three uppercase messages before
 * calling back. One coroutine moves textStage from 0 to 1 at 3 s and to 2 at 5 s, then calls
 * onLoadingFinished at 7 s. AnimatedContent animates between messages whenever the stage changes.
 * The four glow coordinates come from an infinite transition and are read inside drawBehind, so
 * their motion only triggers redraws.
 */
package com.zenletia.zenletia.android.screens.paywall

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.unit.sp
import com.zenletia.zenletia.android.R
import kotlinx.coroutines.delay

/**
 * onLoadingFinished runs once, 7 seconds after the screen first composes; if the screen leaves
 * composition earlier, the effect is cancelled and the callback is never called.
 */
@Composable
fun ImmersiveUpgradeScreen(
    onLoadingFinished: () -> Unit
) {
    // --- Renk Paleti ---
    val bgColor = Color(0xFFDEF4FE)
    // Both glow colors are drawn with reduced alpha below (0.55 yellow, 0.45 orange), so these are
    // full-strength base tones.
    val blobColorYellow = Color(0xFFFFD358)
    val blobColorOrange = Color(0xFFF58300)
    val textDark = Color(0xFF1E2F38)

    // --- Zaman Çizelgesi ---
    // Durum 0: Teşekkür ederiz metnini göster
    // Durum 1: Seviye yükseliyor.. metnini göster
    // Durum 2: Hadi başlayalım! metnini göster
    var textStage by remember { mutableIntStateOf(0) }

    // The Unit key means recomposition does not restart this timeline; it starts again only if the
    // screen re-enters composition.
    LaunchedEffect(Unit) {
        // "Teşekkür ederiz" metni 3 saniye boyunca göster
        delay(3000)

        // 3 saniyenin sonunda "Seviye yükseliyor.." göster
        textStage = 1

        // "Seviye yükseliyor.." metni de 2 saniye kalsın
        delay(2000)

        // 2 saniyenin sonunda "Hadi başlayalım!" göster
        textStage = 2

        // "Hadi başlayalım!" metni de 2 saniye kalsın
        delay(2000)

        // Toplam süre: 3 + 2 + 2 = 7 saniye
        onLoadingFinished()
    }

    // --- Animasyonlar ---
    val screenAlpha = remember { Animatable(0f) }
    // This is a separate effect so the two-second fade runs alongside the text timeline instead of
    // delaying it.
    LaunchedEffect(Unit) {
        screenAlpha.animateTo(1f, animationSpec = tween(2000))
    }

    val infiniteTransition = rememberInfiniteTransition(label = "organic_movement")
    // Each value ping-pongs linearly between 0 and 1; the four different periods (14, 9, 11, 16 s)
    // keep the glows from tracing a short, visibly repeating path.
    val blob1X by infiniteTransition.animateFloat(0f, 1f, infiniteRepeatable(tween(14000, easing = LinearEasing), RepeatMode.Reverse), label = "blob1_x")
    val blob1Y by infiniteTransition.animateFloat(0f, 1f, infiniteRepeatable(tween(9000, easing = LinearEasing), RepeatMode.Reverse), label = "blob1_y")
    val blob2X by infiniteTransition.animateFloat(0f, 1f, infiniteRepeatable(tween(11000, easing = LinearEasing), RepeatMode.Reverse), label = "blob2_x")
    val blob2Y by infiniteTransition.animateFloat(0f, 1f, infiniteRepeatable(tween(16000, easing = LinearEasing), RepeatMode.Reverse), label = "blob2_y")

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { alpha = screenAlpha.value }
            .background(bgColor)
            .drawBehind {
                val w = size.width
                val h = size.height
                // The animated fractions scale to pixels, e.g. blob1X 0.5 on a 1080 px width puts
                // the centre at x 540.
                val b1x = Offset(w * blob1X, h * blob1Y)
                // The rectangle covers the whole box, and the gradient fades to transparent, so
                // only a soft glow around the centre shows.
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(blobColorYellow.copy(alpha = 0.55f), Color.Transparent),
                        center = b1x,
                        radius = size.maxDimension / 1.4f
                    )
                )
                val b2x = Offset(w * blob2X, h * blob2Y)
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(blobColorOrange.copy(alpha = 0.45f), Color.Transparent),
                        center = b2x,
                        radius = size.maxDimension / 1.6f
                    )
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // --- Metin Alanı ---
        AnimatedContent(
            targetState = textStage,
            label = "text_transition"
        ) { stage ->
            val text = when (stage) {
                // Stage 0 and 1 map directly; any other value, including 2, shows the last
                // message.
                0 -> stringResource(R.string.thank_you_for_upgrading)
                1 -> stringResource(R.string.leveling_up_xp)
                else -> stringResource(R.string.lets_go)
            }
            // uppercase() with no locale uses invariant rules, so translated text keeps the same
            // casing on every device locale.
            Text(
                text = text.uppercase(),
                color = textDark,
                style = MaterialTheme.typography.displayMedium.copy(
                    fontWeight = FontWeight.ExtraBold,
                    letterSpacing = (-1).sp
                )
            )
        }

    }
}
