/*
 * Shows a settings row with one tappable card per AppSettings.IconSet entry. Each card holds a
 * sample weather icon, with the set's title and author text below it. The highlighted card comes
 * only from selectedIconSet.value, so the border follows that State when it recomposes. A tap
 * passes the chosen set to settings.setIconSet, and the highlight moves only once selectedIconSet
 * holds the new value.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.components.WeatherIconResource
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Excess

/**
 * Reads the current choice from selectedIconSet and writes changes through settings; the class
 * itself keeps no selection of its own.
 */
class IconSetItem(
    private val selectedIconSet: State<AppSettings.IconSet>,
    private val settings: AppSettings
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be called where that receiver is
     * in scope, such as inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Alot.dp)
                .padding(vertical = Excess.dp),
            horizontalArrangement = Arrangement.spacedBy(Alot.dp)
        ) {
            // Each enum constant gets one column. The when blocks below have no else branch, so
            // adding an IconSet constant stops compilation until each of them gets a branch.
            AppSettings.IconSet.entries.forEach { iconSet ->
                val isSelected = selectedIconSet.value == iconSet

                // With weight(1f) every column gets an equal share of the width left after the
                // Alot.dp gaps; with two sets, each takes half of it.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Card container
                    val shape = RoundedCornerShape(Alot.dp)
                    // Tapping the card that is already selected calls setIconSet again with the
                    // same value.
                    Card(
                        onClick = { settings.setIconSet(iconSet) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        shape = shape,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerLowest
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 1.dp
                        ),
                        border = if (isSelected) {
                            // A 2.dp primary-coloured border marks the selected set.
                            BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
                        } else {
                            // Unselected cards get a thinner 1.dp outlineVariant border at half
                            // alpha, so the selected card stands out by both width and colour.
                            BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                        }
                    ) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The sample drawable is fixed per set and does not depend on which
                            // set is currently selected.
                            val iconResource = when (iconSet) {
                                AppSettings.IconSet.WARM -> R.drawable.partly_clear_day_heavy_rain // Warm icon set
                                AppSettings.IconSet.MINIMAL -> R.drawable.climaicon_cloud_rain_sun // Minimal icon set
                            }

                            // Each preview has its own accessibility description, chosen the same
                            // way as the drawable.
                            val contentDescResource = when (iconSet) {
                                AppSettings.IconSet.WARM -> R.string.icon_set_warm_preview_description
                                AppSettings.IconSet.MINIMAL -> R.string.icon_set_minimal_preview_description
                            }
                            // Resolved during composition, so the text follows the current
                            // locale's string resources.
                            val contentDescription = stringResource(contentDescResource)

                            // The card's own iconSet is passed in, not the selected one, so every
                            // card previews its own set.
                            WeatherIconResource(iconResource, iconSet, Modifier.size(38.dp), contentDescription)
                        }
                    }

                    // Title below the card
                    val titleResource = when (iconSet) {
                        // Title and author resources are chosen per set in the same way as the
                        // preview above.
                        AppSettings.IconSet.WARM -> R.string.icon_set_warm
                        AppSettings.IconSet.MINIMAL -> R.string.icon_set_minimal
                    }
                    val title = stringResource(titleResource)
                    // The title is bold and centred, with Bit.dp of space between it and the card.
                    Text(
                        text = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = Bit.dp),
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    )

                    // Author below the title
                    val authorResource = when (iconSet) {
                        AppSettings.IconSet.WARM -> R.string.icon_set_warm_author
                        AppSettings.IconSet.MINIMAL -> R.string.icon_set_minimal_author
                    }
                    // The author line has no top padding, so it sits right under the title.
                    val author = stringResource(authorResource)
                    // Shown in outlineVariant at normal weight, so it reads as secondary to the
                    // bold title.
                    Text(
                        text = author,
                        modifier = Modifier
                            .fillMaxWidth(),
                        color = MaterialTheme.colorScheme.outlineVariant,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontWeight = FontWeight.Normal,
                            fontStyle = FontStyle.Normal,
                            textAlign = TextAlign.Center
                        )
                    )
                }
            }
        }
    }
}
