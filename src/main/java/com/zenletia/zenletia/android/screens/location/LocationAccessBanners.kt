/*
 * Shows up to two stacked action banners about location access: a foreground banner (location
 * allowed, denied, or location services off) and a second one for either background location or
 * motion activity recognition. Permission and service state is read from the Context on every
 * recomposition. A counter held in remembered state is bumped after each permission result, each
 * lifecycle resume and each banner dismissal, which forces that re-read. Each refresh except a
 * dismissal also notifies the caller and reconciles the periodic pull scheduler and the motion
 * monitor, so background work follows the current grants.
 */
package com.zenletia.zenletia.android.screens.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material.icons.filled.WhereToVote
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.AppActionBanner
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.location.MotionActivityTransitionMonitor
import com.zenletia.zenletia.android.notifications.PeriodicPullScheduler
import com.zenletia.zenletia.android.onSuccess
import com.zenletia.zenletia.android.red
import com.zenletia.zenletia.android.success

import dependencies.LocationController

import location.hasBackgroundLocationFeatureAccess

import varStrings.upperFirst

/**
 * presentation only changes padding and whether the motion banner is stacked.
 * showBackgroundLocation, together with the tier check, gates the second banner.
 */
@SuppressLint("InlinedApi")
@Composable
fun LocationAccessBanners(
    showBackgroundLocation: Boolean,
    modifier: Modifier = Modifier,
    showLocationBanners: Boolean = true,
    showAllowedBanner: Boolean = true,
    bannerModifier: Modifier = Modifier,
    presentation: LocationAccessBannerPresentation = LocationAccessBannerPresentation.Settings,
    onPermissionsChanged: () -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Permission grants are not Compose state, so this counter is the observable value.
    // Incrementing it invalidates the composition, and the isGranted checks below run again.
    var permissionResultCount by remember { mutableIntStateOf(0) }
    // Read so that the banners recompose after every permission change.
    permissionResultCount
    // Unlike the counter, this survives configuration changes and saved-state restore. It records
    // that the foreground permission dialog was already launched, so a later false rationale can
    // be read as a lasting denial rather than a first ask.
    var fineLocationRequestedInSession by rememberSaveable { mutableStateOf(false) }
    val tier by settings.tier.collectAsStateWithLifecycle()
    val subscribedOnDeprecated by settings.isActiveSubscriptionOnDeprecatedProduct
        .collectAsStateWithLifecycle()
    val hasFine = context.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    val hasCoarse = context.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
    val hasLocationAccess = hasFine || hasCoarse
    val locationServicesEnabled = LocationController.isLocationServicesEnabled(context)
    // Before Android Q, background location came with the foreground grant, so older devices count
    // as having it. The same holds for activity recognition below, which means neither second-row
    // banner can show there.
    val hasBackgroundAccess =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            context.isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    val hasActivityRecognition =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            context.isGranted(Manifest.permission.ACTIVITY_RECOGNITION)
    // Already requires foreground access and the caller's flag. It also needs whatever
    // hasBackgroundLocationFeatureAccess returns for the current tier and the deprecated-product
    // subscription flag.
    val showBackgroundBanners =
        showBackgroundLocation &&
        hasLocationAccess &&
            hasBackgroundLocationFeatureAccess(
            tier,
            subscribedOnDeprecated,
        )
    val isSettingsBanner = presentation == LocationAccessBannerPresentation.Settings
    // The Settings presentation uses Some.dp and Alot.dp. Any other presentation uses Bit.dp for
    // both banners.
    val allowedBannerVerticalPadding = if (isSettingsBanner) Some.dp else Bit.dp
    val motionBannerVerticalPadding = if (isSettingsBanner) Alot.dp else Bit.dp

    // Shared by all three launchers. It bumps the counter, tells the caller, then reconciles
    // background work so that the schedulers follow the new grants.
    fun refreshPermissionState() {
        permissionResultCount++
        onPermissionsChanged()
        context.reconcileLocationBackgroundWork()
    }

    // Fine and coarse are asked for together, so the user may grant only approximate location;
    // hasLocationAccess accepts either one.
    val fineAndCoarseLocationPermissionsLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestMultiplePermissions(),
        ) {
            refreshPermissionState()
        }
    // The granted flag passed to each callback is ignored, because the state is re-read through
    // isGranted on the recomposition that the counter triggers.
    val backgroundLocationPermissionLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) {
            refreshPermissionState()
        }
    val motionActivityPermissionLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
        ) { _ ->
            refreshPermissionState()
        }

    // Keyed on the lifecycle owner, so the observer moves if the owner changes. ON_RESUME catches
    // grants changed in the system settings screen, which produce no launcher callback. It also
    // fires after a permission dialog closes, so the refresh can run twice for one change.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    permissionResultCount++
                    onPermissionsChanged()
                    context.reconcileLocationBackgroundWork()
                }
            }

        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer stops resumes from refreshing a composition that has left the
        // screen.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    Column(
        modifier = modifier,
    ) {
        // At most one foreground banner is shown. Example: with access granted but services off,
        // the first branch fails on locationServicesEnabled and the second shows the disabled
        // text. With access granted, services on and showAllowedBanner false, no branch matches
        // and nothing is shown.
        when {
            showLocationBanners && showAllowedBanner && hasLocationAccess && locationServicesEnabled -> {
                AppActionBanner(
                    title = stringResource(R.string.location_access_allowed).upperFirst(),
                    subtitle = stringResource(R.string.location_access_allowed_description),
                    icon = Icons.Default.WhereToVote,
                    iconContentDescription = stringResource(R.string.location_access_allowed),
                    containerColor = MaterialTheme.colorScheme.success,
                    contentColor = MaterialTheme.colorScheme.onSuccess,
                    bottomPadding = allowedBannerVerticalPadding,
                    actionLabel = stringResource(R.string.review_access),
                    onActionClick = context::openAppSettings,
                )
            }

            showLocationBanners && (!hasLocationAccess || !locationServicesEnabled) -> {
                AppActionBanner(
                    title =
                        stringResource(
                            if (locationServicesEnabled) {
                                R.string.location_access_denied
                            } else {
                                R.string.location_access_disabled
                            },
                        ),
                    subtitle =
                        stringResource(
                            if (locationServicesEnabled) {
                                R.string.location_access_denied_description
                            } else {
                                R.string.location_access_disabled_description
                            },
                        ),
                    icon = Icons.Default.LocationOff,
                    iconContentDescription =
                        stringResource(
                            if (locationServicesEnabled) {
                                R.string.location_access_denied
                            } else {
                                R.string.location_access_disabled
                            },
                        ),
                    containerColor = MaterialTheme.colorScheme.red,
                    contentColor = MaterialTheme.colorScheme.onError,
                    bottomPadding = allowedBannerVerticalPadding,
                    actionLabel = stringResource(R.string.review_access),
                    onActionClick = {
                        if (locationServicesEnabled) {
                            // shouldShowRequestPermissionRationale returns false both before the
                            // first request and after the user chose not to be asked again. It
                            // therefore signals a lasting denial only once this session has
                            // already launched the request; at that point the dialog would not
                            // appear, so settings is opened instead.
                            val activity = context.findActivity()
                            val shouldOpenSettings =
                                fineLocationRequestedInSession &&
                                    activity != null &&
                                    !activity.shouldShowRequestPermissionRationale(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                    ) &&
                                    !hasLocationAccess

                            if (shouldOpenSettings) {
                                context.openAppSettings()
                            } else {
                                fineLocationRequestedInSession = true
                                fineAndCoarseLocationPermissionsLauncher.launch(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                    ),
                                )
                            }
                        } else {
                            // Location services are a system-wide switch that a permission request
                            // cannot change, so the app details page is the route offered.
                            context.openAppSettings()
                        }
                    },
                )
            }
        }

        // Only one of the background and motion banners appears, and background comes first.
        // Motion awareness is offered only once background access is held.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            hasLocationAccess &&
            locationServicesEnabled &&
            !hasBackgroundAccess &&
            showBackgroundBanners
        ) {
            AppActionBanner(
                title = stringResource(R.string.keep_current_location_up_to_date_inactive),
                subtitle = stringResource(R.string.background_location_widgets_notifications_description),
                painter = painterResource(R.drawable.ic_moved_location),
                iconContentDescription = stringResource(R.string.keep_current_location_up_to_date_inactive),
                modifier = bannerModifier,
                bottomPadding = allowedBannerVerticalPadding,
                actionLabel = stringResource(R.string.review_access),
                onActionClick = {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        backgroundLocationPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    } else {
                        context.openAppSettings()
                    }
                },
            )
        } else if (
            hasLocationAccess &&
            hasBackgroundAccess &&
            showBackgroundBanners &&
            !hasActivityRecognition &&
            !MotionActivityTransitionMonitor.isBannerDismissed(context)
        ) {
            val hasRequestedActivityPermission = MotionActivityTransitionMonitor.hasRequestedPermission(context)
            // Comparing to false makes a missing Activity (null) count as not requiring settings,
            // so the button then launches the request. Before the first request,
            // hasRequestedPermission keeps this false, even though the rationale is also false
            // then.
            val requiresSettingsOpen =
                hasRequestedActivityPermission &&
                    context.findActivity()
                        ?.shouldShowRequestPermissionRationale(
                            Manifest.permission.ACTIVITY_RECOGNITION,
                        ) == false

            AppActionBanner(
                title = stringResource(R.string.motion_aware_updates),
                subtitle = stringResource(R.string.motion_aware_updates_description),
                modifier = bannerModifier,
                icon = Icons.Default.DirectionsCar,
                iconContentDescription = stringResource(R.string.motion_aware_updates),
                bottomPadding = motionBannerVerticalPadding,
                stacked = isSettingsBanner,
                actionLabel = stringResource(if (requiresSettingsOpen) R.string.review_access else R.string.enable),
                onActionClick = {
                    if (requiresSettingsOpen) {
                        context.openAppSettings()
                    } else {
                        // Marked before launching, so that after a refusal the next composition
                        // can tell a refused request from one never made.
                        MotionActivityTransitionMonitor.markPermissionRequested(context)
                        motionActivityPermissionLauncher.launch(Manifest.permission.ACTIVITY_RECOGNITION)
                    }
                },
                secondaryActionLabel = stringResource(R.string.dont_allow),
                onSecondaryActionClick = {
                    MotionActivityTransitionMonitor.dismissBanner(context)
                    permissionResultCount++
                },
            )
        }
    }
}

/**
 * Any result other than PERMISSION_GRANTED counts as not granted.
 */
private fun Context.isGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * Unwraps ContextWrapper layers through baseContext until an Activity is found. It returns null
 * when the chain ends at a context that is neither, which turns off the rationale checks above.
 */
private fun Context.findActivity(): Activity? {
    var currentContext: Context? = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) {
            return currentContext
        }
        currentContext = currentContext.baseContext
    }
    return null
}

/**
 * The URI is built from this app's package name, so the system opens this app's details page. It
 * is started from the Context it is called on, which for the banners is the composition's
 * LocalContext.
 */
private fun Context.openAppSettings() {
    val intent =
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null),
        )
    startActivity(intent)
}

/**
 * Called after every permission refresh and on each resume. The periodic pull scheduler is
 * reconciled first, then the motion monitor, both with the same context.
 */
private fun Context.reconcileLocationBackgroundWork() {
    PeriodicPullScheduler.reconcile(this)
    MotionActivityTransitionMonitor.reconcile(this)
}
