/*
 * Builds IconPoints and WeatherPoints from condition lists, wind movements and timeframes. It
 * compares the strings IconPoint produces, and the condition queries of WeatherPoint, with
 * expected values. The expected strings join the sky, precipitation, storm and wind parts with
 * hyphens, in an order that does not follow the order of the input list.
 */
package Attributes.Weather

import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity
import Props.Levels.WIntensity

import com.zenletia.zenletia.android.PlainJvm

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.UcKind
import zenletia.zenletia.Attributes.Conditions.Clear
import zenletia.zenletia.Attributes.Conditions.Cloudy
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Conditions.Unclear
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe

import networking.sources.DecodedWeather

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class WeatherPointJvmTest {
    /**
     * Rain of the NORMAL kind at LIGHT intensity, shared by several tests.
     */
    private val lightRain = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)

    @Test
    fun clearSkiesTakeTheTimeOfDayAndTheWind() {
        // Expected: DARK adds _night, and no timeframe gives _day.
        assertEquals("mainly_clear_night", IconPoint(listOf(Clear(Clarity.MAINLY)), listOf(), Timeframe.DARK).z)
        assertEquals("mainly_clear_day", IconPoint(listOf(Clear(Clarity.MAINLY)), listOf()).z)
        assertEquals("mainly_clear", IconPoint(listOf(Clear(Clarity.MAINLY)), listOf(), Timeframe.EVENING).x)
        // FULLY cloudy is named overcast, and a BREEZE adds -breezy after it.
        assertEquals("overcast-breezy", IconPoint(listOf(Cloudy(Cloudiness.FULLY)), listOf(Air.Movement(WIntensity.BREEZE)), Timeframe.LIGHT).z)
        // A calm wind adds nothing.
        assertEquals("mostly_cloudy", IconPoint(listOf(Cloudy(Cloudiness.MOSTLY)), listOf(Air.Movement(WIntensity.CALM))).z)
    }

    @Test
    fun precipitationShowsUnderAClearSkyAndThunderJoinsIt() {
        // At NIGHT the clear part takes _night while the rain keeps its plain name, and WIND adds
        // -windy at the end.
        val icon = IconPoint(listOf(Clear(Clarity.PARTLY), lightRain), listOf(Air.Movement(WIntensity.WIND)), Timeframe.NIGHT)
        assertEquals("partly_clear-light_rain", icon.x)
        assertEquals("partly_clear_night-light_rain-windy", icon.z)
        // Under full cloud only the rain is named.
        assertEquals("light_rain", IconPoint(listOf(Cloudy(Cloudiness.FULLY), lightRain), listOf()).z)
        // Moderate snow is named as the icons name it, as moderate rain is.
        assertEquals("moderate_snow", IconPoint(listOf(Cloudy(Cloudiness.FULLY), Precipitation(PKind.Snow)), listOf()).z)
        // Thunder follows the rain, and here the WIND adds no -windy part.
        assertEquals("light_rain-thunder", IconPoint(listOf(lightRain, Storm(SKind.THUNDER)), listOf(Air.Movement(WIntensity.WIND))).z)
        // The storm is given first, yet the cloud part still comes first.
        assertEquals("overcast-thunder", IconPoint(listOf(Storm(SKind.THUNDER), Cloudy(Cloudiness.FULLY)), listOf()).z)
        assertEquals("fog", IconPoint(listOf(Unclear(UcKind.FOG)), listOf()).z)
        // Families alone have no icon.
        assertEquals("", IconPoint(listOf(Macro.CLOUDY), listOf()).z)
    }

    @Test
    fun conditionQueriesMatchFamiliesOrExactConditions() {
        // Decoded as mostly cloudy with light rain.
        val weather = WeatherPoint("code", decoded = DecodedWeather(listOf(Cloudy(Cloudiness.MOSTLY), lightRain), listOf()))

        // Precipitation is the expected family even though the cloud comes first in the list.
        assertEquals(Macro.PRECIPITATION, weather.macro)
        // A family matches any condition in it, while an exact condition must match its level too,
        // so FULLY fails.
        assertTrue(weather.isCondition(Macro.CLOUDY))
        assertTrue(weather.isCondition(Cloudy(Cloudiness.MOSTLY)))
        assertFalse(weather.isCondition(Cloudy(Cloudiness.FULLY)))
        // Expected to be true when at least one of the given families is present.
        assertTrue(weather.areConditions(Macro.STORM, Macro.PRECIPITATION))
        assertFalse(weather.areConditions(Macro.STORM))
        assertEquals(lightRain, weather.getCondition(Macro.PRECIPITATION))
        // A WeatherPoint built with no arguments is expected to be CLEAR.
        assertEquals(Macro.CLEAR, WeatherPoint().macro)
    }
}
