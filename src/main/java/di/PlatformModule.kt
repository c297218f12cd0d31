package di

import android.content.Context
import com.russhwolf.settings.Settings
import com.russhwolf.settings.SharedPreferencesSettings
import com.zenletia.zenletia.AndroidPlatform
import com.zenletia.zenletia.Platform
import dependencies.LocationController
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * What the Android platform provides: the preferences the settings are stored in, the location
 * controller (also the shared one), and the platform itself.
 */
val platformModule = module {
    single<Settings> {
        SharedPreferencesSettings(androidContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE))
    }
    single { LocationController.sharedOrNull() ?: LocationController().also { LocationController.initialize(it) } }
    single<Platform> { AndroidPlatform() }
}

private const val PREFERENCES_NAME = "settings"
