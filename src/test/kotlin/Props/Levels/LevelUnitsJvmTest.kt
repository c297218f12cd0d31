package Props.Levels

import Props.Endpoint
import com.zenletia.zenletia.android.PlainJvm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.experimental.categories.Category
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.SpeedPoint
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit
import zenletia.zenletia.Settings.AppSettings
import java.util.Locale

/** Levels judge points shown in imperial units by their metric thresholds. */
@Category(PlainJvm::class)
class LevelUnitsJvmTest {
    private val locale = Locale.getDefault()

    @Before
    fun imperialSettings() {
        // A US locale makes the settings default to °F, miles and inches of mercury.
        Locale.setDefault(Locale.US)
        startKoin { modules(module { single { AppSettings(null) } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
        Locale.setDefault(locale)
    }

    @Test
    fun thresholdsAreReadInMetricUnits() {
        // 75 °F is 23.9 °C: very humid, not beyond the scale.
        val dewPoint = TemperaturePoint(75.0, Unit.TemperatureUnit(Temperature.fahrenheit), Endpoint.DEW_POINT)
        assertEquals(DewPointLevel.VERY_HUMID, DewPointLevel.get(dewPoint))
        // 10 miles is 16 km: approaching, not nearby.
        val storm = DistancePoint(10.0, Unit.DistanceUnit(Distance.mi), Endpoint.NEAREST_STORM)
        assertEquals(NearestStormProximity.APPROACHING, storm.level)
        // 1013 mb shows as 29.92 inHg and is still normal.
        val pressure = PressurePoint(1013.25, Unit.PressureUnit(Pressure.mb), Endpoint.PRESSURE)
        assertEquals(PressureLevel.NORMAL, PressureLevel.get(pressure))
    }

    @Test
    fun aSpeedInAnotherUnitIsShownWholeInTheSettingsUnit() {
        // 10 m/s is 22.4 mph.
        val wind = SpeedPoint(Endpoint.WIND_SPEED, 10.0, Unit.SpeedUnit(Speed.ms))
        assertEquals(22, wind.int)
    }
}
