/*
 * Renders a card's value row: an optional weather icon, a primary value and an optional secondary
 * value, laid out in one horizontal Row. The large and medium flags choose the primary text style
 * and also set the icon size, the spacing and the small vertical shifts; large wins when both are
 * set. A value ending in a degree sign is split so the sign is drawn as its own Text, offset to
 * sit beside the number. A trailing weighted Spacer takes up any leftover width.
 */
package com.zenletia.zenletia.android.components.card

import Attributes.Weather.IconPoint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zenletia.zenletia.android.components.IconView
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Dimen
import com.zenletia.zenletia.android.libs.Some
import com.zenletia.zenletia.android.libs.Tiny

@Composable
fun ExpandableCard.Values(
 large: Boolean = false,
 icon: IconPoint? = null,
 medium: Boolean = false,
 primary: String,
 secondary: String? = null,
 extra: String? = null,
) {
    // Large takes precedence over medium. With medium the title size is scaled by 0.75, so a 16sp
    // titleMedium becomes 12sp.
    val primaryStyle = if (large)
        MaterialTheme.typography.titleLarge
    else if (medium)
        MaterialTheme.typography.titleMedium.copy(fontSize = MaterialTheme.typography.titleMedium.fontSize * 0.75f)
    else
        MaterialTheme.typography.titleMedium

    // The padded modifier is handed into the Row through let, so the horizontal and top padding
    // apply to the whole row, icon included.
    Modifier.padding(horizontal = Alot.dp)
        .padding(top = Bit.dp)
        .let { show ->
            Row(
                modifier = show,
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (icon != null) {
                    IconView(
                        icon, Modifier
                            .align(Alignment.CenterVertically)
                            .size((if (large) 82 else 48).dp)
                            .offset(x = -4.dp)
                    )
                }
                val isDegreeValue = primary.endsWith("°")
                val isCurrentWeather = large
                
                // Tighter spacing for degree values unless shown large
                val spacing: Dimen = if (isDegreeValue && !isCurrentWeather) Bit else Some
                // Top alignment anchors the number, the degree sign and the secondary column at
                // their tops rather than centering them against each other.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(spacing.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Handle degree sign styling separately
                    if (primary.endsWith("°")) {
                        val textWithoutDegree = primary.removeSuffix("°")
                        Text(text = textWithoutDegree, style = primaryStyle)
                        // The degree sign uses half the primary font size, so a 22sp titleLarge
                        // gives an 11sp sign. It is pulled left 2dp for large or medium and 1dp
                        // otherwise, and shifted down by Some when large or Bit otherwise.
                        Text(
                            text = "°",
                            modifier = Modifier.offset(x = -(if (large || medium) 2 else 1).dp, y = (if (large) Some else Bit).dp),
                            style = primaryStyle.copy(fontSize = primaryStyle.fontSize * 0.5f)
                        )
                    } else {
                        Text(text = primary, style = primaryStyle)
                    }
                    
                    // Secondary is skipped only when it equals primary. A null secondary still
                    // differs from primary, so the Column is emitted and the inner null check
                    // leaves it empty.
                    if (secondary != primary) Modifier.padding(start = Tiny.dp).let { show ->
                        Column(
                            modifier = show,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            if (secondary != null) {
                                // The vertical shift is 8dp when large, 2dp when medium and 3dp
                                // otherwise. The left pull matches the primary degree sign.
                                Row(
                                    modifier = Modifier.offset(x = -(if (large || medium) 2 else 1).dp, y = if (large) 8.dp else if (medium) 2.dp else 3.dp),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // Handle degree sign styling for secondary text too
                                    if (secondary.endsWith("°")) {
                                        val textWithoutDegree = secondary.removeSuffix("°")
                                        Text(text = textWithoutDegree, style = MaterialTheme.typography.titleSmall)
                                        // Unlike the primary one, this degree sign keeps the full
                                        // titleSmall size. It is only moved down: 1dp unless
                                        // large, 8dp when large.
                                        Text(
                                            text = "°", 
                                            modifier = Modifier.offset(x = 0.dp, y = if (!large) 1.dp else 8.dp),
                                            style = MaterialTheme.typography.titleSmall
                                        )
                                    } else {
                                        Text(text = secondary, style = MaterialTheme.typography.titleSmall)
                                    }
                                }
                            }
                        }
                    }
                }
                // Modifier.weight resolves here because this line sits in the outer Row's scope.
                // The Spacer absorbs the remaining width, leaving the icon and values at the start
                // of the row.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
}
