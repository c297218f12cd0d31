package com.zenletia.zenletia.android.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.font.FontFamily
import zenletia.zenletia.Settings.AppSettings

/** A theme card's body: its name and swatches (AppearanceSettingsPaneContent). */
@Composable
internal fun ColumnScope.themeCardContent(theme: AppSettings.Theme) {
    AppearanceSettingsPaneContent(theme)
}

/** The icon set row of the appearance pane (IconSetItem), showing iconSet as chosen. */
@Composable
internal fun LazyItemScope.iconSetItem(iconSet: AppSettings.IconSet, settings: AppSettings) {
    val selected = rememberUpdatedState(iconSet)
    val item = remember(settings) { IconSetItem(selected, settings) }
    with(item) { Content() }
}

/** The font row of the appearance pane (FontOptionItem), showing appFont as chosen. */
@Composable
internal fun LazyItemScope.appFontItem(appFont: AppSettings.AppFont, settings: AppSettings) {
    val selected = rememberUpdatedState(appFont)
    val item = remember(settings) { FontOptionItem(selected, settings) }
    with(item) { invoke() }
}

/** A font card's body (AppearanceSettingsFontColumn); a missing family falls back to the default. */
@Composable
internal fun ColumnScope.FontOptionContent(
    font: AppSettings.AppFont,
    labelFamily: FontFamily?,
    nameFamily: FontFamily?,
) {
    AppearanceSettingsFontColumn(font, labelFamily ?: FontFamily.Default, nameFamily ?: FontFamily.Default)
}
