/*
 * Renders a thin vertical line centered across the available width, as tall in dp as the height
 * carried by the given VerticalDivider. It draws with the theme's surfaceContainerHigh color.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.libs.Some

import reports.VerticalDivider

@Composable
fun EmptyLink(distance: VerticalDivider) {
    // Filling the full width with centered horizontal alignment keeps the line in the middle of
    // its parent, whatever that parent's width.
    Column(
        Modifier.fillMaxWidth(),
        Arrangement.spacedBy(Some.dp),
        Alignment.CenterHorizontally
    ) {
        // Qualified to avoid clashing with the imported reports.VerticalDivider type
        androidx.compose.material3.VerticalDivider(
            Modifier.height(distance.height.dp),
            color = MaterialTheme.colorScheme.surfaceContainerHigh
        )
    }
}
