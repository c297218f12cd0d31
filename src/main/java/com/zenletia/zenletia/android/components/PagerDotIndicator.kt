package com.zenletia.zenletia.android.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

private val PagerIndicatorDotDiameter = 6.dp
private val PagerIndicatorDotSpacing = 6.dp

/**
 * Drawn dot indicator for a pager. Paints one dot per page in [unselectedColor], then a dot in
 * [selectedColor] whose position follows `pagerState.currentPage` plus
 * `pagerState.currentPageOffsetFraction`. When the dots don't fit, the row is shifted to keep
 * the selected dot centered, clamped to the edges.
 */
@Composable
fun PagerDotIndicator(
    pagerState: PagerState,
    pageCount: Int,
    accessibilityDescription: String,
    selectedColor: Color,
    unselectedColor: Color,
    modifier: Modifier = Modifier
) {
    val layoutDirection = LocalLayoutDirection.current
    val pageCount = pageCount.coerceAtLeast(0)
    // Clamped so the selected dot never leaves the row. With no pages that range would be empty,
    // so 0f is used instead.
    val selectedPage =
        if (pageCount == 0) 0f else (pagerState.currentPage + pagerState.currentPageOffsetFraction)
            .coerceIn(0f, (pageCount - 1).toFloat())
    Canvas(
        modifier = modifier.semantics { contentDescription = accessibilityDescription }
    ) {
        // Nothing to draw. Returning here also keeps lastIndex from being -1 below.
        if (pageCount == 0) return@Canvas
        val dotDiameterPx = PagerIndicatorDotDiameter.toPx()
        val dotRadiusPx = dotDiameterPx / 2f
        val spacingPx = PagerIndicatorDotSpacing.toPx()
        val stepPx = dotDiameterPx + spacingPx
        val lastIndex = pageCount - 1
        // This is the distance from the first dot's left edge to the last dot's right edge. For
        // example, 5 pages give 6 + 4 × 12 = 54dp.
        val contentWidthPx = dotDiameterPx + lastIndex * stepPx
        // Mirror dot positions under RTL.
        val drawX: (Int) -> Float = { index ->
            if (layoutDirection == LayoutDirection.Ltr) index.toFloat() else (lastIndex - index).toFloat()
        }
        val drawSelectedX =
            if (layoutDirection == LayoutDirection.Ltr) selectedPage else lastIndex - selectedPage
        // Center the dots when they fit; otherwise keep the selected dot centered, clamped to the edges.
        val startX: Float =
            if (contentWidthPx <= size.width) {
                (size.width - contentWidthPx) / 2f
            } else {
                (size.width / 2f - (drawSelectedX * stepPx + dotRadiusPx))
                    .coerceIn(size.width - contentWidthPx, 0f)
            }
        val centerY = size.height / 2f

        for (index in 0 until pageCount) {
            drawCircle(
                color = unselectedColor,
                radius = dotRadiusPx,
                center = Offset(startX + dotRadiusPx + drawX(index) * stepPx, centerY)
            )
        }
        // This dot is drawn after the row so it covers whichever unselected dot lies beneath it.
        drawCircle(
            color = selectedColor,
            radius = dotRadiusPx,
            center = Offset(startX + dotRadiusPx + drawSelectedX * stepPx, centerY)
        )
    }
}
