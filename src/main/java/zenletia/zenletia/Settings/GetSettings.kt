package zenletia.zenletia.Settings

import org.koin.core.context.GlobalContext

/**
 * The AppSettings instance Koin holds, or an in-memory one when no Koin graph is running.
 */
fun getSettings(): AppSettings =
    GlobalContext.getOrNull()?.getOrNull<AppSettings>() ?: AppSettings.detached
