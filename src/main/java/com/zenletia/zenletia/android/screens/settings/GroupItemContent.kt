/*
 * Draws one row of a reorderable list of endpoint groups and connects that row's drag handle to
 * the reorder gesture. The plain fields are read once each time the row is drawn and decide where
 * it sits on screen. The row being dragged follows the drag offset. The rows between the drag
 * source and the drag target slide by one row height, with a spring animation during a drag and
 * with no animation while a drop waits to commit. The mutable states are only handed to the drag
 * handle's gesture detector, which reads and writes them.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.ReorderDragHandle
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.models.icon

import varStrings.groupDisplayName
import varStrings.upperFirst

import kotlin.math.roundToInt

/** The per-row body: reorder offset shift, icon, name and drag handle. */
class GroupItemContent(
    val items: List<EndpointGroup>,
    val activeDragFromIndex: Int?,
    val activeDragToIndex: Int?,
    val activeDraggedGroup: EndpointGroup?,
    val itemHeightPx: Float,
    val isDragging: Boolean,
    val isAwaitingDropCommit: Boolean,
    val activeDragOffset: Float,
    val renderedGroupOrder: List<EndpointGroup>,
    val pendingReorderRequest: MutableState<PendingReorderRequest?>,
    val pendingDropExpectedOrder: MutableState<List<EndpointGroup>?>,
    val pendingDropGroup: MutableState<EndpointGroup?>,
    val pendingDropFromIndex: MutableState<Int?>,
    val pendingDropToIndex: MutableState<Int?>,
    val pendingDropFinalOffset: MutableFloatState,
    val draggedGroup: MutableState<EndpointGroup?>,
    val dragFromIndex: MutableState<Int?>,
    val dragTargetIndex: MutableState<Int?>,
    val dragOffset: MutableFloatState,
) {

    /**
     * Draws the row at index; the index must be valid for items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        val draggedIndex = activeDragFromIndex
        val targetIndex = activeDragToIndex
        val heightPx = itemHeightPx
        val isPickerDragging = isDragging
        val isDropAnimating = isAwaitingDropCommit
        val activeDragOffsetValue = activeDragOffset
        // The comparison uses the group's equality, so a group equal to the dragged one counts as
        // the dragged row and gets no neighbour shift.
        val isActive = activeDraggedGroup == group
        // Rows between the drag source and target shift by one row height to make room.
        val naturalOffset = if (draggedIndex != null && targetIndex != null && !isActive) {
            when {
                // Dragging down, for example from 1 to 3 with heightPx 56.4, moves rows 2 and 3 up
                // by 56 px to fill the gap the dragged row left.
                targetIndex > draggedIndex && index in (draggedIndex + 1)..targetIndex -> -heightPx.roundToInt()
                // Dragging up, for example from 3 to 1, moves rows 1 and 2 down by one row height,
                // while row 3 follows the finger.
                targetIndex < draggedIndex && index in targetIndex until draggedIndex -> heightPx.roundToInt()
                else -> 0
            }
        } else {
            // With no source or target index, or for the dragged row itself, there is nothing to
            // shift.
            0
        }
        // Animating the shift only during a live drag lets neighbouring rows glide as the target
        // index changes.
        val shift = if (isPickerDragging) {
            animateIntOffsetAsState(
                targetValue = IntOffset(0, naturalOffset),
                animationSpec = spring(),
                label = "pickerGroupReorderShift",
            ).value
        } else if (isDropAnimating) {
            // While a drop waits to commit, rows stay at their shifted positions without
            // animating.
            IntOffset(0, naturalOffset)
        } else {
            // With no drag and no pending drop, every row sits at its laid-out position.
            IntOffset.Zero
        }
        val dragLabel = stringResource(R.string.reorder_endpoint_group, group.groupDisplayName)
        // The zIndex draws the dragged row above its neighbours as it moves over them.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .zIndex(if (isActive) 1f else 0f)
                .offset {
                    // The dragged row follows the finger; the others take their shift.
                    if (isActive) IntOffset(0, activeDragOffsetValue.roundToInt()) else shift
                },
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PickerOrderRowHeight)
                    .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                    .padding(horizontal = Alot.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, because the text next to it already names the group.
                Icon(
                    imageVector = group.icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                )
                Text(
                    text = group.groupDisplayName.upperFirst(),
                    modifier = Modifier.padding(start = Some.dp),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
                // The weighted spacer pushes the drag handle to the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                // The pointerInput keys restart the gesture detector whenever the group or the
                // rendered order changes, so a drag always starts from the current order.
                ReorderDragHandle(
                    accessibilityLabel = dragLabel,
                    modifier = Modifier.pointerInput(group, renderedGroupOrder) {
                        // The detector gets every drag and drop state plus the row height, so it
                        // can turn finger movement into source and target indices and offsets.
                        detectGroupReorderDragGesture(
                            group = group,
                            renderedOrder = renderedGroupOrder,
                            pendingRequest = pendingReorderRequest,
                            pendingDropExpectedOrder = pendingDropExpectedOrder,
                            pendingDropGroup = pendingDropGroup,
                            pendingDropFromIndex = pendingDropFromIndex,
                            pendingDropToIndex = pendingDropToIndex,
                            pendingDropFinalOffset = pendingDropFinalOffset,
                            draggedGroup = draggedGroup,
                            dragFromIndex = dragFromIndex,
                            dragTargetIndex = dragTargetIndex,
                            dragOffset = dragOffset,
                            rowHeightPx = heightPx,
                        )
                    },
                )
            }
            // The divider sits inside the offset column, so it moves together with its row.
            HDivider()
        }
    }
}
