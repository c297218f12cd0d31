/*
 * Shows a three-option selector ("1", "2", "3") whose selection lives only in this composable's
 * remembered state, starting at "2". Each option is clickable text that paints the tertiary colour
 * when it equals the state. Nothing is reported to callers, so the choice is lost when the
 * composable leaves composition.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun TriStateToggle() {
    val options = listOf("1", "2", "3")
    // remember keeps the choice across recompositions, and mutableStateOf makes each assignment
    // recompose the option backgrounds.
    var state by remember { mutableStateOf(options[1]) } // starts from "2"
    val onTap = {
        selectedOption: String -> state = selectedOption
    }

    Surface (
        modifier = Modifier
            .padding(top = 8.dp)
            .wrapContentSize(),
        shape = RoundedCornerShape(24.dp)
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(Color.LightGray),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            options.forEach { text ->
                val onClick = remember(text) { { onTap(text) } }
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White,
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = onClick)
                        .background(if (text == state) MaterialTheme.colorScheme.tertiary else Color.LightGray)
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                )
            }
        }

    }
}
