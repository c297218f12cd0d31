package zenletia.zenletia.Attributes.Conditions

import zenletia.zenletia.Settings.settings

import libs.Color

/**
 * The [dark] background with white text in dark mode, else the [light] one with black text.
 */
internal fun modeColors(dark: String, light: String): Pair<Color, Color> =
    if (settings.inDarkMode) Pair(Color(dark), Color("FFFFFF")) else Pair(Color(light), Color("000000"))
