/*
 * Shows the user's membership tier as a settings list and lets them restore earlier purchases. The
 * tier comes from `AppSettings` as lifecycle-aware state, and the store plan comes from
 * `StoreManager`. Tapping restore runs `manager.restorePurchases()` in a coroutine tied to the
 * composition. It records whether that call succeeded and whether the user was on the free tier
 * beforehand, then opens a dialog. The dialog picks one of four messages from those two flags, and
 * after a failure it also offers a support e-mail.
 */
package com.zenletia.zenletia.android.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.R
import dependencies.StoreManager
import dependencies.localizationProvider
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import store.Plan
import varStrings.title
import varStrings.upperFirst

/**
 * Both dependencies default to view models resolved through Koin, and callers can pass their own
 * instances instead.
 */
@Composable
fun MembershipSettingsPane(
    settings: AppSettings = koinViewModel<AppSettings>(),
    manager: StoreManager = koinViewModel<StoreManager>()
) {
    val scope = rememberCoroutineScope()
    // Reading `tier.value` in the list and dialog makes them recompose whenever the collected tier
    // changes.
    val tier = settings.tier.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The three flags below are remembered only across recompositions of this pane;
    // `restoreWasFreeBefore` starts as true until a restore records the real value.
    var showRestoreDialog by remember { mutableStateOf(false) }
    var restoreSuccess by remember { mutableStateOf(false) }
    var restoreWasFreeBefore by remember { mutableStateOf(true) }

    if (showRestoreDialog) {
        AlertDialog(
            onDismissRequest = { showRestoreDialog = false },
            confirmButton = {
                TextButton(onClick = { showRestoreDialog = false }) {
                    Text("OK")
                }
            },
            dismissButton = {
                // Offer a support e-mail only when the restore failed
                if (!restoreSuccess) {
                    // The intent uses `ACTION_SENDTO` with a `mailto:` URI and a preset subject,
                    // so only e-mail apps should handle it. The chooser title reuses the "support"
                    // string, and the dialog closes after launching.
                    TextButton(onClick = {
                        val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO)
                        intent.data = Uri.parse("mailto:support@mail.example")
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Restore Purchase Help")
                        context.startActivity(android.content.Intent.createChooser(intent, localizationProvider.getString("support")))
                        showRestoreDialog = false
                    }) {
                        Text(localizationProvider.getString("support"))
                    }
                }
            },
            title = {
                Text(localizationProvider.getString("restore"))
            },
            text = {
                val message = if (restoreSuccess) {
                    // After a successful restore by a user who was free before, the basic-member
                    // message is shown. A user who was already paid sees the customer message,
                    // filled with the capitalised tier title as it reads when the dialog composes.
                    if (restoreWasFreeBefore) {
                        stringResource(R.string.restore_purchases_basic_member_succeeded)
                    } else {
                        stringResource(R.string.restore_purchases_customer_succeeded, tier.value.title.upperFirst())
                    }
                } else {
                    // On failure, the message depends only on whether the user was free before the
                    // restore.
                    if (restoreWasFreeBefore) {
                        stringResource(R.string.restore_purchases_basic_member_failed)
                    } else {
                        stringResource(R.string.restore_purchases_customer_failed)
                    }
                }
                androidx.compose.material3.Text(
                    message,
                    style = androidx.compose.material3.MaterialTheme.typography.bodyMedium.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.Medium)
                )
            }
        )
    }

    // The list uses zero padding and zero spacing, so the items sit flush against each other.
    androidx.compose.foundation.lazy.LazyColumn(
        modifier = androidx.compose.ui.Modifier.fillMaxSize(),
        contentPadding = androidx.compose.foundation.layout.PaddingValues(0.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(0.dp)
    ) {
        // Header
        item {
            Text(
                text = tier.value.title.upperFirst(),
                style = MaterialTheme.typography.titleMedium
            )
        }

        // Subscription rows appear only for a paid tier whose plan is not `Plan.LIFETIME`; a free
        // tier or a lifetime plan hides them.
        if (!tier.value.isFree() && manager.plan != Plan.LIFETIME) {
            // Manage
        item {
            Text(text = localizationProvider.getString("subscription"))
        }
        item {
            Text(text = tier.value.title.upperFirst())
        }
        }

        // A lifetime plan hides the upgrade, restore and refresh rows entirely.
        if (manager.plan != Plan.LIFETIME) {
            item {
                Text(text = localizationProvider.getString("upgrade"))
            }
            item {
                TextButton(onClick = {
                    scope.launch {
                        // `isFree` is captured before the suspending restore call, which keeps the
                        // pre-restore tier even if the restore changes it.
                        val isFree = tier.value.isFree()
                        val result = manager.restorePurchases()
                        restoreWasFreeBefore = isFree
                        restoreSuccess = result
                        // The dialog flag is set last, so the message flags already hold this
                        // restore's outcome when the dialog appears.
                        showRestoreDialog = true
                    }
                }) {
                    Text(localizationProvider.getString("restore"))
                }
            }
            item {
                Text(text = localizationProvider.getString("refresh_membership_status"))
            }
        }
    }
}
