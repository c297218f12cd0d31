/*
 * Draws a chip for one endpoint whose selected look follows the endpoint held by an
 * EndpointController. It reads the controller's _selected flow and compares it with its own
 * endpoint on each recomposition. A tap on an unselected chip calls controller.select, and the
 * chip turns selected once the flow emits; later taps on it go to onClick instead.
 */
package com.zenletia.zenletia.android.components

import Props.Endpoint
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import dependencies.EndpointController
import varStrings.getPickerSettingsDisplayName
import varStrings.upperFirst

/**
 * The forecast twin of MapEndpointFilterChip: selected when the controller's endpoint is this one.
 * A tap on the selected chip runs onClick; any other tap selects the endpoint.
 */
@Composable
fun EndpointFilterChip(
    endpoint: Endpoint,
    controller: EndpointController,
    onClick: () -> Unit = {},
) {
    // Collected with the lifecycle, so updates are only taken while the screen is at least
    // started. Every chip bound to the same controller redraws when another endpoint is selected.
    val selectedEndpoint by controller._selected.collectAsStateWithLifecycle()
    // The label is the endpoint's display name, bold, at 90% of bodySmall. Both states share one 1
    // dp border at 15% onSurface, so only the container changes: surfaceContainerLow at 75% alpha,
    // or the accent with onAccent text.
    FilterChip(
        selected = selectedEndpoint == endpoint,
        onClick = {
            if (selectedEndpoint == endpoint) onClick() else controller.select(endpoint)
        },
        label = {
            Text(
                getPickerSettingsDisplayName(endpoint).upperFirst(false),
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = MaterialTheme.typography.bodySmall.fontSize * .9f,
                    fontWeight = FontWeight.Bold
                )
            )
        },
        shape = CircleShape,
        colors = FilterChipDefaults.filterChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerLow.copy(0.75f),
            selectedContainerColor = MaterialTheme.colorScheme.getAccent(),
            selectedLabelColor = MaterialTheme.colorScheme.getOnAccent()
        ),
        border = FilterChipDefaults.filterChipBorder(
            borderColor = MaterialTheme.colorScheme.onSurface.copy(0.15f),
            selectedBorderColor = MaterialTheme.colorScheme.onSurface.copy(0.15f),
            disabledBorderColor = Color.Transparent,
            disabledSelectedBorderColor = Color.Transparent,
            selectedBorderWidth = 1.dp,
            borderWidth = 1.dp,
            selected = false,
            enabled = true
        ),
    )
}
