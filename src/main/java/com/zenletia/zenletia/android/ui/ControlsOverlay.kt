/*
 * Builds the bottom controls overlay: a small pill toggle that opens and closes a panel, an
 * optional row of page dots for the current tab's sections, and an animated content area that
 * renders the picker or switcher through ControlsOverlayContent. One remembered OverlayState, with
 * its HIDDEN, PICKER and SWITCHER values, drives the whole layout. Taps and vertical drags on the
 * toggle change it, the content area sets it through an OverlayOpener or the close callback, and
 * each change is reported to the caller through onStateChange. The selected source is shown
 * optimistically through a pending value that is cleared once the forecast flow reports that same
 * source. shouldShowControlsOverlay decides separately whether the overlay applies to the current
 * tab and screen.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.PagerDotIndicator
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much
import dependencies.AppViewModel
import dependencies.EndpointController
import dependencies.LocationController
import dependencies.SubscriptionManager
import dependencies.TabController
import kotlinx.coroutines.delay
import navigation.Screen
import navigation.Tab
import networking.NetworkHandler
import networking.sources.Source
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import varStrings.getTitle

/**
 * Bottom area for section paging, source selection, and source switching.
 */
@Composable
fun ControlsOverlay(
    endpointController: EndpointController = koinViewModel(),
    locator: LocationController = koinInject(),
    tabs: TabController = koinViewModel(),
    app: AppViewModel = koinInject(),
    networkHandler: NetworkHandler = koinViewModel(),
    appSettings: AppSettings = koinViewModel(),
    sectionPagerState: PagerState? = null,
    onStateChange: (OverlayState) -> Unit = {}
) {
    // The single source of truth for the open mode. Both toggles' tap and drag handlers, the
    // OverlayOpener and onCloseOverlay write here, and the rendered content, the dot indicator and
    // the reported state are all derived from it.
    var overlayState by remember { mutableStateOf(OverlayState.HIDDEN) }
    // Gates the toggle's spring entrance. It stays false until the app reports initialised and the
    // entrance delay has passed, and it drops back to false if initialisation is reset.
    var isEntranceReady by remember { mutableStateOf(false) }
    // Holds the source the user just chose but the forecast has not yet reported. While it is set,
    // it overrides the forecast's source, so the choice shows as selected right away.
    var pendingSource by remember { mutableStateOf<Source?>(null) }
    // Remembered here, outside the animated content, so the picker's scroll position outlives mode
    // transitions, during which AnimatedContent disposes outgoing children and creates new ones.
    val pickerListState = rememberLazyListState()
    // Handed down to the content, so coroutines it launches are cancelled when this overlay leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()

    // Every flow below is collected with lifecycle awareness. Collection pauses while the
    // lifecycle is below STARTED, and recomposition follows the latest emitted value.
    val forecastWithLoadingInformation by networkHandler.forecastFlow.collectAsStateWithLifecycle()
    val initialisedValue by app.initialised.collectAsStateWithLifecycle()
    val selectedTab by tabs._selected.collectAsStateWithLifecycle()
    val numSections by tabs._numSections.collectAsStateWithLifecycle()
    val sectionNavigationStyle by appSettings.sectionNavigationStyle.collectAsStateWithLifecycle()
    val switcherConfiguration by appSettings.switcherConfiguration.collectAsStateWithLifecycle()
    val locations by locator.locationManagementState.collectAsStateWithLifecycle()
    // Switcher rows and their render state are recomputed on each recomposition rather than
    // remembered, so they reflect the latest locations and switcher configuration.
    val switcherRows = locations.allRows()
    val switcherRenderState = appSettings.switcherRenderState(switcherRows, switcherConfiguration)
    val isTwoPaneActive by tabs.coordinator.screen.isTwoPaneActive.collectAsStateWithLifecycle()
    val isBackToTopVisible by app.isBackToTopVisible.collectAsStateWithLifecycle()
    // On the home tab, while the back-to-top control is visible, the toggle and content area fade
    // out. The dot indicator has its own visibility test and is not affected by this flag.
    val returnToTop = selectedTab == Tab.HOME && isBackToTopVisible
    val areControlsVisible = !returnToTop

    // Restarts whenever initialised changes. It first hides the toggle, then, only when
    // initialised is true, waits 200 ms before letting the toggle animate in. If initialised flips
    // during the wait, the coroutine is cancelled and the sequence starts again.
    LaunchedEffect(initialisedValue) {
        isEntranceReady = false
        if (initialisedValue) {
            delay(ControlsOverlayEntranceDelayMillis)
            isEntranceReady = true
        }
    }
    // Clears the pending choice once the forecast reports that same source. If the forecast
    // settles on a different source, the pending value stays set and keeps overriding it.
    LaunchedEffect(forecastWithLoadingInformation.source) {
        if (pendingSource == forecastWithLoadingInformation.source)
            pendingSource = null
    }
    // The switcher is not offered in two-pane layouts, so entering two-pane while it is open falls
    // back to HIDDEN. An open PICKER is left as it is.
    LaunchedEffect(isTwoPaneActive) {
        if (isTwoPaneActive && overlayState == OverlayState.SWITCHER)
            overlayState = OverlayState.HIDDEN
    }

    // A pending choice wins over the loaded one. For example, if source A is loaded and the user
    // taps B, B shows as selected until the forecast reports B and the effect above clears it.
    val selectedSource = pendingSource ?: forecastWithLoadingInformation.source

    // Dots appear only when all four hold: the DOTS navigation style, a pager to follow, at least
    // one section, and a closed panel. Opening the picker or switcher therefore hides them.
    val showDotIndicator = sectionNavigationStyle == AppSettings.SectionNavigationStyle.DOTS &&
        sectionPagerState != null &&
        numSections > 0 &&
        overlayState == OverlayState.HIDDEN

    // Clamps the pager page into 0..numSections-1 so the title lookup and the spoken position stay
    // in range. With 0 sections the upper bound is coerced to 0, and with no pager the index is 0.
    // For example, page 5 with 3 sections gives index 2.
    val currentSectionIndex = sectionPagerState
        ?.currentPage
        ?.coerceIn(0, (numSections - 1).coerceAtLeast(0))
        ?: 0
    // Home and You have named sections. getOrNull yields null for an out-of-range index or for
    // missing custom sections, and the tab label below is then used instead. Map and Settings
    // always use the tab label.
    val currentSectionTitle = when (selectedTab) {
        Tab.HOME -> Tab.HOME.sections.getOrNull(currentSectionIndex)?.getTitle()
        Tab.MAP -> null
        Tab.SETTINGS -> null
        Tab.YOU -> tabs.coordinator.customSections?.getOrNull(currentSectionIndex)?.title
    }
    val currentSectionLabel = currentSectionTitle ?: selectedTab.label
    // Spoken description for the dots, formatted with the label, a 1-based position and the total.
    // For example, page index 0 of 4 sections reads as position 1 of 4.
    val sectionIndicatorDescription = stringResource(
        R.string.section_page_indicator_description,
        currentSectionLabel,
        currentSectionIndex + 1,
        numSections
    )

    // While the controls are faded out for back-to-top, this reports HIDDEN even if a mode is
    // still open internally, so the caller sees the panel as closed while it is invisible. It runs
    // again each time either key changes.
    LaunchedEffect(overlayState, areControlsVisible) {
        onStateChange(if (areControlsVisible) overlayState else OverlayState.HIDDEN)
    }

    // Fixed-height container. The toggle sits at its bottom end, and the content area fills the
    // height above the toggle row.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(ControlsOverlayHeight)
    ) {
        // The dots sit outside the controls' AnimatedVisibility, so they follow showDotIndicator
        // alone and stay visible while back-to-top hides the toggle.
        AnimatedVisibility(
            visible = showDotIndicator,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(ControlsOverlayToggleHeight),
            enter = fadeIn(tween(180)),
            exit = fadeOut(tween(140))
        ) {
            // The same inset is applied on both sides. It is one toggle width in two-pane layouts
            // and two widths otherwise, plus Bit.dp. Outside two-pane with the 44 dp toggle, that
            // is 88 dp plus Bit.dp on each side.
            val paddingValue = ControlsOverlayToggleWidth * (if (isTwoPaneActive) 1 else 2) + Bit.dp
            // The explicit null check is needed because showDotIndicator gives no smart cast, and
            // this check lets sectionPagerState be passed as a non-null PagerState.
            if (sectionPagerState != null) {
                PagerDotIndicator(
                    pagerState = sectionPagerState,
                    pageCount = numSections,
                    accessibilityDescription = sectionIndicatorDescription,
                    selectedColor = MaterialTheme.colorScheme.onSurface,
                    unselectedColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.35f),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = paddingValue, end = paddingValue, bottom = Much.dp)
                )
            }
        }

        // The toggle and the content area fade out together while the home tab's back-to-top
        // control is showing.
        AnimatedVisibility(
            visible = areControlsVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(tween(180)),
            exit = fadeOut(tween(140))
        ) {
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                val onSurface = MaterialTheme.colorScheme.onSurface
                val outlineVariant = MaterialTheme.colorScheme.outlineVariant
                // isPressed comes from interactionSource and flattens the shadows of both toggle
                // surfaces. That source is wired only to the closed-state toggle's clickable; the
                // open-state toggle uses otherInteractionSource, so pressing it leaves the shadow
                // unchanged.
                val interactionSource = remember { MutableInteractionSource() }
                val otherInteractionSource = remember { MutableInteractionSource() }
                val isPressed by interactionSource.collectIsPressedAsState()

                // Toggle entrance: once isEntranceReady turns true, the toggle fades in and
                // springs up from 0.82 scale with a bouncy damping ratio of 0.5.
                AnimatedVisibility(
                    visible = isEntranceReady,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .height(ControlsOverlayToggleHeight)
                        .padding(end = Bit.dp, bottom = Much.dp),
                    enter = fadeIn() + scaleIn(
                        initialScale = ControlsOverlayEntranceInitialScale,
                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f)
                    ),
                    exit = fadeOut(tween(140))
                ) {
                    // Haptics are read once here and reused by every handler below. Two-pane
                    // layouts get GestureEnd feedback, and single-pane layouts get KeyboardTap.
                    val haptics = LocalHapticFeedback.current
                    // A 999 dp corner radius is far beyond half the toggle's size, so the shape
                    // renders as a fully rounded pill.
                    val toggleShape = RoundedCornerShape(999.dp)

                    // The two toggle surfaces below are stacked in this box and scale through zero
                    // as they swap. The open-state surface shows while a mode is open, and the
                    // closed-state surface shows while HIDDEN.
                    Box(contentAlignment = Alignment.BottomCenter, modifier = Modifier.height(ControlsOverlayToggleHeight)) {
                        // Open-state toggle: it is visible in any non-HIDDEN mode, shows a down
                        // arrow, and closes the panel.
                        AnimatedVisibility(
                            visible = overlayState != OverlayState.HIDDEN,
                            enter = fadeIn(tween(ControlsOverlayEnterFadeDurationMillis)) +
                                scaleIn(initialScale = 0f, animationSpec = tween(ControlsOverlayModeSlideDurationMillis)),
                            exit = fadeOut(tween(ControlsOverlayExitFadeDurationMillis)) +
                                scaleOut(targetScale = 0f, animationSpec = tween(ControlsOverlayModeSlideDurationMillis))
                        ) {
                            Surface(
                                shape = toggleShape,
                                color = MaterialTheme.colorScheme.surface,
                                contentColor = onSurface,
                                tonalElevation = Much.dp,
                                shadowElevation = if(isPressed) 0.dp else 4.dp,
                                modifier = Modifier
                                    .width(ControlsOverlayToggleWidth)
                                    .height(ControlsOverlayToggleHeight)
                                    .semantics(mergeDescendants = true) {
                                        stateDescription = (if(overlayState == OverlayState.HIDDEN) "Closed" else "Dismiss")
                                    }
                                    .clickable(indication = null,
                                        interactionSource = otherInteractionSource) {
                                        haptics.performHapticFeedback(
                                            if(isTwoPaneActive)
                                                HapticFeedbackType.GestureEnd
                                            else
                                                HapticFeedbackType.KeyboardTap
                                        )
                                        // A tap toggles the mode: from HIDDEN it opens PICKER, and
                                        // from any open mode it returns to HIDDEN. Because this
                                        // surface shows only while a mode is open, a tap here
                                        // closes the panel once the swap has settled.
                                        overlayState =
                                            if (overlayState == OverlayState.HIDDEN)
                                                OverlayState.PICKER
                                            else
                                                OverlayState.HIDDEN
                                    }
                                    .pointerInput(Unit) {
                                        // A vertical drag that ends or is cancelled toggles the
                                        // mode just like a tap, whatever its direction or
                                        // distance. Drag deltas are consumed, so other gesture
                                        // handlers see them as already handled.
                                        detectVerticalDragGestures(
                                            onDragEnd = {
                                                haptics.performHapticFeedback(
                                                    if(isTwoPaneActive)
                                                        HapticFeedbackType.GestureEnd
                                                    else
                                                        HapticFeedbackType.KeyboardTap
                                                )
                                                overlayState =
                                                    if (overlayState == OverlayState.HIDDEN)
                                                        OverlayState.PICKER
                                                    else
                                                        OverlayState.HIDDEN
                                            },
                                            onDragCancel = {
                                                haptics.performHapticFeedback(
                                                    if(isTwoPaneActive)
                                                        HapticFeedbackType.GestureEnd
                                                    else
                                                        HapticFeedbackType.KeyboardTap
                                                )
                                                overlayState =
                                                    if (overlayState == OverlayState.HIDDEN)
                                                        OverlayState.PICKER
                                                    else
                                                        OverlayState.HIDDEN
                                            },
                                            onVerticalDrag = { change, _ ->
                                                change.consume()
                                            }
                                        )
                                    }
                            ) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // The icon is decorative. The surface's merged semantics carry
                                    // the spoken state, and the arrow only flips with the mode.
                                    Icon(
                                        painter = painterResource(
                                            if(overlayState == OverlayState.HIDDEN)
                                                R.drawable.keyboard_arrow_up_24px
                                                else R.drawable.keyboard_arrow_down_24px
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier.size(Much.dp * 0.9f)
                                    )
                                }
                            }
                        }

                        // Closed-state toggle: it is visible only while HIDDEN, shows an up arrow,
                        // and opens the picker.
                        AnimatedVisibility(
                            visible = overlayState == OverlayState.HIDDEN,
                            enter = fadeIn(tween(ControlsOverlayEnterFadeDurationMillis)) +
                                scaleIn(initialScale = 0f, animationSpec = tween(ControlsOverlayModeSlideDurationMillis)),
                            exit = fadeOut(tween(ControlsOverlayExitFadeDurationMillis)) +
                                scaleOut(targetScale = 0f, animationSpec = tween(ControlsOverlayModeSlideDurationMillis))
                        ) {
                            Surface(
                                shape = toggleShape,
                                color = MaterialTheme.colorScheme.surface,
                                contentColor = onSurface,
                                tonalElevation = Much.dp,
                                modifier = Modifier
                                    .semantics(mergeDescendants = true) {
                                        stateDescription = (if(overlayState == OverlayState.HIDDEN) "Closed" else "Open")
                                    }
                                    .pointerInput(Unit) {
                                        // Unlike the open-state toggle, a finished or cancelled
                                        // drag here always sets PICKER instead of toggling.
                                        detectVerticalDragGestures(
                                            onDragEnd = {
                                                haptics.performHapticFeedback(
                                                    if(isTwoPaneActive)
                                                        HapticFeedbackType.GestureEnd
                                                    else
                                                        HapticFeedbackType.KeyboardTap
                                                )
                                                overlayState = OverlayState.PICKER
                                            },
                                            onDragCancel = {
                                                haptics.performHapticFeedback(
                                                    if(isTwoPaneActive)
                                                        HapticFeedbackType.GestureEnd
                                                    else
                                                        HapticFeedbackType.KeyboardTap
                                                )
                                                overlayState = OverlayState.PICKER
                                            },
                                            onVerticalDrag = { change, _ ->
                                                change.consume()
                                            }
                                        )
                                    }
                                    .focusProperties{ canFocus = (overlayState == OverlayState.HIDDEN) }
                                    .clickable(
                                        interactionSource = interactionSource,
                                        indication = null,
                                        enabled = (overlayState == OverlayState.HIDDEN)
                                    ) {
                                        // The clickable and focus are both enabled only while
                                        // HIDDEN. Once a mode opens, this surface can no longer be
                                        // tapped or focused during its exit animation.
                                        haptics.performHapticFeedback(
                                            if(isTwoPaneActive)
                                                HapticFeedbackType.GestureEnd
                                            else
                                                HapticFeedbackType.KeyboardTap
                                        )
                                        overlayState = OverlayState.PICKER
                                    }
                                    .width(ControlsOverlayToggleWidth)
                                    .height(ControlsOverlayToggleHeight)
                                    .graphicsLayer {
                                        // Clips the layer to the pill and tints its ambient and
                                        // spot shadows with outlineVariant. renderEffect is set to
                                        // null, so no effect is applied to the layer.
                                        shape = toggleShape
                                        clip = true
                                        this.ambientShadowColor = outlineVariant
                                        this.spotShadowColor = outlineVariant
                                        this.renderEffect = null
                                    },
                                shadowElevation = if(isPressed) 0.dp else 4.dp
                            ) {
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Icon(
                                        painter = painterResource(R.drawable.keyboard_arrow_up_24px),
                                        contentDescription = null,
                                        modifier = Modifier.size(Much.dp * 0.9f)
                                    )
                                }
                            }
                        }
                    }
                }

                // The content area fills the height above the toggle row: 240 dp minus 48 dp
                // leaves 192 dp.
                Box(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(ControlsOverlayHeight - ControlsOverlayToggleHeight)
                ) {
                    val layoutDirection = LocalLayoutDirection.current
                    // Slide-direction multiplier: +1 for left-to-right and -1 for right-to-left.
                    // Moving from picker to switcher therefore always enters from the end edge.
                    val rtlSign = if (layoutDirection == LayoutDirection.Ltr) 1 else -1
                    // In two-pane layouts, SWITCHER is rendered as HIDDEN, so the switcher is not
                    // drawn during the gap before the isTwoPaneActive effect resets overlayState.
                    val renderedState = if (isTwoPaneActive && overlayState == OverlayState.SWITCHER) {
                        OverlayState.HIDDEN
                    } else {
                        overlayState
                    }

                    AnimatedContent(
                        targetState = renderedState,
                        modifier = Modifier.fillMaxSize(),
                        transitionSpec = {
                            when {
                                // Opening from HIDDEN: the new content fades in and springs from
                                // 0.94 scale, while the outgoing empty state leaves with no
                                // animation.
                                initialState == OverlayState.HIDDEN && targetState != OverlayState.HIDDEN -> {
                                    fadeIn(tween(180)) + scaleIn(
                                        initialScale = ControlsOverlayContentInitialScale,
                                        animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f)
                                    ) togetherWith ExitTransition.None
                                }

                                // Picker to switcher: the new content slides in from the end edge
                                // over 240 ms, while the picker fades out and slides toward the
                                // start edge.
                                initialState == OverlayState.PICKER && targetState == OverlayState.SWITCHER -> {
                                    fadeIn(tween(180)) + slideInHorizontally(
                                        initialOffsetX = { width -> rtlSign * width },
                                        animationSpec = tween(240)
                                    ) togetherWith (fadeOut(tween(140)) + slideOutHorizontally(
                                        targetOffsetX = { width -> -rtlSign * width },
                                        animationSpec = tween(240)
                                    ))
                                }

                                // Switcher to picker mirrors the previous case: the picker enters
                                // from the start edge, and the switcher leaves toward the end
                                // edge.
                                initialState == OverlayState.SWITCHER && targetState == OverlayState.PICKER -> {
                                    fadeIn(tween(180)) + slideInHorizontally(
                                        initialOffsetX = { width -> -rtlSign * width },
                                        animationSpec = tween(240)
                                    ) togetherWith (fadeOut(tween(140)) + slideOutHorizontally(
                                        targetOffsetX = { width -> rtlSign * width },
                                        animationSpec = tween(240)
                                    ))
                                }

                                else -> {
                                    // All remaining changes, including closing to HIDDEN, fade the
                                    // old content out over 140 ms with no entering animation.
                                    EnterTransition.None togetherWith fadeOut(tween(140))
                                }
                            }
                        },
                        label = "Controls overlay content"
                    ) { state ->
                        val overlayOpener = remember {
                            // Remembered per AnimatedContent child, so each mode's content gets a
                            // stable opener that writes straight to overlayState. The open
                            // method's state parameter is the target mode and shadows the lambda's
                            // state.
                            object : OverlayOpener {
                                override fun open(state: OverlayState) {
                                    overlayState = state
                                }
                            }
                        }

                        // The content receives the animated state, not overlayState, so the
                        // outgoing and incoming children each keep rendering their own mode during
                        // a transition. Source picks flow back through onPendingSourceChange and
                        // drive the optimistic selection.
                        ControlsOverlayContent(
                            overlayState = state,
                            selectedSource = selectedSource,
                            locationController = locator,
                            tabController = tabs,
                            pickerListState = pickerListState,
                            switcherRenderState = switcherRenderState,
                            coroutineScope = coroutineScope,
                            overlayOpener = overlayOpener,
                            onCloseOverlay = { overlayState = OverlayState.HIDDEN },
                            endpointController = endpointController,
                            appViewModel = app,
                            onPendingSourceChange = { pendingSource = it }
                        )
                    }
                }

            }
        }
    }
}

