/*
 * Renders a settings list with three parts: a drag-to-reorder list of picker groups, per-group
 * endpoint visibility toggles, and switcher visibility toggles for locations and weather sources.
 * Rows are drawn from state flows on the settings view model and the location controller, and each
 * toggle writes straight back through a settings setter. Reordering runs in two phases: active
 * drag state moves rows while the finger is down, then pending-drop state holds the rows at their
 * dropped positions until the collected picker configuration shows the new order.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.DividerDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import zenletia.zenletia.Settings.AppSettings
import dependencies.LocationController
import kotlin.math.roundToInt
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

internal val PickerOrderRowHeight = 56.dp

// Height of one ordering row including its divider.
private val PickerOrderItemHeight = PickerOrderRowHeight + DividerDefaults.Thickness

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AcceleratorsSettingsPane(
  settings: AppSettings = koinViewModel(),
  controller: LocationController = koinInject(),
) {
  val pickerConfiguration by settings.pickerConfiguration.collectAsStateWithLifecycle()
  val switcherConfiguration by settings.switcherConfiguration.collectAsStateWithLifecycle()
  val locationState by controller.locationManagementState.collectAsStateWithLifecycle()
  // Recomputed on every recomposition from the current location rows and switcher configuration.
  val switcherRenderState =
    settings.switcherRenderState(
      locationRows = locationState.allRows(),
      configuration = switcherConfiguration,
    )
  // Iteration order of the groups map is the rendered order, so a reorder only appears once the
  // settings flow emits a map with reordered keys.
  val displayedOrder: List<EndpointGroup> = pickerConfiguration.groups.keys.toList()
  // Active-drag state, set by onDragStart and reset by finishDrag.
  var draggingGroup by remember { mutableStateOf<EndpointGroup?>(null) }
  var draggingFromIndex by remember { mutableStateOf<Int?>(null) }
  var draggingToIndex by remember { mutableStateOf<Int?>(null) }
  var draggingOffset by remember { mutableFloatStateOf(0f) }
  // Pending-drop state, set on a drag that changes position and kept after finishDrag until the
  // LaunchedEffect below clears it.
  var pendingDropExpectedOrder by remember { mutableStateOf<List<EndpointGroup>?>(null) }
  var pendingDropGroup by remember { mutableStateOf<EndpointGroup?>(null) }
  var pendingDropFromIndex by remember { mutableStateOf<Int?>(null) }
  var pendingDropToIndex by remember { mutableStateOf<Int?>(null) }
  var pendingDropFinalOffset by remember { mutableFloatStateOf(0f) }
  var pendingReorderRequest by remember { mutableStateOf<Pair<Int, Int>?>(null) }

  fun finishDrag() {
    draggingGroup = null
    draggingFromIndex = null
    draggingToIndex = null
    draggingOffset = 0f
  }

  // Pixel size of one row slot. onDrag clamps the offset so the row stays within the list, then
  // rounds offset divided by this slot to get the target index; with 4 rows, fromIndex 1 and a 100
  // px slot, an offset of 140 gives target 2.
  val pickerOrderItemHeightPx = with(LocalDensity.current) { PickerOrderItemHeight.toPx() }
  val isActivelyDragging = draggingGroup != null
  // True only between the drop and the moment the settings emit the expected order; rows ignore
  // new drags meanwhile.
  val isSettlingDrop =
    !isActivelyDragging &&
      pendingDropExpectedOrder != null &&
      displayedOrder != pendingDropExpectedOrder
  // The four indicator values read active state while dragging, pending state while settling, and
  // nothing otherwise.
  val dragIndicatorGroup =
    when {
      isActivelyDragging -> draggingGroup
      isSettlingDrop -> pendingDropGroup
      else -> null
    }
  val dragIndicatorFromIndex =
    when {
      isActivelyDragging -> draggingFromIndex
      isSettlingDrop -> pendingDropFromIndex
      else -> null
    }
  val dragIndicatorToIndex =
    when {
      isActivelyDragging -> draggingToIndex
      isSettlingDrop -> pendingDropToIndex
      else -> null
    }
  val dragIndicatorOffset =
    when {
      isActivelyDragging -> draggingOffset
      isSettlingDrop -> pendingDropFinalOffset
      else -> 0f
    }
  LaunchedEffect(displayedOrder, pendingDropExpectedOrder) {
    val expectedOrder = pendingDropExpectedOrder ?: return@LaunchedEffect
    // Clear the pending drop once the rendered order matches it, or once the set of groups
    // no longer matches the expected one.
    if (displayedOrder == expectedOrder || displayedOrder.toSet() != expectedOrder.toSet()) {
      pendingDropExpectedOrder = null
      pendingDropGroup = null
      pendingDropFromIndex = null
      pendingDropToIndex = null
      pendingDropFinalOffset = 0f
    }
  }
  // Resetting the request to null afterwards lets an identical later move start this effect again,
  // since an equal key would not restart it.
  LaunchedEffect(pendingReorderRequest) {
    val (fromIndex, toIndex) = pendingReorderRequest ?: return@LaunchedEffect
    // Wait one frame before applying the reorder.
    withFrameNanos {}
    settings.reorderPickerGroup(fromIndex = fromIndex, toIndex = toIndex)
    pendingReorderRequest = null
  }

  LazyColumn(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.spacedBy(0.dp),
  ) {
    item(key = "picker_explanation") { AcceleratorPickerExplanation() }
    stickyHeader { AcceleratorSectionSubheading("Order") }
    // Keys use the group name, so rows keep their identity when the order changes.
    itemsIndexed(displayedOrder, key = { _, group -> "picker_order_${group.name}" }) { index, group ->
      AcceleratorPickerGroupOrderingRow(
        group = group,
        index = index,
        totalGroups = displayedOrder.size,
        isBeingDragged = dragIndicatorGroup == group,
        dragOffset =
          when {
            // The dragged row follows the drag offset directly.
            dragIndicatorGroup == group -> dragIndicatorOffset
            // Moving down, for example from 1 to 3, rows 2 and 3 shift up one slot to fill the
            // gap.
            dragIndicatorFromIndex != null
              && dragIndicatorToIndex != null
              && (index > dragIndicatorFromIndex)
              && (index <= dragIndicatorToIndex) -> -pickerOrderItemHeightPx
            // Moving up, for example from 3 to 1, rows 1 and 2 shift down one slot.
            dragIndicatorFromIndex != null
              && dragIndicatorToIndex != null
              && (index in dragIndicatorToIndex..< dragIndicatorFromIndex)
            -> pickerOrderItemHeightPx
            else -> 0f
          },
        isDragInteractionLocked = isSettlingDrop,
        onDragStart = {
          draggingGroup = group
          draggingFromIndex = index
          draggingToIndex = index
          draggingOffset = 0f
        },
        onDrag = { dragAmount ->
          val fromIndex = draggingFromIndex ?: return@AcceleratorPickerGroupOrderingRow
          val centeredOffset = dragAmount.y.coerceIn(
            -(fromIndex) * pickerOrderItemHeightPx,
            (displayedOrder.lastIndex - fromIndex) * pickerOrderItemHeightPx,
          )
          draggingOffset = centeredOffset
          draggingToIndex =
            (fromIndex + (draggingOffset / pickerOrderItemHeightPx).roundToInt())
              .coerceIn(0, displayedOrder.lastIndex)
        },
        onDragEnd = {
          if (isActivelyDragging) {
            // These are set in onDragStart together with draggingGroup.
            val fromIndex = draggingFromIndex!!
            val toIndex = draggingToIndex!!
            // Dropping on the starting index records no pending drop and only ends the drag.
            if (fromIndex != toIndex) {
              // Mirrors the remove-then-insert move the settings are asked to perform; [A, B, C,
              // D] moved from 1 to 3 gives [A, C, D, B].
              val expected = displayedOrder.toMutableList().also {
                val moved = it.removeAt(fromIndex)
                it.add(toIndex, moved)
              }
              pendingDropExpectedOrder = expected
              pendingDropGroup = draggingGroup
              pendingDropFromIndex = fromIndex
              pendingDropToIndex = toIndex
              // Moving 2 slots down gives 2 × slot height, so the dragged row stays where it was
              // released while the order settles.
              pendingDropFinalOffset = (toIndex - fromIndex) * pickerOrderItemHeightPx
              pendingReorderRequest = fromIndex to toIndex
            }
            // Once active state is cleared, isSettlingDrop becomes true because displayedOrder
            // still differs from the expected order.
            finishDrag()
          }
        },
      )
    }
    stickyHeader { AcceleratorSectionSubheading("Visibility") }
    // Iterates over every configured group. getValue throws if the catalog has no entry for a
    // group.
    pickerConfiguration.groups.forEach { (group, visibleEndpoints) ->
      item(key = "picker_visibility_group_${group.name}") {
        AcceleratorGroupHeading(group = group)
      }
      // Lists the group's full catalog; membership in the configured set decides each row's toggle
      // state.
      items(
        EndpointGroup.catalog.getValue(group),
        key = { endpoint -> "picker_visibility_${endpoint.name}" },
      ) { endpoint ->
        AcceleratorPickerEndpointVisibilityRow(
          endpoint = endpoint,
          isVisible = endpoint in visibleEndpoints,
          onVisibilityChange = { newValue ->
            settings.setEndpointVisible(endpoint, newValue)
          },
        )
      }
    }
    item(key = "switcher_explanation") { AcceleratorSwitcherExplanation() }
    stickyHeader { AcceleratorSectionSubheading("Locations") }
    // Location rows are keyed by row id; toggles write back by that id.
    items(
      switcherRenderState.locationOptions,
      key = { option -> "switcher_location_${option.row.id}" },
    ) { option ->
      AcceleratorSwitcherLocationRow(
        option = option,
        isVisible = option.isVisible,
        onVisibilityChange = { newValue ->
          settings.setLocationVisibleInSwitcher(option.row.id, newValue)
        },
      )
    }
    // Source rows are keyed by source name and toggle that source's switcher visibility.
    stickyHeader { AcceleratorSectionSubheading("Weather sources") }
    items(
      switcherRenderState.sourceOptions,
      key = { option -> "switcher_source_${option.source.name}" },
    ) { option ->
      AcceleratorSwitcherSourceRow(
        option = option,
        isVisible = option.isVisible,
        onVisibilityChange = { newValue ->
          settings.setSourceVisibleInSwitcher(option.source, newValue)
        },
      )
    }
  }
}
