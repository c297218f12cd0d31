/*
 * Refreshes the saved current location from background work, with one mutex so that the checks,
 * controller setup and refresh never overlap. A call returns early when the default location is
 * not the current one or location permission is missing. It then obtains a LocationController and
 * loads its database and location list if either is absent. After updateCurrentLocation, the
 * controller's refresh state decides the result, and states outside the four handled ones fall
 * back to comparing before-and-after snapshots. Failures become RetryableFailure, but coroutine
 * cancellation is rethrown.
 */
package com.zenletia.zenletia.android.notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.content.ContextCompat

import zenletia.zenletia.Settings.AppSettings
import zenletia.zenletia.Settings.getSettings

import com.zenletia.zenletia.db.loadDatabase

import dependencies.CurrentLocationRefreshState
import dependencies.LocationController

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import location.LocationRefreshMode

import org.koin.core.context.GlobalContext

object BackgroundLocationUpdater {

    private const val TAG = "BackgroundLocationUpdater"
    /**
     * Shared by every caller, so a second refresh waits for the first instead of racing it through
     * controller initialization.
     */
    private val initializationAndRefreshMutex = Mutex()

    suspend fun refreshDefaultCurrentLocationIfNeeded(
        context: Context,
        appSettings: AppSettings = getSettings(),
        forceUpdate: Boolean = false,
        refreshMode: LocationRefreshMode = if (forceUpdate) {
            LocationRefreshMode.MANUAL
        } else {
            LocationRefreshMode.BACKGROUND
        }
    ): BackgroundLocationRefreshResult {
        return initializationAndRefreshMutex.withLock {
            if (!appSettings.isDefaultLocationYourCurrent) {
                return@withLock BackgroundLocationRefreshResult.NotCurrentDefault
            }

            val appContext = context.applicationContext
            val hasForegroundPermission =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED

            // Before Android 10 (Q) there is no separate background permission, so this check
            // passes on the version alone.
            val hasBackgroundPermission =
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                    ContextCompat.checkSelfPermission(
                        appContext,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED

            if (!hasForegroundPermission || !hasBackgroundPermission) {
                return@withLock BackgroundLocationRefreshResult.PermissionMissing
            }

            // Reuses the shared controller if one exists; otherwise it takes one from Koin and
            // registers it, and a failed lookup is reported as retryable.
            val locationController = LocationController.sharedOrNull()
                ?: try {
                    GlobalContext.get().get<LocationController>().also { controller ->
                        LocationController.initialize(controller)
                    }
                } catch (error: Throwable) {
                    Log.w(TAG, "LocationController unavailable for background refresh.", error)
                    return@withLock BackgroundLocationRefreshResult.RetryableFailure(error)
                }

            try {
                // These copies are the baseline for the fallback comparison after the update.
                val before = appSettings.location.value.copy()
                val beforeResolved = locationController.current?.copy()
                // Loading runs only when the controller has no DAO or an empty location list.
                if (locationController.daoLocations == null || locationController.locations.isEmpty()) {
                    locationController.load(loadDatabase(appContext))
                    locationController.collectLocations(appContext)
                }

                // Locales are left unrefreshed on this path.
                locationController.updateCurrentLocation(
                    context = appContext,
                    forceUpdate = forceUpdate,
                    refreshLocales = false,
                    refreshMode = refreshMode
                )

                val after = appSettings.location.value
                val afterResolved = locationController.current?.copy()
                when (locationController.currentLocationRefreshState.value) {
                    CurrentLocationRefreshState.PERMISSION_REQUIRED ->
                        BackgroundLocationRefreshResult.PermissionMissing
                    CurrentLocationRefreshState.LOCATION_SERVICES_DISABLED ->
                        BackgroundLocationRefreshResult.LocationDisabled
                    CurrentLocationRefreshState.UNAVAILABLE ->
                        BackgroundLocationRefreshResult.Unavailable
                    // AVAILABLE with no resolved location still yields Unavailable.
                    CurrentLocationRefreshState.AVAILABLE ->
                        afterResolved?.let { BackgroundLocationRefreshResult.Available(it) }
                            ?: BackgroundLocationRefreshResult.Unavailable
                    else -> when {
                        // For any other state, a changed non-null settings location wins, then a
                        // changed resolved location, and otherwise the result is Unavailable.
                        after != before && !after.isNull(true) ->
                            BackgroundLocationRefreshResult.Available(after)
                        afterResolved != null && afterResolved != beforeResolved && !afterResolved.isNull(true) ->
                            BackgroundLocationRefreshResult.Available(afterResolved)
                        else -> BackgroundLocationRefreshResult.Unavailable
                    }
                }
            } catch (error: CancellationException) {
                // Cancellation must propagate so the calling coroutine stops, and catching it here
                // would turn it into a retry.
                throw error
            } catch (error: Throwable) {
                Log.w(TAG, "Failed to refresh current location in background.", error)
                BackgroundLocationRefreshResult.RetryableFailure(error)
            }
        }
    }
}
