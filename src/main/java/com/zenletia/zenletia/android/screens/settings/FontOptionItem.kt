/*
 * Draws a settings row with one card per app font, side by side. Each card previews its font
 * through FontOptionContent and, when enabled, writes its font to settings on tap. The selected
 * border reads only the selectedFont State, so it moves only when that State changes; the click
 * itself does not touch it. GOOGLE_Y is drawn as a disabled card with a coming-soon caption
 * beneath it.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.googleSansFlex
import com.zenletia.zenletia.android.lastik
import com.zenletia.zenletia.android.overpass
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Excess

/**
 * Holds the observed font selection and the settings object that receives new choices. Because
 * invoke is an extension on LazyItemScope, it can only be called inside a lazy list item.
 */
internal class FontOptionItem(
    private val selectedFont: State<AppSettings.AppFont>,
    private val settings: AppSettings
) {
    /**
     * selectedFont.value is read during composition, so this content recomposes whenever that
     * State changes.
     */
    @Composable
    operator fun LazyItemScope.invoke() {

        // Alignment.Top keeps all cards level at the top, even though only the coming-soon column
        // has an extra caption below its card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Alot.dp)
                .padding(vertical = Excess.dp),
            horizontalArrangement = Arrangement.spacedBy(Alot.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Entries are laid out in declaration order. The when expressions below must be
            // exhaustive, so a new AppFont constant will not compile until both are given a
            // mapping.
            AppSettings.AppFont.entries.forEach { font ->
                val isComingSoon = font == AppSettings.AppFont.GOOGLE_Y
                // At most one card matches, since selectedFont holds a single value.
                val isSelected = selectedFont.value == font

                // The label uses the font's own family, so the card previews the typeface it
                // stands for.
                val fontLabelFontFamily: FontFamily? =
                    when (font) {
                        AppSettings.AppFont.APPY -> overpass
                        AppSettings.AppFont.CLASSY -> lastik
                        AppSettings.AppFont.GOOGLE_Y -> googleSansFlex
                    }
                // The name text differs from the label only for CLASSY, whose name is set in
                // overpass rather than lastik.
                val fontNameFontFamily: FontFamily? =
                    when(font) {
                        AppSettings.AppFont.APPY -> overpass
                        AppSettings.AppFont.CLASSY -> overpass
                        AppSettings.AppFont.GOOGLE_Y -> googleSansFlex
                    }

                // weight(1f) gives every column an equal share of the row width left after
                // spacing; with three entries, each gets one third.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // With enabled set to false, the card ignores taps, so the coming-soon font
                    // never reaches setAppFont and swaps to the disabled colours.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(100.dp),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 1.dp,
                            disabledElevation = 1.dp
                        ),
                        onClick = {
                            settings.setAppFont(font)
                        },
                        enabled = !isComingSoon,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerLowest,
                            disabledContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.45f)
                        ),
                        shape = RoundedCornerShape(Alot.dp),
                        border =
                            when {
                                // The branches are checked in order, so selection wins. If
                                // selectedFont ever held GOOGLE_Y, that card would show the 2dp
                                // primary border while still disabled.
                                isSelected -> BorderStroke(
                                    width = 2.dp,
                                    color = MaterialTheme.colorScheme.primary
                                )
                                // An unselected coming-soon card gets a fainter outline (alpha
                                // 0.35) than other unselected cards (alpha 0.5).
                                isComingSoon -> BorderStroke(
                                    width = 1.dp,
                                    color = MaterialTheme.colorScheme.outlineVariant.copy(
                                        alpha = 0.35f
                                    )
                                )
                                else -> BorderStroke(
                                    width = 1.dp,
                                    color = MaterialTheme.colorScheme.outlineVariant.copy(
                                        alpha = 0.5f
                                    )
                                )
                            }
                    ) {
                        // The font and both families are passed as computed above; the preview and
                        // name layout are left entirely to FontOptionContent.
                        FontOptionContent(font, fontLabelFontFamily, fontNameFontFamily)
                    }
                    if (isComingSoon) {
                        // The caption sits below the card and is centred to the column width, not
                        // inside the card.
                        Text(
                            text = stringResource(R.string.coming_soon),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = Bit.dp),
                            color = MaterialTheme.colorScheme.outlineVariant,
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontFamily = googleSansFlex,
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
}
