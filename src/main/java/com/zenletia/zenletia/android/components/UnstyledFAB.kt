package com.zenletia.zenletia.android.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import com.zenletia.zenletia.android.libs.More
import com.zenletia.zenletia.android.libs.Tiny
import varStrings.upperFirst

/**
 * UnstyledFAB is a custom Floating Action Button component that can expand to show multiple action items.
 *
 * @param modifier Modifier to customize the layout of the FAB column.
 * @param items List of FabActionItem, each representing a button when expanded.
 * @param expanded Boolean controlling whether the FAB is expanded or collapsed.
 * @param onExpandedChange Callback when the expanded state changes (e.g., when user taps the scrim or trigger).
 * @param showScrim If true, shows a semi-transparent full-screen background (scrim) when expanded.
 * @param trigger The main FAB composable, customizable via content block.
 */
@Composable
fun UnstyledFAB(
    modifier: Modifier = Modifier,
    items: List<FabActionItem>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    showScrim: Boolean = true,
    trigger: @Composable (onClick: () -> Unit) -> Unit
) {
    // Vertical slide distance in pixels (56dp) for the item animations
    val slideOffset = with(LocalDensity.current) {
        // Slide offsets are pixel Ints, so 56dp is converted with the current density and
        // truncated; at density 2.625 that is 147 px.
        56.dp.toPx().toInt()
    }

    // Semi-transparent scrim (clickable background) shown when FAB is expanded
    if (showScrim && expanded) {
        // This is emitted before the column, so a stacking parent draws it beneath the items and
        // trigger. Taps on those still reach them, while taps anywhere else collapse the menu with
        // no ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f)) // Slightly dim the screen
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onExpandedChange(false) } // Tap scrim to collapse
                )
        )
    }

    // Main FAB container: vertical column aligned to end (i.e., right side)
    Column(
        modifier = modifier
            .wrapContentSize()
            .padding(16.dp), // Padding from screen edge
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.End // Align items to right side
    ) {
        // Animation for expanding items
        val enter = fadeIn(tween(150, delayMillis = 50)) +
                slideInVertically(tween(200, delayMillis = 50)) { slideOffset } +
                slideInHorizontally(tween(200, delayMillis = 50)) { 0 } +
                scaleIn(tween(300, delayMillis = 50), initialScale = 0.5f, transformOrigin = TransformOrigin(1f, 1f))

        // Animation for collapsing items
        val exit = fadeOut(tween(150)) +
                slideOutVertically(tween(300)) { slideOffset } +
                slideOutHorizontally(tween(300)) { 0 } +
                scaleOut(tween(300), 0.1f, transformOrigin = TransformOrigin(1f, 1f))

        // Expandable list of action items
        AnimatedVisibility(
            visible = expanded,
            enter = enter,
            exit = exit
        ) {
            // AnimatedVisibility hands the outer column a single child, so the outer spacedBy only
            // separates this block from the trigger. The 12dp gap between items has to be repeated
            // here.
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Items are laid out top to bottom in list order, so the last item sits nearest
                // the trigger. An empty list still animates, but shows nothing.
                items.forEach { item ->
                    // Invisible divider before a new group of items
                    if (item.isStartOfNewGroup) {
                        // Alpha 0 hides the line but keeps its layout space. A new group therefore
                        // gets two 12dp gaps plus the divider's thickness instead of one gap.
                        HorizontalDivider(
                            modifier = Modifier.alpha(0f)
                        )
                    }

                    // Labelled button in a row
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(More.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The Text sets its own color, so the black content color here does not
                        // reach the label. Selection swaps both the background and the label to
                        // the accent pair.
                        Surface(
                            shape = MaterialTheme.shapes.small,
                            color = if (item.isSelected) getAccent(MaterialTheme.colorScheme) else MaterialTheme.colorScheme.surfaceContainerLowest,
                            contentColor = Color.Black,
                            tonalElevation = 2.dp,
                            shadowElevation = 2.dp
                        ) {
                            // The fixed 32dp height with no vertical padding keeps the button
                            // shorter than its default minimum height.
                            TextButton(
                                onClick = item.onClick,
                                contentPadding = PaddingValues(start = 8.dp, end = 8.dp, top = 0.dp, bottom = 0.dp),
                                modifier = Modifier.height(32.dp)
                            ) {
                                // Label text (with padding)
                                Text(
                                    text = item.label.upperFirst(),
                                    modifier = Modifier.padding(Tiny.dp),
                                    color = if (item.isSelected) getOnAccent(MaterialTheme.colorScheme) else MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.labelLarge
                                )
                            }
                        }
                    }
                }
            }
        }

        // Trigger FAB (collapsed state or main button)
        trigger { onExpandedChange(!expanded) }
    }
}
