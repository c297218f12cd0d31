/*
 * Pins the rules of weather conditions: how two skies merge with +, how isSimilar and equalTo
 * compare kinds and Macro families, how the priorities rank, and the probability from one Macro to
 * another. Runs in the plain JVM category.
 */
package zenletia.zenletia.Attributes.Conditions

import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.PIntensity

import com.zenletia.zenletia.android.PlainJvm

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.Probability
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SKind

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.experimental.categories.Category

@Category(PlainJvm::class)
class ConditionJvmTest {
    @Test
    fun skiesMergeTheSameWayInEitherOrder() {
        // A fully clear sky and a fully cloudy one meet at Clear PARTLY, whichever side of + each
        // is on.
        assertEquals(Clear(Clarity.PARTLY), Clear(Clarity.FULLY) + Cloudy(Cloudiness.FULLY))
        assertEquals(Clear(Clarity.PARTLY), Cloudy(Cloudiness.FULLY) + Clear(Clarity.FULLY))
        // Two or more steps apart: one step below the cloudier sky.
        assertEquals(Clear(Clarity.MOSTLY), Clear(Clarity.FULLY) + Clear(Clarity.PARTLY))
        // One step apart: the cloudier sky.
        assertEquals(Cloudy(Cloudiness.FULLY), Cloudy(Cloudiness.FULLY) + Cloudy(Cloudiness.MAINLY))
        // A sky and precipitation don't merge.
        assertNull(Clear(Clarity.FULLY) + Precipitation(PKind.Rain(RKind.NORMAL)))
    }

    @Test
    fun similarityComparesKindsWithinAClassAndMacrosAcross() {
        val rain = Precipitation(PKind.Rain(RKind.NORMAL), PIntensity.LIGHT)
        val sleet = Precipitation(PKind.Rain(RKind.SLEET), PIntensity.HEAVY)
        val snow = Precipitation(PKind.Snow)

        // Rain and sleet are both PKind.Rain, so they are similar despite different intensities,
        // while snow is another kind and matches only when ignoreKind is set.
        assertTrue(rain.isSimilar(sleet))
        assertFalse(rain.isSimilar(snow))
        assertTrue(rain.isSimilar(snow, ignoreKind = true))
        // Storms compare by their SKind, so thunder and gale differ.
        assertFalse(Storm(SKind.THUNDER).isSimilar(Storm(SKind.GALE)))
        // A Macro is similar to any condition of its family, but CLEAR is not similar to a Cloudy
        // sky, even one at Cloudiness.BIT.
        assertTrue(Macro.PRECIPITATION.isSimilar(snow))
        assertFalse(Macro.CLEAR.isSimilar(Cloudy(Cloudiness.BIT)))
    }

    @Test
    fun equalityOfFamiliesAndExactConditions() {
        // A Macro equals any member of its family, a full condition only the same kind, and
        // nothing equals null.
        assertTrue(Macro.STORM.equalTo(Storm(SKind.TORNADO)))
        assertTrue(Storm(SKind.TORNADO).equalTo(Storm(SKind.TORNADO)))
        assertFalse(Storm(SKind.TORNADO).equalTo(Storm(SKind.HURRICANE)))
        assertFalse(Macro.CLEAR.equalTo(null))
    }

    @Test
    fun priorityRanksClearerSkiesAndSevereFamiliesHigher() {
        // Clear FULLY outranks Clear NONE, so clearer skies rank higher.
        assertTrue(Clear(Clarity.FULLY).priority > Clear(Clarity.NONE).priority)
        assertTrue(Macro.STORM.priority > Macro.PRECIPITATION.priority)
        assertTrue(Macro.PRECIPITATION.priority > Macro.CLEAR.priority)
        // Snow outranks rain of the same intensity in the icon's choice.
        assertTrue(Precipitation(PKind.Snow).iconPriority > Precipitation(PKind.Rain(RKind.NORMAL)).iconPriority)
    }

    @Test
    fun precipitationIsLikelyUnderCloudsButNotUnderAClearSky() {
        // Clouds make precipitation likely, a clear sky makes a storm unlikely, and a Macro leads
        // to itself with HIGH.
        assertEquals(Probability.HIGH, Macro.CLOUDY.probabilityTo(Macro.PRECIPITATION))
        assertEquals(Probability.LOW, Macro.CLEAR.probabilityTo(Macro.STORM))
        assertEquals(Probability.HIGH, Macro.CLEAR.probabilityTo(Macro.CLEAR))
    }
}
