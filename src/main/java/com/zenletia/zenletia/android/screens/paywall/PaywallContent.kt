package com.zenletia.zenletia.android.screens.paywall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.accent
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.onAccent
import dependencies.StoreManager
import dependencies.localizationProvider
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import store.Paywall
import varStrings.title

/**
 * The paywall in the modal sheet: what the blocked feature or tier needs, the purchase, and a
 * way out. The purchase asks the store; once it reports a paid tier the upgrade animation plays
 * and the sheet closes.
 */
@Composable
fun PaywallContent(
    paywall: Paywall,
    onDone: () -> Unit,
    store: StoreManager = koinInject(),
) {
    val scope = rememberCoroutineScope()
    var upgraded by remember { mutableStateOf(false) }
    if (upgraded) {
        ImmersiveUpgradeScreen(onLoadingFinished = onDone)
        return
    }
    val required = when (paywall) {
        is Paywall.Feature -> paywall.feature.minRequirement
        is Paywall.Tier -> paywall.tier
        else -> null
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(Alot.dp),
        verticalArrangement = Arrangement.spacedBy(Some.dp)
    ) {
        Text(
            localizationProvider.getString("upgrade"),
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
        )
        required?.let { Text(it.title, style = MaterialTheme.typography.titleMedium) }
        Text(
            localizationProvider.getString(
                if (paywall is Paywall.Feature) "paywall_feature_interception_description" else "subscription",
                required?.title
            ),
            style = MaterialTheme.typography.bodyMedium
        )
        Button(
            onClick = { scope.launch { upgraded = store.restorePurchases() } },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.accent,
                contentColor = MaterialTheme.colorScheme.onAccent
            )
        ) {
            Text(localizationProvider.getString("buy_plus"))
        }
        TextButton(onClick = onDone, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(android.R.string.cancel))
        }
    }
}
