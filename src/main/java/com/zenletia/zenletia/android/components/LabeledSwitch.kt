package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.zenletia.zenletia.android.accent
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.onAccent

/**
 * A settings row: a header with an optional caption, and a switch at the end. When not
 * editable the switch is shown disabled. An on switch takes the accent colours, as the theme's
 * primary pair is one colour.
 */
@Composable
fun LabeledSwitch(
    header: String,
    caption: String? = null,
    checked: Boolean,
    editable: Boolean = true,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Some.dp)
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(header, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold))
            if (caption != null) {
                Text(
                    caption,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = editable,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.onAccent,
                checkedTrackColor = MaterialTheme.colorScheme.accent
            )
        )
    }
}

/**
 * A switch row that keeps its own on/off state, starting from isInitialSettingOn, and reports
 * each change.
 */
@Composable
fun LabeledSwitch(
    label: String,
    modifier: Modifier = Modifier,
    isInitialSettingOn: Boolean,
    enabled: Boolean = true,
    onChange: (Boolean) -> Unit,
) {
    var isOn by remember(isInitialSettingOn) { mutableStateOf(isInitialSettingOn) }
    LabeledSwitch(header = label, checked = isOn, editable = enabled, modifier = modifier) {
        isOn = it
        onChange(it)
    }
}

/**
 * A switch row with a title and a description below it.
 */
@Composable
fun LabeledSwitch(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    LabeledSwitch(
        header = title,
        caption = description,
        checked = checked,
        modifier = modifier,
        onCheckedChange = onCheckedChange
    )
}
