package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Much

import dependencies.StoreManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import store.Tier

/** Restore-purchases item of the membership settings LazyColumn */
internal class MembershipSettingsPaneItem(
    private val scope: CoroutineScope, private val tier: State<Tier>,
    private val store: StoreManager, private val restoreWasFreeBefore: MutableState<Boolean>,
    private val restoreSuccess: MutableState<Boolean>, private val showRestoreDialog: MutableState<Boolean>
) {
/**
 * As an operator, this lets the caller write pane(this) inside an item block.
 */
@Composable
operator fun invoke(item: LazyItemScope) {
    // Padding modifiers stack, so the bottom inset is Alot plus 100 dp, while the other sides get
    // Alot only.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Alot.dp).padding(bottom = 100.dp),
        verticalArrangement = Arrangement.spacedBy(Much.dp), horizontalAlignment = Alignment.Start
    ) {
        // Reading tier.value here recomposes this text whenever the tier changes, switching
        // between the free-member and customer instructions.
        Text(
            if (tier.value.isFree())
                stringResource(R.string.restore_purchases_basic_member_instructions)
            else stringResource(R.string.restore_purchases_customer_instructions),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        // Restore runs in the caller's scope, so it is cancelled along with that scope. The click
        // handler returns at once, and the tier and the three MutableState holders are handed to
        // restore instead of a result being returned.
        Button(onClick = { scope.launch { restore(store, tier, restoreWasFreeBefore, restoreSuccess, showRestoreDialog) } },
            modifier = Modifier.height(32.dp), shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                contentColor = MaterialTheme.colorScheme.onSurface
            ), contentPadding = PaddingValues(horizontal = Much.dp, vertical = Bit.dp)
        ) { Text("Check Subscription", style = MaterialTheme.typography.labelMedium) }
    }
}
}
