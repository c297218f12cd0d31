package com.zenletia.zenletia.android

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.PaneScaffoldDirective
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.FontFamily

/**
 * Lower-case names for the theme's font families and locals, as the components read them.
 */
val localAppUsesUppercase: ProvidableCompositionLocal<Boolean> = LocalAppUsesUppercase

val overpass: FontFamily = Overpass

val lastik: FontFamily = Lastik

@OptIn(ExperimentalTextApi::class)
val googleSansFlex: FontFamily = GoogleSansFlex

/**
 * The pane layout the activity computes from the window size; null outside the activity, where
 * screens fall back to the navigator's own directive.
 */
@OptIn(ExperimentalMaterial3AdaptiveApi::class)
val localPaneScaffoldDirective: ProvidableCompositionLocal<PaneScaffoldDirective?> =
    staticCompositionLocalOf { null }
