/*
 * Renders a small label for a settings row from an observed Tier state. The composable reads
 * tier.value during composition, so when the state changes, Compose recomposes the row with the
 * new icon, text and color. Lightning tiers show a fixed localized string instead of their own
 * title.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.onAccent
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny

import store.Tier

import varStrings.getTitle

/**
 * Row showing the user's current membership tier in upper case, preceded by a
 * lightning bolt icon for Lightning tiers.
 *
 * Free tiers use the surface color for the label; all other tiers use onAccent.
 */
@Composable
fun MembershipSettingsPaneRowContent(tier: State<Tier>) {
    // The Tiny spacing applies only between children, so when no icon is shown the text sits alone
    // inside the outer padding.
    Row(
        modifier = Modifier.padding(horizontal = Some.dp, vertical = Several.dp),
        horizontalArrangement = Arrangement.Absolute.spacedBy(Tiny.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same isLightning check also picks the text below, so the bolt and the pro label
        // always appear together.
        if (tier.value.isLightning()) {
            Icon(
                imageVector = Icons.Default.Bolt,
                contentDescription = "Lightning",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onAccent
            )
        }
        // Lightning tiers take their label from a string resource rather than getTitle. All other
        // tiers, free included, use getTitle.
        val tierStr = if (tier.value.isLightning()) {
            stringResource(R.string.pro)
        } else {
            tier.value.getTitle()
        }
        // Kotlin's uppercase() is locale-invariant, so the casing does not follow the device
        // language.
        tierStr.uppercase().let {
            // The font is bolded and scaled to 90% of bodyMedium; for example, a 14sp body gives
            // 12.6sp.
            val style = MaterialTheme.typography.bodyMedium.copy(
                fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.9f,
                fontWeight = FontWeight.Bold
            )
            // The free check is separate from the Lightning check, so a tier that is neither gets
            // onAccent text with no icon.
            Text(
                text = it,
                modifier = Modifier,
                color = if (tier.value.isFree()) MaterialTheme.colorScheme.surface
                else MaterialTheme.colorScheme.onAccent,
                textAlign = TextAlign.Center,
                style = style
            )
        }
    }
}
