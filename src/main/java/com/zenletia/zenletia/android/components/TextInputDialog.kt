/*
 * Shows a modal dialog whose single-line text field starts filled with initialValue, with all of
 * that text selected. The confirm button passes the trimmed text to onConfirm and stays disabled
 * while the trimmed text is empty. The dismiss button and any dismiss request from the dialog both
 * call onDismiss. The typed text is kept only inside this composable, and the caller decides what
 * confirming or dismissing means. Once the dialog is composed, an effect waits briefly and then
 * focuses the field.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.zenletia.zenletia.android.libs.Some

import kotlinx.coroutines.delay

import varStrings.upperFirst

@Composable
fun TextInputDialog(
    title: String,
    label: String,
    initialValue: String,
    confirmLabel: String,
    dismissLabel: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on initialValue, so a new initial value resets both the text and the selection.
    // Selecting from 0 to the text length means the first keystroke replaces the whole text, for
    // example "abc" gives TextRange(0, 3).
    var value by remember(initialValue) {
        mutableStateOf(TextFieldValue(initialValue, TextRange(0, initialValue.length)))
    }
    val focusRequester = remember { FocusRequester() }
    // Recomputed on every recomposition: "  a  " becomes "a", while "   " becomes "" and disables
    // confirm.
    val trimmedValue = value.text.trim()

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onConfirm(trimmedValue) },
                enabled = trimmedValue.isNotEmpty(),
                colors = ButtonDefaults.textButtonColors(
                    containerColor = MaterialTheme.colorScheme.inverseSurface,
                    contentColor = MaterialTheme.colorScheme.inverseOnSurface
                )
            ) {
                Text(confirmLabel)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(dismissLabel)
            }
        },
        text = {
            Column {
                Text(
                    title.upperFirst(),
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Some.dp),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    Text(
                        label.upperFirst(),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The decorationBox only draws the inner field, with no built-in label or
                    // outline, so the label Text above and the divider below take their place.
                    androidx.compose.foundation.text.BasicTextField(
                        value = value,
                        onValueChange = { value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = MaterialTheme.typography.bodyLarge.copy(
                            color = MaterialTheme.colorScheme.onSurface
                        ),
                        singleLine = true,
                        decorationBox = { innerTextField -> innerTextField() }
                    )
                    // Draws the field's underline, 2 dp thick in the onSurface color.
                    HorizontalDivider(
                        thickness = 2.dp,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
    )

    // The Unit key runs this once each time the dialog enters composition.
    LaunchedEffect(Unit) {
        // Gives the dialog window time to compose the field and attach focusRequester, because
        // requestFocus on a requester that is not yet attached throws.
        delay(100)
        focusRequester.requestFocus()
    }
}
