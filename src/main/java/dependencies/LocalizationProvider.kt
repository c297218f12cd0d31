package dependencies

import android.content.Context
import android.util.Log
import java.util.IllegalFormatException

/**
 * Gives the app's texts: the string resource named by a key, filled in with its arguments, from
 * the resources of [context]. The app makes one at start and hands it to [initialize]; the
 * top-level `localizationProvider` and `getLocalizationProvider()` give that one back.
 */
class LocalizationProvider(private val context: Context) {

    /** The country of the current locale (ISO 3166 alpha-2, e.g. "US"); null when it has none. */
    val locale: String?
        get() = context.resources.configuration.locales[0].country.ifBlank { null }

    /**
     * The string resource named [key], formatted with [args]. A key with no resource gives the
     * key itself, so a missing text shows up where it is used rather than as a blank.
     */
    fun getString(key: String, vararg args: Any?): String {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        if (id == 0) {
            Log.w(TAG, "No string resource for key \"$key\"")
            return key
        }
        if (args.isEmpty()) return context.getString(id)
        return try {
            context.getString(id, *args)
        } catch (e: IllegalFormatException) {
            Log.w(TAG, "String resource \"$key\" does not take its arguments", e)
            context.getString(id)
        }
    }

    companion object {
        private const val TAG = "LocalizationProvider"

        /** The provider the app made at start; null until [initialize] runs. */
        var shared: LocalizationProvider? = null
            private set

        fun initialize(provider: LocalizationProvider) {
            shared = provider
        }
    }
}

/** The app's one [LocalizationProvider]; throws while the app has not made it yet. */
val localizationProvider: LocalizationProvider
    get() = checkNotNull(LocalizationProvider.shared) { "LocalizationProvider is not initialized" }
