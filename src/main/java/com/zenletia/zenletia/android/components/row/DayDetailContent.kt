/*
 * Builds the expanded detail body for one day: a divider, the day's concatenated points as small
 * outlined text, and a zero-height spacer at the end. The column and the spacer are each
 * registered with one of the two requesters. BringIntoViewAfterFrames takes the same pair and,
 * when invoked, scrolls first to the whole column and then to the spacer.
 */
package com.zenletia.zenletia.android.components.row

import Cast.Day.DayCast

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Some

class DayDetailContent(
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val day: DayCast,
    private val tailBringIntoViewRequester: BringIntoViewRequester
) {

    /**
     * This is an extension on AnimatedVisibilityScope, so it can only be called from inside an
     * AnimatedVisibility content block. The padding is uneven, with Much on the start, Some on the
     * top and Alot on the end and bottom.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = Modifier
                .padding(
                    start = Much.dp,
                    top = Some.dp,
                    end = Alot.dp,
                    bottom = Alot.dp
                )
                .bringIntoViewRequester(bringIntoViewRequester),
            verticalArrangement = Arrangement.Absolute.spacedBy(Much.dp),
            horizontalAlignment = Alignment.Start
        ) {
            HDivider(fraction = 0.5f)

            // The day must have concatenatedPoints set. The !! throws if it is null.
            day.concatenatedPoints!!.let { points ->
                Text(
                    text = points,
                    color = MaterialTheme.colorScheme.outline,
                    lineHeight = 18.sp,
                    style = MaterialTheme.typography.bodySmall.copy(
                        fontSize = MaterialTheme.typography.bodySmall.fontSize * 0.9f
                    )
                )
            }

            // This spacer is used to ensure there's space to display the
            // bottom of the content when using `bringIntoView`.
            Spacer(
                modifier = Modifier
                    .height(0.dp)
                    .bringIntoViewRequester(tailBringIntoViewRequester)
            )
        }
    }
}
