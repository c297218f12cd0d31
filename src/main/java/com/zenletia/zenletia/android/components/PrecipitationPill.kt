package com.zenletia.zenletia.android.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.darker
import com.zenletia.zenletia.android.libs.lighter

/**
 * A precipitation-probability pill, optionally showing a precipitation-hours block beneath the
 * percentage.
 *
 * @param probability The precipitation probability text.
 * @param hours The precipitation span in hours; `null` renders the probability alone.
 * @param color The base color for the border and divider; the text uses a lighter or darker shade of it.
 * @param fontWeight The font weight for the text.
 * @param modifier Modifier for styling or positioning.
 */
@Composable
fun PrecipitationPill(
    probability: String,
    hours: Int? = null,
    color: Color = MaterialTheme.colorScheme.onBackground,
    fontWeight: FontWeight = FontWeight.Bold,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(Some.dp)

    // Adjust text color based on the theme.
    val textColor = if (settings.inDarkMode) color.lighter() else color.darker()

    // Intrinsic max width makes the pill as wide as its widest text. That way the fillMaxWidth
    // divider spans exactly that width and not the parent's. Clipping keeps the divider's square
    // ends inside the rounded corners.
    Column(
        modifier =
            modifier
                .width(IntrinsicSize.Max) // Ensure the pill wraps the content tightly.
                .clip(shape)
                .border(1.dp, color, shape),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Probability text, with an optional hours block below it.
        Text(
            text = probability,
            modifier = Modifier.padding(horizontal = Bit.dp, vertical = Bit.dp),
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = fontWeight
            ),
        )
        // Without hours, neither the divider nor the hours text is drawn, leaving a single-line
        // pill. The divider uses the base color at alpha 0.35, so it reads fainter than the
        // full-color border.
        if (hours != null) {
            // Divider spanning the full pill width.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(color.copy(alpha = 0.35f))
            )
            // Exactly 1 uses the singular string. Every other value, including 0 and negatives,
            // goes through the formatted string with the count passed as text. This line is set at
            // 80% of the labelSmall size, so an 11sp base becomes 8.8sp.
            Text(
                text = if (hours == 1) stringResource(R.string.one_hour_shortened) else stringResource(
                    R.string.x_hours_shortened,
                    hours.toString()
                ),
                modifier = Modifier.padding(horizontal = Bit.dp, vertical = Bit.dp),
                color = textColor,
                style = MaterialTheme.typography.labelSmall.let { base ->
                    base.copy(
                        fontSize = base.fontSize * 0.8f,
                        fontWeight = fontWeight
                    )
                },
            )
        }
    }
}
