/*
 * Keeps a private preferences store named "motion_aware_location" and decides whether Activity
 * Recognition transition updates should be active. reconcile checks eligibility through
 * PeriodicPullScheduler and the activity-recognition permission, then registers or unregisters
 * asynchronously. Updates go through a broadcast PendingIntent to
 * MotionActivityTransitionReceiver, which writes the transition time under the same file and key
 * that latestTransitionEpochMillis reads. The REGISTERED flag is set only after a successful
 * request and cleared after removal completes, so unregister skips the client call when no
 * registration was recorded.
 */
package com.zenletia.zenletia.android.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.notifications.PeriodicPullScheduler
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity

import location.hasBackgroundLocationFeatureAccess

/** Manages Activity Recognition transition updates used for motion-aware location refreshes. */
object MotionActivityTransitionMonitor {
    /**
     * PREFS and TRANSITION_AT must stay equal to the receiver's own constants, or the two classes
     * would read and write different data.
     */
    private const val PREFS = "motion_aware_location"
    private const val REGISTERED = "registered"
    private const val REQUESTED = "permission_requested"
    private const val DISMISSED = "banner_dismissed"
    private const val TRANSITION_AT = "transition_at"

    fun isBannerDismissed(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(DISMISSED, false)

    fun dismissBanner(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(DISMISSED, true).apply()
    }

    fun hasRequestedPermission(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(REQUESTED, false)

    fun markPermissionRequested(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(REQUESTED, true).apply()
    }

    /**
     * Returns 0 when no transition has been recorded yet; only the receiver writes this value.
     */
    fun latestTransitionEpochMillis(context: Context): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(TRANSITION_AT, 0L)

    fun hasRelevantEntitlement(): Boolean = hasBackgroundLocationFeatureAccess(
        tier = settings.tier.value,
        isActiveSubscriptionOnDeprecatedProduct = settings.isActiveSubscriptionOnDeprecatedProduct.value,
    )

    /** Registers or unregisters transition updates based on eligibility and permission; returns whether registered. */
    fun reconcile(context: Context): Boolean {
        val appContext = context.applicationContext
        // Before API 29 the permission check is skipped and counted as granted.
        val activityGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            appContext.hasPermission(Manifest.permission.ACTIVITY_RECOGNITION)
        val wantRegistration = PeriodicPullScheduler.isEligible(appContext) && activityGranted
        // Any ineligible or unpermitted state leads to unregistering, so losing the entitlement or
        // permission also stops updates.
        if (wantRegistration) register(appContext) else unregister(appContext)
        // The result is the desired state, not confirmed registration, because register finishes
        // asynchronously.
        return wantRegistration
    }

    private fun Context.hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * The intent and request code are the same on every call, so the PendingIntent used for
     * removal matches the one registered. It is mutable so the service can attach transition
     * results to it.
     */
    private fun pendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, MotionActivityTransitionReceiver::class.java)
        return PendingIntent.getBroadcast(
            context,
            4107,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
    }

    /**
     * Requests only ENTER transitions, one for each of the five activity types, so the receiver
     * sees only arrival in a new activity.
     */
    private fun transitions(): List<ActivityTransition> = listOf(
        DetectedActivity.WALKING,
        DetectedActivity.RUNNING,
        DetectedActivity.ON_BICYCLE,
        DetectedActivity.IN_VEHICLE,
        DetectedActivity.STILL,
    ).map { activity ->
        ActivityTransition.Builder()
            .setActivityType(activity)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build()
    }

    /**
     * Nothing is recorded when the request fails, so REGISTERED stays false.
     */
    private fun register(context: Context) {
        ActivityRecognition.getClient(context)
            .requestActivityTransitionUpdates(ActivityTransitionRequest(transitions()), pendingIntent(context))
            .addOnSuccessListener {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(REGISTERED, true).apply()
            }
    }

    private fun unregister(context: Context) {
        val preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With no recorded registration, there is nothing to remove and the client is not called.
        if (!preferences.getBoolean(REGISTERED, false)) return
        ActivityRecognition.getClient(context)
            .removeActivityTransitionUpdates(pendingIntent(context))
            .addOnCompleteListener { preferences.edit().putBoolean(REGISTERED, false).apply() }
    }
}
