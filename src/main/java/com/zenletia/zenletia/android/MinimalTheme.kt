/*
 * Builds the app's Compose theme: font families, a typography builder, extra palette colors and
 * the MinimalTheme wrapper that puts them together. MinimalTheme works out dark or light from its
 * theme argument and picks a dynamic or fixed color scheme based on the theme and API level. It
 * then makes the status bar transparent and edge-to-edge, provides font-related composition
 * locals, and hands colors, shapes and typography to MaterialTheme. The font choice reaches the UI
 * through fontFamilyFor, summaryFontFamilyFor and appTypography. The ColorScheme extension getters
 * read the global settings object rather than MinimalTheme's arguments.
 */
package com.zenletia.zenletia.android

import android.app.Activity
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

import zenletia.zenletia.Settings.AppSettings.AppFont
import zenletia.zenletia.Settings.AppSettings.AppFont.APPY
import zenletia.zenletia.Settings.AppSettings.AppFont.CLASSY
import zenletia.zenletia.Settings.AppSettings.AppFont.GOOGLE_Y
import zenletia.zenletia.Settings.AppSettings.Theme
import zenletia.zenletia.Settings.AppSettings.Theme.DARK
import zenletia.zenletia.Settings.AppSettings.Theme.LIGHT
import zenletia.zenletia.Settings.AppSettings.Theme.MATERIAL_YOU
import zenletia.zenletia.Settings.AppSettings.Theme.SYSTEM
import zenletia.zenletia.Settings.settings

import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Bit
import com.zenletia.zenletia.android.libs.Some

/**
 * Only Black, Medium and SemiBold have upright files besides the default-weight regular font,
 * which is registered without an explicit weight. Italics exist only for SemiBold, Bold and Black,
 * so other weight and style requests fall back to Compose's font matching.
 */
val Overpass = FontFamily(
    Font(R.font.overpass_black, FontWeight.Black),
    Font(R.font.overpass_regular),
    Font(R.font.overpass_medium, FontWeight.Medium),
    Font(R.font.overpass_semi_bold, FontWeight.SemiBold),
    Font(R.font.overpass_semi_bold_italic, FontWeight.SemiBold, FontStyle.Italic),
    Font(R.font.overpass_bold_italic, FontWeight.Bold, FontStyle.Italic),
    Font(R.font.overpass_black_italic, FontWeight.Black, FontStyle.Italic)
)

/**
 * Single upright face at Normal weight; summaryFontFamilyFor uses it for the CLASSY font setting.
 */
val Lastik = FontFamily(
    Font(R.font.lastik_free, FontWeight.Normal)
)

/**
 * Carries the experimental annotation because the family relies on variation settings, so every
 * reader must opt in, as fontFamilyFor does.
 */
@ExperimentalTextApi
val GoogleSansFlex = googleSansFlexFamily()

/**
 * Defaults apply only outside a MinimalTheme provider: Overpass, no size or line-height
 * adjustment, with italics and uppercase on. Being static locals, a changed value recomposes the
 * whole provided subtree instead of tracking individual reads.
 */
val LocalSummaryFontFamily = staticCompositionLocalOf { Overpass }
val LocalSummaryFontSizeAdjustment = staticCompositionLocalOf { 0.sp }
val LocalSummaryLineHeightAdjustment = staticCompositionLocalOf { 0.sp }
val LocalAppUsesItalics = staticCompositionLocalOf { true }
val LocalAppUsesUppercase = staticCompositionLocalOf { true }

/**
 * Top-level typography with Overpass and italics enabled, the same result MinimalTheme builds for
 * the APPY and CLASSY fonts when no typography is passed.
 */
val AppTypography = appTypography(Overpass)

/**
 * Weight maps directly to the variable font's weight axis, for example 600 for SemiBold. Italic is
 * a slant of -10 rather than a separate file, and the "wdth" and "ROND" axes are set explicitly,
 * with width defaulting to 100.
 */
@ExperimentalTextApi
private fun googleSansFlexVariation(
    weight: Int,
    italic: Boolean = false,
    width: Float = 100f
) = FontVariation.Settings(
    FontVariation.weight(weight),
    FontVariation.slant(if (italic) -10f else 0f),
    FontVariation.Setting("wdth", width),
    FontVariation.Setting("ROND", 100f)
)

