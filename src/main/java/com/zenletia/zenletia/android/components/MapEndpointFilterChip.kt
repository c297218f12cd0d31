/*
 * Renders one selectable chip for a map endpoint. It reads the current endpoint from a
 * MapController, which Koin supplies by default, and highlights the chip when that endpoint equals
 * this one. Tapping a chip that is not selected first checks the paywall for the endpoint's
 * associated feature. A locked feature opens the blocking sheet, and otherwise the controller is
 * asked to switch endpoints. Tapping the chip that is already selected only runs the caller's
 * onClick.
 */
package com.zenletia.zenletia.android.components

import Props.MapEndpoint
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
import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.getOnAccent
import maps.MapController
import org.koin.androidx.compose.koinViewModel
import store.Paywall
import varStrings.shortDisplayName
import varStrings.upperFirst

@Composable
fun MapEndpointFilterChip(
    controller: MapController = koinViewModel(),
    endpoint: MapEndpoint,
    onClick: () -> Unit = {},
) {
    // Collects the endpoint with lifecycle awareness, so the chip recomposes whenever the
    // controller's endpoint changes and stops collecting while the lifecycle is below STARTED.
    val selectedEndpoint by controller.endpoint.collectAsStateWithLifecycle()
    // The border uses the same colour and width in both states, so only the container and label
    // colours show selection.
    FilterChip(
        selected = selectedEndpoint == endpoint,
        onClick = {
            if (selectedEndpoint == endpoint) onClick() else {
                // Locked endpoints open the paywall sheet instead of switching
                val requiredFeature = endpoint.associatedFeature
                // The access check runs only when switching, so re-tapping an endpoint that is
                // already selected never reaches the paywall.
                if (!Paywall.canAccess(requiredFeature)) {
                    ModalSheetStateHolder.block(requiredFeature)
                    // This returns from the onClick lambda only, so changeEndpoint is skipped and
                    // both the controller's endpoint and the highlighted chip stay as they were.
                    return@FilterChip
                }
                // The highlight moves only after the controller's endpoint state emits the new
                // value, and the caller's onClick is not invoked when switching.
                controller.changeEndpoint(endpoint)
            }
        },
        label = {
            Text(
                endpoint.shortDisplayName.upperFirst(false),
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
