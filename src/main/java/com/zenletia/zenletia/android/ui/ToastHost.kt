/*
 * Keeps the last non-null toast in local state, so AnimatedVisibility can fade it out after the
 * toast parameter turns null. Visibility follows the parameter, while the content drawn follows
 * the remembered copy. The style picks the shape and width: POPUP is a rounded, padded card, and
 * any other style is a square bar across the full width. Colors are the inverse surface pair.
 */
package com.zenletia.zenletia.android.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.notifications.Toast
import com.zenletia.zenletia.android.notifications.ToastStyle

/**
 * Shows the in-app toast while there is one: a card for POPUP, a full-width bar for the other
 * styles. The last toast stays drawn while it fades out.
 */
@Composable
fun ToastHost(toast: Toast?, modifier: Modifier = Modifier) {
    var shown by remember { mutableStateOf(toast) }
    // Updated during composition, and only for non-null toasts. For example, after toast A and
    // then null, visible turns false but shown still holds A, so A is what fades out.
    if (toast != null) shown = toast
    AnimatedVisibility(visible = toast != null, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        // A guard only: whenever the content is visible, the line above has already set shown.
        val current = shown ?: return@AnimatedVisibility
        val isPopup = current.style == ToastStyle.POPUP
        // RoundedCornerShape(0) means 0 percent, so the bar has square corners.
        Surface(
            shape = if (isPopup) RoundedCornerShape(Alot.dp) else RoundedCornerShape(0),
            color = MaterialTheme.colorScheme.inverseSurface,
            contentColor = MaterialTheme.colorScheme.inverseOnSurface,
            modifier = if (isPopup) Modifier.padding(Alot.dp) else Modifier.fillMaxWidth()
        ) {
            Column(modifier = Modifier.padding(horizontal = Alot.dp, vertical = Some.dp)) {
                Text(current.title, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold))
                // The subhead line appears only when the toast has one.
                current.subhead?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            }
        }
    }
}
