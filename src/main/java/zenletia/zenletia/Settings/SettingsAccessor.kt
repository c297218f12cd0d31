package zenletia.zenletia.Settings

/**
 * The app's settings: the instance Koin hands out, so it is the one the screens observe.
 */
val settings: AppSettings
    get() = getSettings()