/**
 * Registers the same variable font file ten times, once per weight from Normal to ExtraBold in
 * upright and italic. Each entry carries its own variation settings, so Compose picks the matching
 * instance by requested weight and style.
 */
@ExperimentalTextApi
private fun googleSansFlexFamily(width: Float = 100f) = FontFamily(
    Font(R.font.google_sans_flex_variable, FontWeight.Normal, variationSettings = googleSansFlexVariation(400, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.Medium, variationSettings = googleSansFlexVariation(500, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.SemiBold, variationSettings = googleSansFlexVariation(600, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.Bold, variationSettings = googleSansFlexVariation(700, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.ExtraBold, variationSettings = googleSansFlexVariation(800, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.Normal, FontStyle.Italic, variationSettings = googleSansFlexVariation(400, italic = true, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.Medium, FontStyle.Italic, variationSettings = googleSansFlexVariation(500, italic = true, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.SemiBold, FontStyle.Italic, variationSettings = googleSansFlexVariation(600, italic = true, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.Bold, FontStyle.Italic, variationSettings = googleSansFlexVariation(700, italic = true, width = width)),
    Font(R.font.google_sans_flex_variable, FontWeight.ExtraBold, FontStyle.Italic, variationSettings = googleSansFlexVariation(800, italic = true, width = width))
)

/**
 * APPY and CLASSY share Overpass for the main UI; they only differ in the summary font. The when
 * is exhaustive over AppFont, so a new constant will not compile until it is mapped here.
 */
@OptIn(ExperimentalTextApi::class)
internal fun fontFamilyFor(appFont: AppFont): FontFamily = when (appFont) {
    AppFont.APPY, AppFont.CLASSY -> Overpass
    AppFont.GOOGLE_Y -> GoogleSansFlex
}

/**
 * Chooses the font for summary text, which MinimalTheme publishes through LocalSummaryFontFamily.
 * APPY reuses its main family, while CLASSY switches to Lastik.
 */
@OptIn(ExperimentalTextApi::class)
private fun summaryFontFamilyFor(appFont: AppFont): FontFamily = when (appFont) {
    AppFont.APPY -> fontFamilyFor(appFont)
    AppFont.CLASSY -> Lastik
    AppFont.GOOGLE_Y -> GoogleSansFlex
}

/**
 * Returns a Material Typography with fixed sizes and weights on the given family. Any style not
 * listed keeps Material's default.
 */
@OptIn(ExperimentalTextApi::class)
internal fun appTypography(
    fontFamily: FontFamily,
    useItalics: Boolean = true
) : Typography {
    // The italic or normal style is applied to displaySmall, the headline, title and label styles
    // only. displayLarge, displayMedium and the body styles stay upright regardless of useItalics.
    val style = if (useItalics) FontStyle.Italic else FontStyle.Normal
    // Relative line heights scale with size: bodyMedium gets 16 × 1.35 = 21.6sp and bodySmall gets
    // 12 × 1.25 = 15sp.
    return Typography(
        displayLarge = TextStyle(
            fontSize = 48.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        ),
        displayMedium = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        ),
        displaySmall = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Black,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        headlineSmall = TextStyle(
            fontSize = 8.sp,
            fontWeight = FontWeight.SemiBold,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        headlineMedium = TextStyle(
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        titleSmall = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        titleMedium = TextStyle(
            fontSize = 32.sp,
            fontWeight = FontWeight.Black,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        titleLarge = TextStyle(
            fontSize = 64.sp,
            fontWeight = FontWeight.Black,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        labelLarge = TextStyle(
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        labelMedium = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        labelSmall = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            fontStyle = style,
            fontFamily = fontFamily
        ),
        bodyLarge = TextStyle(
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily
        ),
        bodyMedium = TextStyle(
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
            lineHeight = 1.35.em
        ),
        bodySmall = TextStyle(
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = fontFamily,
            lineHeight = 1.25.em
        )
    )
}

/**
 * With Material You active, the accent comes from the surrounding MaterialTheme's surfaceTint, not
 * from the receiver scheme. Otherwise a fixed pair is chosen by settings.inDarkMode, which these
 * getters read instead of MinimalTheme's isDark.
 */
val ColorScheme.accent : Color
    @Composable get() =
        if (isMaterialYouEnabled()) MaterialTheme.colorScheme.surfaceTint else
            Color(if (settings.inDarkMode) 0xFFEDAD0C else 0xFFFFD358)

val ColorScheme.secondaryAccent : Color
    @Composable get() =
        if (isMaterialYouEnabled()) MaterialTheme.colorScheme.surfaceTint else
            Color(if (settings.inDarkMode) 0xFFEDAD0C else 0xFFFFAA33)

val ColorScheme.accentSurface : Color
    @Composable get() =
        if (isMaterialYouEnabled()) MaterialTheme.colorScheme.surfaceTint else
            Color(if (settings.inDarkMode) 0xFFDEF4FE else 0xFFDEF4FE)

/**
 * Pairs with accent: onPrimary of the current MaterialTheme under Material You, otherwise always
 * black.
 */
val ColorScheme.onAccent : Color
    @Composable get() =
        if (isMaterialYouEnabled()) MaterialTheme.colorScheme.onPrimary else
            Color.Black

/**
 * The getters from here on ignore Material You and pick only between a dark-mode and a light-mode
 * constant.
 */
val ColorScheme.success : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF0D4C0C else 0xFF157813)

val ColorScheme.onSuccess : Color
    @Composable get() = Color.White

val ColorScheme.blue : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF003977 else 0xFF77B9FF)

val ColorScheme.googlePlayBlue : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF174EA6 else 0xFF1A73E8)

val ColorScheme.green : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF10491A else 0xFF1B812D)

val ColorScheme.lightBlue : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF0971A0 else 0xFFEEF9FE)

val ColorScheme.lightPurple : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF2A2637 else 0xFFF1F0F4)

/**
 * In dark mode this delegates to the red getter, so it yields red's dark-mode value; only light
 * mode has its own tint.
 */
val ColorScheme.lightRed : Color
    @Composable get() = if (settings.inDarkMode) red else Color(0xFFFFECEB)

val ColorScheme.purple : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF7A7096 else 0xFF7A7096)

val ColorScheme.red : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFFB80A00 else 0xFFDA0C00)

val ColorScheme.tertiaryBackground : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF222222 else 0xFFFFFFFF)

val ColorScheme.yellow : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF997B00 else 0xFFFFED99)

val ColorScheme.darkYellow : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFF886D00 else 0xFFFFCC00)

