/*
 * Renders the appearance settings screen as a lazily built list: a row of theme cards, followed by
 * an icon set item and an app font item. The theme, font and icon set flows from AppSettings are
 * collected as Compose state, so a change in any of them recomposes the list and updates the
 * selection border or the values passed down. Tapping a theme card calls setTheme with that option
 * and the system dark-mode flag. The icon set and font items receive the same settings instance
 * along with their current value.
 */
package com.zenletia.zenletia.android.screens.settings

import android.os.Build
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import zenletia.zenletia.Settings.AppSettings
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Excess
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AppearanceSettingsPane(settings: AppSettings = koinViewModel()) {
    val theme = settings.theme.collectAsState()
    val appFont = settings.appFont.collectAsState()
    val iconSet = settings.iconSet.collectAsState()

    LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        
        stickyHeader {
        }

        item {

            // Each card gets weight(1f), so the visible options share the row width equally: three
            // cards take a third each below Android 12, and four take a quarter each from Android
            // 12 on.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = Alot.dp, vertical = 0.dp).padding(vertical = Excess.dp), horizontalArrangement = Arrangement.spacedBy(Alot.dp), verticalAlignment = Alignment.Top) {

                AppSettings.Theme.entries.forEach { themeOption ->

                    if (themeOption == AppSettings.Theme.MATERIAL_YOU && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return@forEach

                    val themeOptionSelected = theme.value == themeOption
                    // This flag is captured by the click lambda, so setTheme receives the system
                    // dark-mode state from the most recent composition.
                    val isDarkTheme = isSystemInDarkTheme()

                    // Card colors and border override
                    val themeColors = when (themeOption) {
                        AppSettings.Theme.SYSTEM -> Color.Transparent
                        AppSettings.Theme.LIGHT -> Color(0xFFF9F9F9)
                        AppSettings.Theme.DARK -> Color(0xFF1A1A1A)
                        AppSettings.Theme.MATERIAL_YOU -> {
                            val context = LocalContext.current
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                val dynamicColors = if (isSystemInDarkTheme()) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
                                dynamicColors.primary
                            } else {
                                if (isSystemInDarkTheme()) Color(0xFF1A1A1A) else Color(0xFFF9F9F9)
                            }
                        }
                    }
                    // Only the card matching the collected theme gets a 2dp border in the primary
                    // colour; the others pass null and draw no border.
                    val themeCardBorder: BorderStroke? = if (themeOptionSelected) BorderStroke(2.dp, MaterialTheme.colorScheme.primary) else null


                    Card(onClick = { settings.setTheme(themeOption, isDarkTheme) }, modifier = Modifier.weight(1f).height(100.dp).padding(0.dp), shape = RoundedCornerShape(Alot.dp), border = themeCardBorder, colors = CardDefaults.cardColors(containerColor = themeColors), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp) ) {
                        themeCardContent(themeOption)
                    }
                }
            }
        }

        stickyHeader {
        }

        item {
            // Reading iconSet.value inside this item means a new icon set value recomposes this
            // item.
            iconSetItem(iconSet = iconSet.value, settings = settings)
        }

        stickyHeader {
        }

        item {
            appFontItem(appFont = appFont.value, settings = settings)
        }

        item {
        }
    }
}
