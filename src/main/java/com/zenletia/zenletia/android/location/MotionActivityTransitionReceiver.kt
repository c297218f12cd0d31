/*
 * Handles transition broadcasts by taking the last event in the batch and classifying it as moving
 * or still. It starts a one-off pull through PeriodicPullScheduler unless the state is unchanged
 * within five minutes. State lives in the same preferences file that
 * MotionActivityTransitionMonitor reads.
 */
package com.zenletia.zenletia.android.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zenletia.zenletia.android.notifications.PeriodicPullScheduler
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

/** Receives Activity Recognition transitions and triggers a debounced refresh. */
class MotionActivityTransitionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val result = ActivityTransitionResult.extractResult(intent) ?: return
        val event = result.transitionEvents.lastOrNull() ?: return
        val moving = event.activityType != DetectedActivity.STILL
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The default is the opposite of the current state, so the first event ever is treated as
        // a change.
        val previous = preferences.getBoolean(MOVING, !moving)
        val lastAt = preferences.getLong(TRANSITION_AT, 0L)
        val now = System.currentTimeMillis()
        // Example: a moving event two minutes after a recorded moving event is dropped, while a
        // switch to still goes through at any time.
        if (previous == moving && now - lastAt < DEBOUNCE_MILLIS) return
        // The timestamp is stored before the pull is kicked off, so latestTransitionEpochMillis
        // already returns the new time.
        preferences.edit().putBoolean(MOVING, moving).putLong(TRANSITION_AT, now).apply()
        PeriodicPullScheduler.kickOnceNow(
            context = context,
            movementTriggered = true,
            transitionEpochMillis = now,
        )
    }

    companion object {
        private const val PREFS = "motion_aware_location"
        private const val MOVING = "moving"
        private const val TRANSITION_AT = "transition_at"
        /**
         * 5 × 60,000 ms gives 300,000 ms, which is five minutes.
         */
        private const val DEBOUNCE_MILLIS = 5 * 60_000L
    }
}
