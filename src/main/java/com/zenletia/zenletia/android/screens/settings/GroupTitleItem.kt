/*
 * Renders one section header row in a lazy list: a full-width bold label naming an endpoint group,
 * passed through upperFirst and drawn on the low surface-container colour with the same Alot and
 * Some padding the switch rows use.
 */
package com.zenletia.zenletia.android.screens.settings

import Props.EndpointGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import varStrings.getGroupDisplayName
import varStrings.upperFirst

/**
 * The class itself is the composable item lambda, so an instance can go straight into a lazy list
 * item slot; its only state is the group to label.
 */
private class GroupTitleItem(private val group: EndpointGroup) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope) {
        Text(
            text = getGroupDisplayName(group).upperFirst(),
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
                .padding(horizontal = Alot.dp, vertical = Some.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.Bold,
                fontStyle = FontStyle.Normal
            )
        )
    }
}
