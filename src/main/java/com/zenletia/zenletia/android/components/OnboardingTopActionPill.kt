/*
 * Draws a compact, transparent outlined pill button for the top of onboarding screens; it shows
 * the label in uppercase and passes taps straight to onClick. The caller's modifier comes first,
 * then the status-bar inset, the spacing and a fixed 40 dp height. As a result the pill always
 * sits below the status bar, however the caller positions it.
 */
package com.zenletia.zenletia.android.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

@Composable
fun OnboardingTopActionPill(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // statusBarsPadding is applied before the extra padding, so the spacing is added below the
    // inset rather than overlapping the status bar.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .statusBarsPadding()
            .padding(horizontal = Alot.dp)
            .padding(top = Some.dp, bottom = Bit.dp)
            .height(40.dp)
            .semantics {
                // Explicitly marks the node with the Button role for accessibility services.
                role = Role.Button
            },
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.outline,
        ),
        border = BorderStroke(
            width = 1.dp,
            color = MaterialTheme.colorScheme.surfaceContainer.copy(0.72f)
        ),
        contentPadding =
            PaddingValues(
                horizontal = Some.dp,
                vertical = 0.dp
            ),
    ) {
        // Kotlin's uppercase() does not depend on locale, so the shown text is the same on every
        // device language, whatever case the caller uses.
        Text(
            text = label.uppercase(),
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
