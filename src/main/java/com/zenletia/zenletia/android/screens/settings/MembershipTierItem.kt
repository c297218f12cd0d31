/*
 * Renders the membership tier row in the settings list, showing a Lightning upgrade card and then
 * a lifetime-access card with a founder switch. The tier comes in as a Compose State and is read
 * on each composition, so a tier change re-runs the Lightning check. Turning the founder switch on
 * only calls the modal sheet holder. No state is written back by this row.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.LabeledSwitch
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Surplus

import store.Tier

import varStrings.upperFirst

/**
 * Keeps the State object rather than its value, so the read happens inside composition and a later
 * tier change triggers recomposition of this item.
 */
internal class MembershipTierItem(private val tierState: State<Tier>) {
    /**
     * Declared as an operator extension on LazyItemScope, so inside a lazy list item block an
     * instance is called like a function, e.g. membershipTierItem().
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Never changed here; the switch only opens the founder sheet
        val isLifetime by remember { mutableStateOf(false) }

        Column(
            modifier = Modifier
                .padding(horizontal = Alot.dp)
                .padding(vertical = Surplus.dp),
            verticalArrangement = Arrangement.spacedBy(Alot.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The Lightning card appears only while the tier is not Lightning, and it drops out on
            // the next recomposition once the tier becomes Lightning.
            if (!tierState.value.isLightning()) {
                Card(
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    MembershipLightningContent(tierState)
                }
            }

            Card(
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
            ) {
                // Read from the theme during composition, so it follows light and dark scheme
                // changes.
                val transparentStaticColor = MaterialTheme.colorScheme.surfaceContainerLow

                // Background is applied before padding, so the colour also fills the padded area.
                // The top inset is Some plus Alot, because both paddings add together.
                Column(
                    modifier = Modifier
                        .background(
                            color = transparentStaticColor
                        )
                        .padding(top = Some.dp)
                        .padding(Alot.dp),
                    verticalArrangement = Arrangement.Absolute.spacedBy(Some.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Kotlin's uppercase() ignores the device locale, so the heading is
                    // capitalised the same way in every language.
                    Text(
                        text = stringResource(R.string.get_lifetime_access).uppercase(),
                        modifier = Modifier.padding(bottom = Some.dp),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                    )

                    Text(
                        text = stringResource(R.string.lifetime_description),
                        style = MaterialTheme.typography.bodyMedium.run {
                            // Scales the theme's own size instead of fixing one, so a 14sp
                            // bodyMedium becomes 12.6sp.
                            copy(
                                fontSize = fontSize * 0.9f,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    )

                    HDivider()

                    Text(
                        text = stringResource(R.string.lifetime_subhead).upperFirst(),
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodyMedium.run {
                            // At 0.8, a 14sp bodyMedium shrinks to 11.2sp, which keeps this
                            // subhead smaller than the description above it.
                            copy(
                                fontSize = fontSize * 0.8f,
                                fontWeight = FontWeight.Medium,
                            )
                        }
                    )

                    Spacer(Modifier.height(Some.dp))

                    // The checked value stays false, so the switch always shows as off. Only a
                    // true value passed to the callback calls the sheet holder, and a false value
                    // does nothing.
                    LabeledSwitch(
                        title = stringResource(R.string.become_founder),
                        description = stringResource(R.string.shortened_founder_description),
                        modifier = Modifier,
                        checked = isLifetime,
                        onCheckedChange = { isFounder ->
                            if (isFounder) {
                                // Open modal to subscribe as Founder
                                ModalSheetStateHolder.block()
                            }
                        }
                    )
                }
            }
        }
    }
}
