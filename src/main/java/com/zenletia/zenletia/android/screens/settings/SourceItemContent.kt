/*
 * Draws one source row of a settings list. The item at the index is cast to a source option and
 * shown as a labeled switch titled by the source's string, with a divider below. Toggling the
 * switch saves that source's visibility in AppSettings.
 */
package com.zenletia.zenletia.android.screens.settings

import Settings.SwitcherSourceOption
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.components.LabeledSwitch
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Some
import varStrings.getString

private class SourceItemContent(private val items: List<Any?>, private val settings: AppSettings) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyItemScope, p2: Int) {
        // The cast fails if the item here is not a SwitcherSourceOption.
        val srcOpt = items[p2] as SwitcherSourceOption
        // Default options show their state but cannot be toggled.
        LabeledSwitch(
            header = srcOpt.source.getString(),
            checked = srcOpt.isVisible,
            editable = !srcOpt.isDefault,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceContainerLowest)
                .padding(horizontal = Alot.dp, vertical = Some.dp),
            onCheckedChange = remember(settings, srcOpt) {
                SwitcherSourceVisibilityToggle(settings, srcOpt)
            }
        )
        HDivider()
    }
}
