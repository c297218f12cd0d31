/*
 * Shows any composable content behind a paywall, keyed by a feature. Whether the feature is locked
 * is read from Paywall.canAccess once, when the wrapper first enters composition, and kept for as
 * long as it stays there. When unlocked the content is drawn as is. When locked the content is
 * faded, pointer input can optionally be blocked, and a centred message and purchase button are
 * stacked on top. The button passes the feature's minimum requirement to
 * ModalSheetStateHolder.gate.
 */
package com.zenletia.zenletia.android.screens.paywall

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenletia.zenletia.android.ModalSheetStateHolder
import com.zenletia.zenletia.android.accent
import com.zenletia.zenletia.android.onAccent
import com.zenletia.zenletia.android.libs.Excess
import com.zenletia.zenletia.android.libs.fadingEdge
import com.zenletia.zenletia.android.libs.paywallFade

import store.Feature
import store.Paywall

import varStrings.localizationProvider
import varStrings.title
import varStrings.upperFirstLetterEveryWord

@Composable
fun PaywallWrapper(
    feature: Feature,
    blockGesture: Boolean = false,
    fade: Brush = Brush.paywallFade,
    content: @Composable () -> Unit,
) {
    // remember has no keys, so a purchase made while this wrapper is on screen does not unlock it,
    // and neither does a different feature passed on recomposition.
    val locked = remember { !Paywall.canAccess(feature) }
    val scope = rememberCoroutineScope()

    // Children of a Box draw in declaration order, so the gesture blocker and the message column
    // sit above the content.
    Box {
        // The fade modifier is applied only when the feature is locked, so unlocked content is
        // drawn with no extra modifier.
        Box(
            modifier = if (locked) Modifier.fadingEdge(fade) else Modifier
        ) {
            content()
        }

        if (locked) {
            if (blockGesture) {
                // Swallows every pointer event so the locked content can't be interacted with
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(Unit) {
                            // This loop never ends on its own. It runs until the pointerInput
                            // coroutine is cancelled, which happens when the blocker leaves
                            // composition.
                            awaitPointerEventScope {
                                while (true) {
                                    awaitPointerEvent().changes.forEach { it.consume() }
                                }
                            }
                        }
                )
            }

            // The column is declared after the blocker, so it sits above it and the button still
            // receives taps when blockGesture is true.
            Column(
                modifier = Modifier
                    .align(Alignment.Center)
                    .fillMaxWidth()
                    .padding(horizontal = Excess.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The message is built from the feature's minimum requirement title, passed
                // through upperFirstLetterEveryWord(true), and inserted into the localized
                // template.
                Text(
                    text = localizationProvider.getString(
                        "paywall_feature_interception_description",
                        feature.minRequirement.title
                            .upperFirstLetterEveryWord(true)
                    ),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.SemiBold,
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize * 1f
                    ),
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp
                )

                Spacer(Modifier.height(16.dp))

                // Tapping asks ModalSheetStateHolder to gate on the requirement itself, not on the
                // feature that was intercepted.
                Button(
                    onClick = {
                        ModalSheetStateHolder.gate(feature.minRequirement)
                    },
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.accent,
                        contentColor = MaterialTheme.colorScheme.onAccent
                    )
                ) {
                    // Trimming line height on both sides removes padding above the first line and
                    // below the last, so the label sits vertically centred in the button.
                    Text(
                        text = localizationProvider.getString("buy_plus"),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            lineHeightStyle = LineHeightStyle(
                                alignment = LineHeightStyle.Alignment.Center,
                                trim = LineHeightStyle.Trim.Both
                            ),
                            fontWeight = FontWeight.Bold,
                        )
                    )
                }
            }
        }
    }
}
