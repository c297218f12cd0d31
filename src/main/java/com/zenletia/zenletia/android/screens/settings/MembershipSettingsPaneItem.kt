package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.getAccent
import com.zenletia.zenletia.android.components.BentoBox
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.rememberBentoItems
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Several
import com.zenletia.zenletia.android.libs.Some

import dependencies.StoreManager
import dependencies.getLocalizationProvider

import libs.Extensions.formatDayMonthDate

import store.Tier

import varStrings.BLANK
import varStrings.label
import varStrings.upperFirst
import varStrings.upperFirstLetterEveryWord

/**
 * Extension on LazyItemScope, so it can only be invoked inside a lazy list item.
 */
class MembershipSettingsPaneItem(private val store: StoreManager, private val tier: State<Tier>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Alot.dp)
                .padding(bottom = Alot.dp),
            verticalArrangement = Arrangement.spacedBy(Some.dp),
        ) {
            // Reading tier.value during composition means a tier change recomposes this item. The
            // surface uses the accent colour only for paid tiers.
            val containerColor = if (!tier.value.isFree()) {
                MaterialTheme.colorScheme.getAccent()
            } else {
                MaterialTheme.colorScheme.onSurface
            }

            Surface(
                shape = MaterialTheme.shapes.medium,
                color = containerColor,
            ) {
                MembershipSurfaceContent(tier)
            }

            if (tier.value.isFree()) {
                Text(
                    text = stringResource(R.string.basic_membership),
                    modifier = Modifier.padding(top = Some.dp),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                )

                Text(
                    text = stringResource(R.string.basic_membership_subhead),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium,
                    ),
                )

                Spacer(Modifier.height(Some.dp))
                BentoBox(rememberBentoItems())
                TextButton(
                    // first parameter left at its default, second set to true
                    onClick = { ModalSheetStateHolder.block(show = true) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.outline,
                    ),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text("Learn More...")
                }
            } else {
                // When the tier is paid but store.plan is null, nothing is drawn below the
                // surface: no plan, no expiry, no divider and no thank-you text. Expiry is shown
                // only when a plan is also present.
                if (store.plan != null) {
                    Row(
                        modifier = Modifier.padding(top = Some.dp),
                        horizontalArrangement = Arrangement.spacedBy(Several.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val localizationProvider = getLocalizationProvider()
                        Text(
                            text = localizationProvider.getString("plan_on_x", store.plan?.label?.upperFirst() ?: String.BLANK),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                    }

                    if (store.expiry != null) {
                        val localizationProvider = getLocalizationProvider()
                        Text(
                            text = localizationProvider.getString(
                                "subscription_expiry_x",
                                store.expiry?.datetime?.date?.formatDayMonthDate()?.lowercase()?.upperFirstLetterEveryWord() ?: String.BLANK
                            ),
                            color = MaterialTheme.colorScheme.outline,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    HDivider(modifier = Modifier.padding(vertical = Bit.dp))

                    // The "== true" check sends both false and null to the ordinary thank-you
                    // text.
                    val thanksString = stringResource(if (store.plan?.isLifetime() == true) R.string.thank_you_lifetime_support else R.string.thank_you_support)

                    Text(
                        text = thanksString,
                        modifier = Modifier.padding(top = Bit.dp),
                        color = MaterialTheme.colorScheme.outlineVariant,
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.Medium,
                            fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.9f,
                        ),
                    )
                }
            }
        }
    }
}
