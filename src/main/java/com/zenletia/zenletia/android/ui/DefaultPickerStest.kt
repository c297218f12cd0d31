package com.zenletia.zenletia.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zenletia.zenletia.android.libs.Some

/**
 * The gap after each group's chips in the picker row, setting the next group's icon apart.
 */
@Composable
fun DefaultPickerStest() {
    Spacer(modifier = Modifier.width(Some.dp))
}
