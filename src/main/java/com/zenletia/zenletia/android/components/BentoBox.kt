/*
 * Lays out a list of tiles as stacked rows. BentoBox turns each item into one row, expanding a
 * combo into its own tiles, and BentoTile draws each tile as a surface holding an optional icon, a
 * title and an optional subhead. Tile widths come only from each tile's colSpan, used as a row
 * weight.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

/**
 * A grid of tiles: each item takes a row, and a combo's tiles share its row by their colSpan.
 */
@Composable
fun BentoBox(items: List<BentoItem>) {
    Column(verticalArrangement = Arrangement.spacedBy(Bit.dp)) {
        items.forEach { item ->
            Row(horizontalArrangement = Arrangement.spacedBy(Bit.dp), modifier = Modifier.fillMaxWidth()) {
                val tiles = when (item) {
                    is BentoSingle -> listOf(item)
                    is BentoCombo -> item.items
                }
                // Weights are relative within one row: colSpans 1 and 1 split it in halves, while
                // 2 and 1 give two thirds and one third. A single item is a one-tile list, so it
                // fills its row.
                tiles.forEach { tile ->
                    BentoTile(tile, Modifier.weight(tile.colSpan.toFloat()))
                }
            }
        }
    }
}

@Composable
private fun BentoTile(tile: BentoSingle, modifier: Modifier) {
    Surface(color = tile.color, shape = MaterialTheme.shapes.medium, modifier = modifier) {
        Column(modifier = Modifier.padding(Some.dp), verticalArrangement = Arrangement.spacedBy(Bit.dp)) {
            // Without an accent the icon is tinted onSurface; with a null content description it
            // is skipped by screen readers.
            tile.icon?.let { Icon(it, contentDescription = null, tint = tile.accent ?: MaterialTheme.colorScheme.onSurface) }
            Text(tile.title, style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold))
            // The subhead line is only drawn when the tile has one.
            tile.subhead?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}
