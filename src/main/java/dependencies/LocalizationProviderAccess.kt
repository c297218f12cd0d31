package dependencies

/** The app's one [LocalizationProvider], as `localizationProvider` gives it. */
fun getLocalizationProvider(): LocalizationProvider = localizationProvider
