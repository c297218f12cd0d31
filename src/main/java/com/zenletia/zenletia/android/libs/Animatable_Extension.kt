/*
 * Moves a float Animatable through endless random eased hops whose reach and speed grow with a
 * PIntensity level. Each hop is clamped to the bounds and awaited before the next one starts,
 * until the calling coroutine is cancelled.
 */
package com.zenletia.zenletia.android.libs

import Props.Levels.PIntensity
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.isActive

suspend fun Animatable<Float, AnimationVector1D>.simulateFluidMotion(
    intensity: PIntensity,
    minBound: Float = -10f,
    maxBound: Float = 10f
) {
    // Levels below SHOWERS leave the value untouched and return at once.
    if (intensity.amount < PIntensity.SHOWERS.amount) return

    // Più alto è il valore, più lento è il movimento
    val baseVelocity = 3000f
    val maxAmplitude = (intensity.amount * 100).toFloat()

    while (isRunning || coroutineContext.isActive) {
        val currentValue = value

        // Target casuale entro ±maxAmplitude dal valore attuale, limitato ai bordi
        val targetValue = (currentValue + Random.nextFloat() * maxAmplitude * 2 - maxAmplitude)
            .coerceIn(minBound, maxBound)

        // Durata proporzionale alla distanza da percorrere
        val rawDuration = (abs(targetValue - currentValue) * (baseVelocity / intensity.amount)).toInt()
        // Shorter hops run faster: at amount 2, a 0.1 move gives 150 ms, which is raised to 300,
        // while any long hop is capped at one second.
        val duration = rawDuration.coerceIn(300, 1000)

        animateTo(
            targetValue = targetValue,
            animationSpec = tween(
                durationMillis = duration,
                easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f)
            )
        )
    }
}
