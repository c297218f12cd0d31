package varStrings

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind

import libs.Enums.PartOfSpeech

/** The kind of precipitation in words, e.g. "snow". */
fun SimplePKind.toFormattedString(): String =
    localizationProvider.getString("pkind_${name.lowercase()}")

/** The kind of precipitation in words, as its simple kind reads, e.g. "sleet". */
fun PKind.toFormattedString(): String = simplify().toFormattedString()

/**
 * The intensity and the kind together, e.g. "heavy rain" from the resource "heavy_rain"; an
 * UNDEFINED intensity gives the kind alone. Without [addSpaces] the resource key itself
 * ("heavy_rain") is given, for building other keys.
 */
fun PIntensity.toFormattedString(kind: SimplePKind, addSpaces: Boolean = false): String {
    val key = if (strSimpleKey.isEmpty()) kind.name.lowercase() else "${strSimpleKey}_${kind.name.lowercase()}"
    return if (addSpaces) localizationProvider.getString(key) else key
}

/** The air as an adjective, e.g. "windy" or "humid". */
val Air.adjective: String
    get() = when (this) {
        is Air.Movement -> localizationProvider.getString("air_${intensity.name.lowercase()}_adjective")
        is Air.Moisture -> localizationProvider.getString("air_${feeling.name.lowercase()}_adjective")
    }

/** The air as an adjective, as [adjective] gives it. */
@JvmName("adjectiveOf")
fun Air.getAdjective(): String = adjective

/** The kind of storm as a noun, e.g. "thunderstorms". */
val SKind.noun: String
    get() = localizationProvider.getString("skind_${name.lowercase()}_noun")

/** The kind of storm as a noun, as [noun] gives it. */
@JvmName("nounOf")
fun SKind.getNoun(): String = noun

/**
 * The condition [prime] with the first of [airs] folded in: a noun takes it with "with"
 * ("rain with wind"), an adjective is listed with it ("cloudy and windy"). Without airs the
 * condition stands alone.
 */
fun supplement(prime: String, airs: List<Air>, partOfSpeech: PartOfSpeech): String {
    val air = airs.firstOrNull() ?: return prime
    return localizationProvider.getString("condition_supplement_${partOfSpeech.name.lowercase()}", prime, air.adjective)
}

/** [text] as a sentence, as [String.makeSentence] writes it. */
fun makeSentence(text: String): String = text.makeSentence()

/** The intensity in words, e.g. "heavy" or "drizzle". */
fun getString(intensity: PIntensity): String =
    localizationProvider.getString("pintensity_${intensity.name.lowercase()}")

/** The intensity in words, as [getString] gives it. */
@JvmName("intensityString")
fun PIntensity.getString(): String = getString(this)
