/*
 * Shows one font choice in the appearance settings as two left-aligned lines: the font's name in
 * bold, then its description. The caller passes in both font families, so each line can be drawn
 * in whatever typeface it chooses. Both lines look up their string resources from the same AppFont
 * value.
 */
package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import zenletia.zenletia.Settings.AppSettings

import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

/**
 * The ColumnScope receiver means this can only be called inside a Column's content, though the
 * body uses no scope members.
 */
@Composable
internal fun ColumnScope.AppearanceSettingsFontColumn(
    font: AppSettings.AppFont,
    headlineFont: FontFamily,
    descriptionFont: FontFamily,
) {
    // The column fills the space it is given, and spacedBy with CenterVertically puts a gap of Bit
    // between the two texts and centers the pair vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Alot.dp,
                top = Bit.dp,
                end = Some.dp,
                bottom = Some.dp
            ),
        verticalArrangement = Arrangement.spacedBy(
            space = Bit.dp,
            alignment = Alignment.CenterVertically
        ),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(
                id = when (font) {
                    AppSettings.AppFont.APPY -> {
                        R.string.font_appy
                    }
                    AppSettings.AppFont.CLASSY -> {
                        R.string.font_classy
                    }
                    AppSettings.AppFont.GOOGLE_Y -> {
                        R.string.font_google_y
                    }
                }
            ),
            modifier = Modifier
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = (MaterialTheme.typography.bodySmall.fontSize.value + 4f).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = headlineFont,
                textAlign = TextAlign.Start
            )
        )

        // The description uses the same enlarged size as the name but normal weight and
        // descriptionFont, so only weight and family tell the two lines apart.
        Text(
            text = stringResource(
                id = when (font) {
                    AppSettings.AppFont.APPY -> {
                        R.string.font_appy_description
                    }
                    AppSettings.AppFont.CLASSY -> {
                        R.string.font_classy_description
                    }
                    AppSettings.AppFont.GOOGLE_Y -> {
                        R.string.font_google_y_description
                    }
                }
            ),
            modifier = Modifier
                .fillMaxWidth(),
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = (MaterialTheme.typography.bodySmall.fontSize.value + 4f).sp,
                fontWeight = FontWeight.Normal,
                fontFamily = descriptionFont,
                textAlign = TextAlign.Start
            )
        )
    }
}