/**
 * Returns true only on the DEFAULT screen: always on the home tab, and on the You tab only when
 * there is at least one subscription or calendar timeblock. It is composable because the You
 * branch collects the timeblocks flow. That collection happens only while the tab is YOU, so the
 * collected state enters and leaves composition as the tab changes.
 */
@Composable
fun shouldShowControlsOverlay(currentTab: Tab, currentScreen: Screen): Boolean {
    if (currentScreen != Screen.DEFAULT) return false
    if (currentTab == Tab.HOME) {
        return true
    }
    if (currentTab == Tab.YOU) {
        val manager = SubscriptionManager.shared()
        val timeblocks by manager.calendar.timeblocks.collectAsStateWithLifecycle()
        return manager.subscriptions.isNotEmpty() || timeblocks.isNotEmpty()
    }
    return false
}

/**
 * Toggle dimensions. The width also sets the dot indicator's side insets, and the height sets the
 * toggle row under the content area.
 */
private val ControlsOverlayToggleWidth = 44.dp
internal val ControlsOverlayToggleHeight = 48.dp

/**
 * Total overlay height. It is internal, so other code in the module can read it, and the content
 * area gets this value minus the toggle height.
 */
internal val ControlsOverlayHeight = 240.dp
/**
 * Timings in milliseconds: a 200 ms entrance wait, 180 ms fade-ins, 140 ms fade-outs, and 240 ms
 * for the scale and slide between modes.
 */
private const val ControlsOverlayEntranceDelayMillis = 200L
private const val ControlsOverlayEnterFadeDurationMillis = 180
private const val ControlsOverlayExitFadeDurationMillis = 140
private const val ControlsOverlayModeSlideDurationMillis = 240
/**
 * Starting scales: opening content grows from 94 percent, and the toggle's first entrance grows
 * from 82 percent.
 */
private const val ControlsOverlayContentInitialScale = 0.94f
private const val ControlsOverlayEntranceInitialScale = 0.82f
