package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The expanded part of a day row: the day's details (DayDetailContent), with the same
 * requesters the row scrolls into view.
 */
@Composable
fun AnimatedVisibilityScope.ExpandedContent(
    top: BringIntoViewRequester,
    day: DayCast,
    tail: BringIntoViewRequester
) {
    val content = remember(top, day, tail) { DayDetailContent(top, day, tail) }
    with(content) { Content() }
}
