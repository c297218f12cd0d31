package varStrings

import dependencies.LocalizationProvider

/** The app's one [LocalizationProvider], as `localizationProvider` gives it. */
fun getLocalizationProvider(): LocalizationProvider = dependencies.localizationProvider
