/*
 * Checks resource lookups under Robolectric with a plain Application, so no rule launches
 * MainActivity. It covers the app name string, and which drawable toResource picks for snow, sleet
 * and hail icon points in the WARM icon set, both alone under a full cloud cover and under a
 * partly clear night sky.
 */
package com.zenletia.zenletia.android

import Attributes.Weather.IconPoint
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zenletia.zenletia.android.models.toResource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Settings.AppSettings

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ResourcesTest {
    @Test
    fun appNameComesFromTheMergedResources() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("Zenletia", context.getString(R.string.app_name))
    }

    @Test
    fun snowSleetAndHailDrawTheirIconsAloneAndUnderAClearSky() {
        val kinds = listOf(PKind.Snow, PKind.Rain(RKind.SLEET), PKind.Rain(RKind.HAIL))
        // Under a fully cloudy sky, each kind maps to its moderate drawable. Here Precipitation is
        // built without an intensity.
        val alone = kinds.map { IconPoint(listOf(Cloudy(Cloudiness.FULLY), Precipitation(it)), listOf()).toResource(AppSettings.IconSet.WARM) }
        assertEquals(listOf(R.drawable.moderate_snow, R.drawable.moderate_sleet, R.drawable.moderate_hail), alone)
        // Light, moderate and heavy alike.
        for (intensity in listOf(PIntensity.LIGHT, PIntensity.MODERATE, PIntensity.HEAVY)) {
            // Under a partly clear sky at night, each kind picks its partly_clear_night drawable.
            // The intensity is used as the failure message, so a failing case names itself.
            val underClearSky = kinds.map { IconPoint(listOf(Clear(Clarity.PARTLY), Precipitation(it, intensity)), listOf(), Timeframe.NIGHT).toResource(AppSettings.IconSet.WARM) }
            assertEquals("$intensity", listOf(R.drawable.partly_clear_night_snow, R.drawable.partly_clear_night_sleet, R.drawable.partly_clear_night_hail), underClearSky)
        }
    }
}
