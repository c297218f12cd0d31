/*
 * Two overloads draw the overlay for the controls: the picker row, the switcher rows for location
 * and source, or nothing. The private overload owns its state: it writes the overlay state and the
 * pending source straight into MutableState holders and remembers its switcher callbacks keyed on
 * the locator, scope and view model. The public overload takes plain values and reports every
 * change through onCloseOverlay, overlayOpener and onPendingSourceChange, so the caller owns the
 * state. In both, a chosen source first passes the Paywall check, and only then is a reconnect
 * launched in the given coroutine scope.
 */
package com.zenletia.zenletia.android.ui

import Settings.SwitcherRenderState
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.screens.location.LocationModalSheetStateHolder
import dependencies.AppViewModel
import dependencies.EndpointController
import dependencies.LocationController
import dependencies.TabController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import location.Location
import networking.sources.Source
import store.Paywall

/**
 * Renders the picker or switcher overlay content for the displayed [OverlayState];
 * nothing is shown when hidden.
 */
@Composable
private fun AnimatedContentScope.ControlsOverlayContent(
    displayedState: OverlayState,
    tabs: TabController,
    endpointController: EndpointController,
    pickerListState: LazyListState,
    locator: LocationController,
    switcherRenderState: SwitcherRenderState,
    selectedSource: Source,
    coroutineScope: CoroutineScope,
    app: AppViewModel,
    overlayState: MutableState<OverlayState>,
    pendingSource: MutableState<Source?>,
) {
    // The full-size Box anchors whichever row is shown to the bottom-start corner, so the rows sit
    // at the lower edge of the overlay.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart,
    ) {
        when (displayedState) {
            OverlayState.PICKER -> {
                // In this overload the picker's callback hides the overlay rather than opening the
                // switcher.
                PickerLazyRow(
                    tabs,
                    endpointController,
                    pickerListState,
                    { overlayState.value = OverlayState.HIDDEN },
                )
            }
            OverlayState.SWITCHER -> {
                SwitcherLazyRows(
                    locator,
                    switcherRenderState,
                    selectedSource,
                    {
                        // The location callback opens the location modal sheet instead of changing
                        // any overlay state.
                        LocationModalSheetStateHolder.show(true)
                    },
                    remember(locator) {
                        { location: Location, dismiss: Boolean ->
                            if (dismiss) {
                                // A dismiss only hides the overlay and leaves the current location
                                // as it is.
                                overlayState.value = OverlayState.HIDDEN
                            } else {
                                // Otherwise the location is selected and the overlay stays open,
                                // so several picks can follow.
                                locator.select(location)
                            }
                        }
                    },
                    remember(coroutineScope, app) {
                        { source: Source, dismiss: Boolean ->
                            if (dismiss) {
                                overlayState.value = OverlayState.HIDDEN
                            } else {
                                val feature = source.associatedFeature
                                // A source with no associated feature skips the paywall check and
                                // always goes through, so only feature-bound sources can be
                                // blocked.
                                if (feature != null && !Paywall.canAccess(feature)) {
                                    ModalSheetStateHolder.block(feature)
                                } else {
                                    // The pending source is set before the reconnect is launched,
                                    // so the UI can show the choice before the reconnect runs.
                                    pendingSource.value = source
                                    // Picking A and then B before A's reconnect returns leaves B
                                    // pending; A's coroutine then sees B and leaves it in place.
                                    coroutineScope.launch {
                                        app.reconnect(source = source)
                                        // Clear the pending source after reconnecting, unless
                                        // a newer selection has replaced it meanwhile.
                                        if (pendingSource.value === source) {
                                            pendingSource.value = null
                                        }
                                    }
                                }
                            }
                        }
                    },
                )
            }
            OverlayState.HIDDEN -> { /* transparent — nothing to show */ }
        }
    }
}

/**
 * Renders the picker or switcher for [overlayState]; nothing is shown when hidden. Tapping the
 * picker's default chip opens the switcher through [overlayOpener]; the switcher's selected chips
 * close the overlay. A source whose feature the tier doesn't unlock opens the paywall instead of
 * switching.
 */
@Composable
fun AnimatedContentScope.ControlsOverlayContent(
    overlayState: OverlayState,
    selectedSource: Source,
    locationController: LocationController,
    tabController: TabController,
    pickerListState: LazyListState,
    switcherRenderState: SwitcherRenderState,
    coroutineScope: CoroutineScope,
    overlayOpener: OverlayOpener,
    onCloseOverlay: () -> Unit,
    endpointController: EndpointController,
    appViewModel: AppViewModel,
    onPendingSourceChange: (Source?) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart,
    ) {
        // Unlike the private overload, the callbacks below are not remembered, so new lambdas are
        // built on each recomposition.
        when (overlayState) {
            OverlayState.PICKER -> {
                PickerLazyRow(
                    tabController,
                    endpointController,
                    pickerListState,
                    { overlayOpener.open(OverlayState.SWITCHER) },
                )
            }
            OverlayState.SWITCHER -> {
                SwitcherLazyRows(
                    locationController,
                    switcherRenderState,
                    selectedSource,
                    {
                        LocationModalSheetStateHolder.show(true)
                    },
                    { location: Location, dismiss: Boolean ->
                        if (dismiss) onCloseOverlay() else locationController.select(location)
                    },
                    { source: Source, dismiss: Boolean ->
                        val feature = source.associatedFeature
                        // The branches are tried in order, so a dismiss on a locked source closes
                        // the overlay and never opens the paywall sheet.
                        when {
                            dismiss -> onCloseOverlay()
                            feature != null && !Paywall.canAccess(feature) -> ModalSheetStateHolder.block(feature)
                            else -> {
                                // Shown at once; the overlay drops it when the forecast reports
                                // the same source.
                                onPendingSourceChange(source)
                                // The launched reconnect does not touch the pending source;
                                // clearing it is left to the caller that received
                                // onPendingSourceChange.
                                coroutineScope.launch { appViewModel.reconnect(source = source) }
                            }
                        }
                    },
                )
            }
            OverlayState.HIDDEN -> { /* transparent — nothing to show */ }
        }
    }
}
