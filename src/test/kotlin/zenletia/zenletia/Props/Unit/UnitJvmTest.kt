/*
 * Plain JVM tests of unit helpers: naming a bearing, mapping a Foreca moon angle to a phase, and
 * converting temperatures, distances and pressures between units.
 */
package zenletia.zenletia.Props.Unit

import com.zenletia.zenletia.android.PlainJvm
import libs.toCelcius
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.experimental.categories.Category
import zenletia.zenletia.Props.Point.DistancePoint
import zenletia.zenletia.Props.Point.PressurePoint
import zenletia.zenletia.Props.Point.TemperaturePoint

@Category(PlainJvm::class)
class UnitJvmTest {
    @Test
    fun bearingsNameTheNearestOfSixteenPoints() {
        // Sixteen points lie 22.5° apart, so N reaches up to 11.25°: 11 stays N and 12 becomes
        // NNE; 360 wraps to N and -45 reads as 315°, NW.
        assertEquals("N", Bearing.convert(0))
        assertEquals("N", Bearing.convert(360))
        assertEquals("N", Bearing.convert(11))
        assertEquals("NNE", Bearing.convert(12))
        assertEquals("E", Bearing.convert(100))
        assertEquals("NW", Bearing.convert(-45))
    }

    @Test
    fun moonPhaseAnglesCoverTheFortyFiveDegreesAroundEachPhase() {
        // Each phase spans 22.5° either side of a multiple of 45°: 20 is NEW_MOON, 30 falls in
        // WAXING_CRESCENT's 22.5 to 67.5, 350 wraps to NEW_MOON and -90 reads as 270°.
        assertEquals(MoonPhase.NEW_MOON, MoonPhase.fromForeca(20))
        assertEquals(MoonPhase.WAXING_CRESCENT, MoonPhase.fromForeca(30))
        assertEquals(MoonPhase.FULL_MOON, MoonPhase.fromForeca(180))
        assertEquals(MoonPhase.WANING_CRESCENT, MoonPhase.fromForeca(320))
        assertEquals(MoonPhase.NEW_MOON, MoonPhase.fromForeca(350))
        assertEquals(MoonPhase.THIRD_QUARTER, MoonPhase.fromForeca(-90))
    }

    @Test
    fun conversionsBetweenUnits() {
        // 212 °F is 100 °C and 10 °C is 50 °F; toCelcius takes Fahrenheit, turning 50 °F into 10
        // °C.
        assertEquals(100.0, TemperaturePoint.getValueInPreferredUnit(212.0, Temperature.fahrenheit, Temperature.celcius), 1e-9)
        assertEquals(50.0, TemperaturePoint.getValueInPreferredUnit(10.0, Temperature.celcius, Temperature.fahrenheit), 1e-9)
        assertEquals(10.0, toCelcius(50.0), 1e-9)
        // Ten miles at 1.60934 km each; 1013.25 mb, the standard atmosphere, is 760 mmHg; a
        // conversion to the same unit must return the value exactly.
        assertEquals(16.0934, DistancePoint.getValueInPreferredUnit(10.0, Distance.mi, Distance.km), 1e-6)
        assertEquals(1.5, DistancePoint.getValueInPreferredUnit(1500.0, Distance.m, Distance.km), 1e-9)
        assertEquals(760.0, PressurePoint.getValueInPreferredUnit(1013.25, Pressure.mb, Pressure.mmHg), 0.01)
        assertEquals(1013.0, PressurePoint.getValueInPreferredUnit(1013.0, Pressure.mb, Pressure.mb), 0.0)
    }
}
