/*
 * Checks, on the plain JVM, how a DayCast answers a lookup by endpoint and extreme, which
 * endpoints a cast's point map lists, and whether a copy is independent. The lookup test expects
 * the whole-day maximum for MAX and the nighttime minimum for MIN. An endpoint with a single value
 * gives that value for either end. An unset endpoint gives null.
 */
package Cast.Day

import Cast.Hour.HourCast

import Props.Endpoint

import com.zenletia.zenletia.android.PlainJvm

import zenletia.zenletia.Props.Point.PercentagePoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit

import libs.Enums.Extrema

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class DayCastJvmTest {
    /**
     * Celsius point on the TEMPERATURE endpoint; the hour test also uses it for a dew point value.
     */
    private fun temperature(value: Double) = TemperaturePoint(value, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE)

    @Test
    fun extremesFallBackFromTheWholeDayToDaytimeAndNighttime() {
        val max = temperature(21.0)
        val nightMin = temperature(9.0)
        val humidity = PercentagePoint(60.0, Endpoint.HUMIDITY)
        val day = DayCast().apply {
            temperatureMax = max
            temperatureNightMin = nightMin
            this.humidity = humidity
        }

        assertSame(max, day[Endpoint.TEMPERATURE, Extrema.MAX])
        assertSame(nightMin, day[Endpoint.TEMPERATURE, Extrema.MIN])
        // An endpoint with one value gives it for both ends, also when no series can decide.
        assertSame(humidity, day[Endpoint.HUMIDITY, Extrema.MIN, true])
        assertSame(humidity, day[Endpoint.HUMIDITY, Extrema.MAX])
        // Apparent temperature has no field set here, so the lookup is expected to give null
        // rather than borrow the temperature values.
        assertNull(day[Endpoint.APPARENT_TEMPERATURE, Extrema.MAX])
    }

    @Test
    fun aCastsPointsAreTheEndpointsItHoldsAValueFor() {
        val day = DayCast().apply {
            temperatureDayMax = temperature(18.0)
            precipProbability = PercentagePoint(40.0, Endpoint.PRECIP_PROBABILITY)
        }
        // Only endpoints holding a value appear as keys, and setting just the daytime maximum is
        // enough to list TEMPERATURE.
        assertEquals(setOf(Endpoint.TEMPERATURE, Endpoint.PRECIP_PROBABILITY), day.allPoints.keys)

        val hour = HourCast().apply {
            dewPoint = temperature(4.0)
            cloudCover = PercentagePoint(80.0, Endpoint.CLOUD_COVER)
        }
        assertEquals(setOf(Endpoint.DEW_POINT, Endpoint.CLOUD_COVER), hour.allPoints.keys)
        // A single-value endpoint can also be read with the two-argument lookup, which returns the
        // same instance as the field.
        assertSame(hour.cloudCover, hour[Endpoint.CLOUD_COVER])
    }

    @Test
    fun aCopyKeepsTheValuesButNotTheIdentity() {
        val day = DayCast().apply { temperatureMax = temperature(12.0); index = 3 }
        val copy = DayCast.copy(day)

        // Clearing the copy's field must leave the source's field as it was, while the copied
        // index stays 3.
        copy.temperatureMax = null
        assertEquals(3, copy.index)
        assertSame(day.temperatureMax, day[Endpoint.TEMPERATURE, Extrema.MAX])
        assertNull(copy[Endpoint.TEMPERATURE, Extrema.MAX])
    }
}
