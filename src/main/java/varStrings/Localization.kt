package varStrings

import dependencies.LocalizationProvider

/** The app's one [LocalizationProvider], the same one `dependencies.localizationProvider` gives. */
val localizationProvider: LocalizationProvider
    get() = dependencies.localizationProvider
