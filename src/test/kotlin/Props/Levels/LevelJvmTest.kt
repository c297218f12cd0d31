/*
 * Checks, on the plain JVM, how level enums decide whether they are noteworthy for a given
 * endpoint. Max thresholds start at an endpoint's first negative level. Min thresholds apply only
 * to the endpoints that have them. The tests also cover the first negative and unknown levels each
 * enum points to, a level's percentage on a scale, and the grouping of wind intensities.
 */
package Props.Levels

import Props.Endpoint
import com.zenletia.zenletia.android.PlainJvm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class LevelJvmTest {
    @Test
    fun maxThresholdsCountFromTheEndpointsFirstNegativeLevelUp() {
        // For the nearest storm, NEARBY and OVERHEAD are expected to pass the max check and
        // APPROACHING is not.
        assertTrue(NearestStormProximity.NEARBY.isMaxNegativeNoteworthy(Endpoint.NEAREST_STORM))
        assertTrue(NearestStormProximity.OVERHEAD.isMaxNegativeNoteworthy(Endpoint.NEAREST_STORM))
        assertFalse(NearestStormProximity.APPROACHING.isMaxNegativeNoteworthy(Endpoint.NEAREST_STORM))
        assertTrue(Cloudiness.MOSTLY.isNegativeNoteworthy(Endpoint.CLOUD_COVER))
        // Accumulation defers to the level's own strict check.
        assertEquals(NearestStormProximity.APPROACHING.isNoteworthy(true),
            NearestStormProximity.APPROACHING.isMaxNegativeNoteworthy(Endpoint.PRECIP_ACCUMULATION))
    }

    @Test
    fun minThresholdsApplyOnlyToTheirEndpoints() {
        assertTrue(TemperatureLevel.EXTREMELY_COLD.isMinNegativeNoteworthy(Endpoint.TEMPERATURE))
        assertFalse(TemperatureLevel.MILD.isMinNegativeNoteworthy(Endpoint.TEMPERATURE))
        // The same level fails for WIND_SPEED, so the result depends on both the level and the
        // endpoint.
        assertFalse(TemperatureLevel.EXTREMELY_COLD.isMinNegativeNoteworthy(Endpoint.WIND_SPEED))
        assertTrue(TemperatureLevel.MILD.isPositiveNoteworthy(Endpoint.APPARENT_TEMPERATURE))
    }

    @Test
    fun levelsPointAtTheirFirstNegativeLevelAndTheirUnknownOne() {
        assertEquals(NearestStormProximity.APPROACHING, NearestStormProximity.NONE.firstNegativeMax)
        assertEquals(AirQualityLevel.UNHEALTHY_FOR_SENSITIVE_GROUPS, AirQualityLevel.GOOD.firstNegativeMax)
        assertTrue(PIntensity.UNDEFINED.isZeroOrUnknown)
        assertFalse(PIntensity.HEAVY.isZeroOrUnknown)
        // The third Cloudiness entry on a scale of five is expected to give 60.
        assertEquals(60, Level.percentage(Cloudiness.entries[2], 5))
    }

    @Test
    fun windGroupsAreSimilarWithinThemselves() {
        // GENTLE_BREEZE and FRESH_BREEZE count as one group, while BREEZE and GALE fall in
        // different ones.
        assertTrue(WIntensity.isSimilar(WIntensity.GENTLE_BREEZE, WIntensity.FRESH_BREEZE))
        assertFalse(WIntensity.isSimilar(WIntensity.BREEZE, WIntensity.GALE))
    }
}
