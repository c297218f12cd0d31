/*
 * Renders the membership part of the settings list as two lazy-list items: a status item that
 * shows the current tier and, for paid tiers, plan, expiry and a thank-you note, and a restore
 * item that explains how to restore and starts a restore. Both classes read the same tier `State`,
 * so a change of tier recomposes them and switches each between its free and paid branch. The
 * restore item owns none of its flags: it receives the caller's `MutableState` objects and hands
 * them, with the store and tier, to `restorePurchasesAction` inside the caller's coroutine scope.
 */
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.MutableState
import com.zenletia.zenletia.android.libs.Much
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tier comes in as a `State` rather than a plain value, so each read of `tier.value` during
 * composition ties this item to later tier changes.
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
            // Paid tiers get the accent colour and the free tier gets `onSurface`. The same
            // `isFree()` check below picks the body, so within one composition the surface colour
            // and the body text always match the same tier value.
            val containerColor = if (!tier.value.isFree()) {
                MaterialTheme.colorScheme.getAccent()
            } else {
                MaterialTheme.colorScheme.onSurface
            }

            Surface(
                shape = MaterialTheme.shapes.medium,
                color = containerColor,
            ) {
                // Passes the `State` object rather than its value, so the surface content reads
                // the tier itself.
                MembershipSurfaceContent(tier)
            }

            // Free branch: a heading, a subhead, the bento grid and a link-style button that opens
            // the basic-membership sheet.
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
                // A transparent container and zero content padding make this button sit flush with
                // the text above it, like an inline link.
                TextButton(
                    // first parameter left at its default, second set to true
                    onClick = { ModalSheetStateHolder.block(isBasic = true) },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.outline,
                    ),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text("Learn More...")
                }
            } else {
                // Paid branch. When the store has no plan, nothing is drawn below the surface.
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

                    // Nested inside the plan check, so an expiry date is shown only when a plan
                    // exists too.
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

                    // `== true` turns a null plan or a null result into the general thank-you
                    // string. Only a plan whose `isLifetime()` returns true picks the lifetime
                    // text.
                    val thanksString = stringResource(if (store.plan?.isLifetime() == true) R.string.thank_you_lifetime_support else R.string.thank_you_support)

                    // The font is scaled to 0.9 of bodyMedium's size: for example, 14sp becomes
                    // 12.6sp, which makes this note smaller than the lines above it.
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

/** Restore-purchases item of the membership settings LazyColumn */
internal class MembershipRestoreItem(
    private val scope: CoroutineScope, private val tier: State<Tier>,
    private val store: StoreManager, private val restoreWasFreeBefore: MutableState<Boolean>,
    private val restoreSuccess: MutableState<Boolean>, private val showRestoreDialog: MutableState<Boolean>
) {
/**
 * Takes the lazy-item scope as an ordinary parameter instead of as a receiver.
 */
@Composable
operator fun invoke(item: LazyItemScope) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Alot.dp).padding(bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(Much.dp), horizontalAlignment = Alignment.Start
    ) {
        // Free members and paying customers see different restore instructions, chosen from the
        // current tier value.
        Text(
            if (tier.value.isFree())
                stringResource(R.string.restore_purchases_basic_member_instructions)
            else stringResource(R.string.restore_purchases_customer_instructions),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        // Each tap launches a new coroutine in the supplied scope, so repeated taps start
        // overlapping restores. The states are passed as objects, so whatever the action writes to
        // them reaches any composable that reads those states.
        Button(onClick = { scope.launch { restorePurchasesAction(store, tier, restoreWasFreeBefore, restoreSuccess, showRestoreDialog) } },
            modifier = Modifier.height(32.dp), shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                contentColor = MaterialTheme.colorScheme.onSurface
            ), contentPadding = PaddingValues(horizontal = Much.dp, vertical = Bit.dp)
        ) { Text("Check Subscription", style = MaterialTheme.typography.labelMedium) }
    }
}
}