val ColorScheme.darkOrange : Color
    @Composable get() = Color(if (settings.inDarkMode) 0xFFAA6300 else 0xFFFF9500)

/**
 * Reads the global theme setting as Compose state, so callers recompose when it changes. It also
 * requires API 31 or later, because dynamic color is unavailable below that.
 */
@Composable
private fun isMaterialYouEnabled() =
    settings.theme.collectAsState().value == MATERIAL_YOU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

/**
 * A null theme, SYSTEM and MATERIAL_YOU all follow the system dark setting; only LIGHT and DARK
 * force a mode. A typography argument replaces the generated one entirely, but the font locals are
 * still derived from font.
 */
@Composable
fun MinimalTheme(
        theme: Theme? = SYSTEM,
        font: AppFont = APPY,
        typography: Typography? = null,
        content: @Composable () -> Unit
) {
    val isDark = when (theme) { LIGHT -> false; DARK -> true; else -> isSystemInDarkTheme() }
    // Dynamic colors come from the current Context on API 31 and later. On older devices
    // Material's baseline schemes stand in, though that result is always replaced below.
    var colorScheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        if (isDark) dynamicDarkColorScheme(LocalContext.current) else dynamicLightColorScheme(LocalContext.current)
    else
        if (isDark) darkColorScheme() else lightColorScheme()
    // Keeps the dynamic palette but forces a monochrome primary, black on light and white on dark.
    val googleYouLightColorScheme = colorScheme.copy(primary = Color.Black)
    val googleYouDarkColorScheme = colorScheme.copy(primary = Color.White)
    // Material You keeps the dynamic palette with a monochrome primary; otherwise the app's own palette is used
    colorScheme = if (theme != MATERIAL_YOU || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        // Fixed app palette, also used when MATERIAL_YOU is requested on an API level below 31,
        // for example API 30, where the condition's second half is true. Fields not listed keep
        // the Material baseline values.
        if (isDark) darkColorScheme(
                        primary = Color.White,
                        onPrimary = Color.Black,
                        secondary = Color(0xFF8C6607),
                        onSecondaryContainer = Color(0xFFEEEEEE),
                        tertiary = Color(0xFF8C6607),
                        surface = Color(0xFF1A1A1A),
                        background = Color(0xFF1A1A1A),
                        surfaceVariant = Color(0xFF313131),
                        onSurfaceVariant = Color(0xFFF6F6F6),
                        onError = Color.White,
                        outline = Color(0xFFDEDEDE),
                        outlineVariant = Color(0xFFBCBCBC),
                        surfaceDim = Color(0xFF292929),
                        surfaceContainer = Color(0xFF2B2B2B),
                        surfaceContainerHigh = Color(0xFF333333),
                        surfaceContainerHighest = Color(0xFF3B3B3B),
                        surfaceContainerLow = Color(0xFF222222),
                        surfaceContainerLowest = Color(0xFF1A1A1A)
        ) else lightColorScheme(
                        primary = Color.Black,
                        onPrimary = Color.White,
                        secondary = Color(0xFF333333),
                        onSecondaryContainer = Color(0xFFEEEEEE),
                        tertiary = Color(0xFF500CCD),
                        surface = Color(0xFFF9F9F9),
                        background = Color(0xFFF9F9F9),
                        surfaceVariant = Color(0xFFFFFFFF),
                        onError = Color.White,
                        outline = Color(0xFF878787),
                        outlineVariant = Color(0xFF989898),
                        surfaceDim = Color(0xFFEEEEEE),
                        surfaceContainer = Color(0xFFEEEEEE),
                        surfaceContainerHigh = Color(0xFFE6E6E6),
                        surfaceContainerHighest = Color(0xFFDDDDDD),
                        surfaceContainerLow = Color(0xFFF6F6F6),
                        surfaceContainerLowest = Color(0xFFFFFFFF)
        )
    } else if (isDark) googleYouDarkColorScheme else googleYouLightColorScheme

    // Window changes are skipped in edit mode, as in layout previews, since the cast below needs a
    // real Activity context.
    val view = LocalView.current
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the window flags track isDark
        // changes.
        SideEffect {
            // The transparent status bar plus setDecorFitsSystemWindows(false) draws content
            // edge-to-edge. Light status bar icons are turned off in dark mode so icons stay
            // readable.
            val window = (view.context as Activity).window
            window.statusBarColor = Color.Transparent.toArgb()
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
        }
    }

    // Small, medium and large radii come from the shared size constants in libs; extraLarge is
    // fixed at 20dp.
    val shapes = Shapes(
        small = RoundedCornerShape(Bit.dp),
        medium = RoundedCornerShape(Some.dp),
        large = RoundedCornerShape(Alot.dp),
        extraLarge = RoundedCornerShape(20.dp)
    )

    // CLASSY enlarges summary text by 2sp and its line height by 1sp. GOOGLE_Y turns off italics
    // and uppercase; the other fonts keep both on.
    CompositionLocalProvider(
        LocalSummaryFontFamily provides summaryFontFamilyFor(font),
        LocalSummaryFontSizeAdjustment provides if (font == CLASSY) 2.sp else 0.sp,
        LocalSummaryLineHeightAdjustment provides if (font == CLASSY) 1.sp else 0.sp,
        LocalAppUsesItalics provides (font != GOOGLE_Y),
        LocalAppUsesUppercase provides (font != GOOGLE_Y)
    ) {
        // Without an explicit typography, the generated one uses the main font family and passes
        // font != GOOGLE_Y as useItalics, matching LocalAppUsesItalics.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = shapes,
            typography = typography ?: appTypography(fontFamilyFor(font), font != GOOGLE_Y),
            content = content
        )
    }
}
