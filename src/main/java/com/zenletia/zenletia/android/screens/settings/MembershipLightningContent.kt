/*
 * Lays out a padded column with three parts: a header row of a bolt icon and the Lightning tier's
 * title, then the member's current tier title, then an upgrade button. Both titles pass through
 * upperFirst for display. The button only asks ModalSheetStateHolder to gate Lightning.
 * ModalSheetHost reads that holder and draws the sheet, so the paywall appears wherever that host
 * is composed.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import dependencies.localizationProvider
import store.Tier
import varStrings.title
import varStrings.upperFirst

/**
 * The Lightning card's body for a member below Lightning: the tier's name and an upgrade action,
 * which opens the paywall for Lightning.
 */
@Composable
fun MembershipLightningContent(tier: State<Tier>) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(Alot.dp),
        verticalArrangement = Arrangement.spacedBy(Some.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Some.dp)) {
            // No content description, because the Lightning title beside the icon carries the
            // meaning.
            Icon(Icons.Rounded.Bolt, contentDescription = null)
            Text(
                Tier.LIGHTNING.title.upperFirst(),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
        // tier.value is read here, so only this line tracks the member's tier, while the header
        // stays fixed on Lightning.
        Text(tier.value.title.upperFirst(), style = MaterialTheme.typography.bodyMedium)
        // Gates LIGHTNING rather than the current tier, so the paywall targets the tier this card
        // advertises whatever the member holds now.
        TextButton(onClick = { ModalSheetStateHolder.gate(Tier.LIGHTNING) }) {
            Text(localizationProvider.getString("upgrade"))
        }
    }
}
