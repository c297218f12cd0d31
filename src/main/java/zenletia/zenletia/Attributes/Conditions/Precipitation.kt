/*
 * Models one precipitation condition (its kind, intensity, optional volume and showery flag) and
 * derives from those fields what the rest of the program asks a Condition for: a color pair,
 * localized descriptions at several levels of detail, an icon key, ranking numbers and a
 * compatibility check. Each derived member is a getter computed again on every read, so a change
 * to kind or intensity, or to settings.inDarkMode, shows up at once. The two fullest descriptions
 * send showery readings through the private showerString helper and all other readings through
 * PIntensity.toFormattedString. Equality and hashing use kind, intensity and isShowery only.
 */
package zenletia.zenletia.Attributes.Conditions

import Props.Levels.PIntensity

import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Settings.settings

import kotlinx.serialization.Serializable

import libs.Color
import libs.Enums.PartOfSpeech

import varStrings.localizationProvider
import varStrings.toFormattedString

/**
 * Only the constructor properties have backing fields, so they are what kotlinx.serialization
 * writes; hasShoweryPattern and the other getter-only members are recomputed after decoding rather
 * than stored.
 */
@Serializable
class Precipitation(
    var kind: PKind,
    var intensity: PIntensity = PIntensity.MODERATE,
    var volume: VolumePoint? = null,
    var isShowery: Boolean = false,
) : Condition() {

    /**
     * This is a public, stable variable indicating whether or not `this` has a pattern of showers.
     * This is true when either `this.isShowery == true` or `intensity == SHOWERS`.
     *
     * Since some places refer to the `showers` intensity, but `.isShowery` as well, this abstracts both of them away so that
     * `The code can deal with the non-important part (which is their difference)`
     **/
    val hasShoweryPattern: Boolean
        get() = this.isShowery || this.intensity == PIntensity.SHOWERS

    override val colors: Pair<Color, Color>
        get() = when (kind) {
            is PKind.Rain -> {
                // Only RKind.NORMAL rain gets a shade per intensity; the other rain kinds fall to
                // one pair per mode, the same pair that Mixed uses.
                if ((kind as PKind.Rain).kind == RKind.NORMAL) {
                    if (settings.inDarkMode) { // Dark Mode
                        // The else arm covers the PIntensity values not listed here, namely
                        // SHOWERS and UNDEFINED.
                        when (intensity) {
                            PIntensity.MODERATE -> Pair(Color("003C6B"), Color("FFFFFF"))
                            PIntensity.LIGHT -> Pair(Color("004F8D"), Color("FFFFFF"))
                            PIntensity.DRIZZLE -> Pair(Color("0062AF"), Color("FFFFFF"))
                            PIntensity.HEAVY -> Pair(Color("002949"), Color("FFFFFF"))
                            PIntensity.DOWNPOUR -> Pair(Color("001627"), Color("FFFFFF"))
                            else -> Pair(Color("0075D1"), Color("FFFFFF"))
                        }
                    } else {
                        when (intensity) {
                            PIntensity.MODERATE -> Pair(Color("27A0FF"), Color("FFFFFF"))
                            PIntensity.LIGHT -> Pair(Color("49AFFF"), Color("FFFFFF"))
                            PIntensity.DRIZZLE -> Pair(Color("6BBEFF"), Color("FFFFFF"))
                            PIntensity.HEAVY -> Pair(Color("0591FF"), Color("FFFFFF"))
                            PIntensity.DOWNPOUR -> Pair(Color("007FE2"), Color("FFFFFF"))
                            else -> Pair(Color("8DCDFF"), Color("FFFFFF"))
                        }
                    }
                } else {
                    // These two pairs are the same as the Mixed pairs, so non-normal rain and
                    // mixed precipitation look alike.
                    if (settings.inDarkMode) {
                        Pair(Color("2F5676"), Color("FFFFFF"))
                    } else {
                        Pair(Color("5E93BE"), Color("FFFFFF"))
                    }
                }
            }
            PKind.Mixed -> {
                if (settings.inDarkMode) {
                    Pair(Color("2F5676"), Color("FFFFFF"))
                } else {
                    Pair(Color("5E93BE"), Color("FFFFFF"))
                }
            }
            // Both branches return the same pair, so snow looks the same whatever the dark mode
            // setting is.
            PKind.Snow -> {
                if (settings.inDarkMode) {
                    Pair(Color("D6E3F0"), Color("000000"))
                } else {
                    Pair(Color("D6E3F0"), Color("000000"))
                }
            }
            // UNDEFINED ignores dark mode and, like snow, uses a second color that differs from
            // the one used for rain.
            PKind.UNDEFINED -> Pair(Color("F4F4F4"), Color("000000"))
        }

    /**
     * Gives the short noun for the kind by looking up a localization key; RKind.MIXED, PKind.Mixed
     * and UNDEFINED all fall back to the generic "precipitation" key.
     */
    override val descriptiveMicro: String
        get() = when (kind) {
            is PKind.Rain -> {
                when ((kind as PKind.Rain).kind) {
                    RKind.NORMAL -> localizationProvider.getString("rain")
                    RKind.SLEET -> localizationProvider.getString("sleet")
                    RKind.MIXED -> localizationProvider.getString("precipitation")
                    RKind.HAIL -> localizationProvider.getString("hail")
                }
            }
            is PKind.Snow -> localizationProvider.getString("snow")
            is PKind.Mixed -> localizationProvider.getString("precipitation")
            PKind.UNDEFINED -> localizationProvider.getString("precipitation")
        }

    /**
     * The least and less descriptive levels add no detail for precipitation, so both return the
     * same word as descriptiveMicro.
     */
    override val leastDescriptiveMicro: String get() = descriptiveMicro
    override val lessDescriptiveMicro: String get() = descriptiveMicro
    /**
     * Medium-detail text: a showery reading becomes a showers phrase that always names the kind,
     * and otherwise the intensity is formatted for rain or snow; any other kind gives the generic
     * word.
     */
    val descriptiveFullMicro: String
        get() = if (hasShoweryPattern) {
            showerString(true, false)
        } else {
            when (kind) {
                is PKind.Rain -> {
                    // The true argument is addSpaces, as the named call in descriptiveFullestMicro
                    // shows.
                    intensity.toFormattedString(kind.simplify(), true)
                }
                is PKind.Snow -> {
                    intensity.toFormattedString(SimplePKind.SNOW, true)
                }
                else -> {
                    localizationProvider.getString("precipitation")
                }
            }
        }

    /**
     * Picks a localization key from kind.simplify() and intensity. HEAVY or DOWNPOUR always gives
     * a heavy_* key; otherwise either flag, or a LIGHT, DRIZZLE or SHOWERS intensity, gives the
     * intensity-bearing key. For example snow at MODERATE gives "light_snow_showers" when
     * alwaysIncludeKind is true and "snow_showers" when both flags are false.
     */
    private fun showerString(
        alwaysIncludeKind: Boolean, // only used for snow/hail/sleet showers
        alwaysIncludeIntensity: Boolean,
    ) = when (this.kind.simplify()) {
        // For rain, alwaysIncludeKind is never read: rain at MODERATE gives "showers" from
        // descriptiveFullMicro (flags true, false) but "pintensity_showers" from
        // descriptiveFullestMicro (flags true, true).
        SimplePKind.RAIN -> {
            if (intensity == PIntensity.HEAVY || intensity == PIntensity.DOWNPOUR) {
                localizationProvider.getString("heavy_showers")
            } else if (
                alwaysIncludeIntensity || intensity == PIntensity.LIGHT || intensity == PIntensity.DRIZZLE ||
                intensity == PIntensity.SHOWERS
            ) {
                localizationProvider.getString("pintensity_showers")
            } else {
                localizationProvider.getString("showers")
            }
        }
        SimplePKind.SNOW -> {
            if (intensity == PIntensity.HEAVY || intensity == PIntensity.DOWNPOUR) {
                localizationProvider.getString("heavy_snow_showers")
            } else if (
                alwaysIncludeIntensity || alwaysIncludeKind || intensity == PIntensity.LIGHT || intensity == PIntensity.DRIZZLE ||
                intensity == PIntensity.SHOWERS
            ) {
                localizationProvider.getString("light_snow_showers")
            } else {
                localizationProvider.getString("snow_showers")
            }
        }
        SimplePKind.SLEET -> {
            if (intensity == PIntensity.HEAVY || intensity == PIntensity.DOWNPOUR) {
                localizationProvider.getString("heavy_sleet_showers")
            } else if (
                alwaysIncludeIntensity || alwaysIncludeKind || intensity == PIntensity.LIGHT || intensity == PIntensity.DRIZZLE ||
                intensity == PIntensity.SHOWERS
            ) {
                localizationProvider.getString("light_sleet_showers")
            } else {
                localizationProvider.getString("sleet_showers")
            }
        }
        SimplePKind.HAIL -> {
            if (intensity == PIntensity.HEAVY || intensity == PIntensity.DOWNPOUR) {
                localizationProvider.getString("heavy_hail_showers")
            } else if (
                alwaysIncludeIntensity || alwaysIncludeKind || intensity == PIntensity.LIGHT || intensity == PIntensity.DRIZZLE ||
                intensity == PIntensity.SHOWERS
            ) {
                localizationProvider.getString("light_hail_showers")
            } else {
                localizationProvider.getString("hail_showers")
            }
        }
        else -> {
            localizationProvider.getString("showers")
        }
    }

    /**
     * Same as descriptiveFullMicro except that showers text always includes the intensity, so it
     * differs only for showery readings.
     */
    val descriptiveFullestMicro: String
        get() = if (hasShoweryPattern) {
            showerString(true, true)
        } else {
            when (kind) {
                is PKind.Rain -> {
                    intensity.toFormattedString(kind.simplify(), addSpaces = true)
                }
                is PKind.Snow -> {
                    intensity.toFormattedString(SimplePKind.SNOW, true)
                }
                else -> {
                    localizationProvider.getString("precipitation")
                }
            }
        }

    /**
     * Folds kind, intensity and isShowery with the multiplier 31, as ((kind * 31 + intensity) * 31
     * + isShowery); volume is left out so that readings equal under equals also hash alike.
     */
    override fun hashCode() =
        (
            (
                (kind.hashCode() * 31 + intensity.hashCode())
                ) * 31 + isShowery.hashCode()
            )

    /**
     * Chooses an icon key from the runtime class of kind and then from intensity. The showers
     * override is only non-null when hasShoweryPattern is true and kind.simplify() is RAIN; for
     * example LIGHT then gives "showers" in place of "light_rain", while HEAVY and DOWNPOUR keep
     * their own keys in all cases.
     */
    override val icon: String
        get() {
            // only showery rain swaps its light icons for "showers"
            val isShoweryIcon = if (this.hasShoweryPattern && this.kind.simplify() == SimplePKind.RAIN) "showers" else null
            // This matches on the class of kind rather than on the value, so every Snow or Mixed
            // instance takes its arm whatever data it holds.
            return when (kind::class) {
                PKind.Snow::class -> {
                    when (intensity) {
                        PIntensity.MODERATE, PIntensity.UNDEFINED -> "moderate_snow"
                        PIntensity.LIGHT -> (isShoweryIcon ?: "light_snow")
                        PIntensity.DRIZZLE -> (isShoweryIcon ?: "light_snow")
                        PIntensity.SHOWERS -> (isShoweryIcon ?: "light_snow")
                        PIntensity.HEAVY -> "heavy_snow"
                        PIntensity.DOWNPOUR -> "heavy_snow"
                    }
                }
                PKind.Mixed::class -> {
                    when (intensity) {
                        PIntensity.MODERATE, PIntensity.UNDEFINED -> "moderate_rain"
                        PIntensity.LIGHT -> (isShoweryIcon ?: "light_rain")
                        PIntensity.DRIZZLE -> (isShoweryIcon ?: "drizzle")
                        PIntensity.SHOWERS -> (isShoweryIcon ?: "showers")
                        PIntensity.HEAVY -> "heavy_rain"
                        PIntensity.DOWNPOUR -> "downpour"
                    }
                }
                else -> {
                    // The safe cast yields null for any kind that is not Rain, so those kinds
                    // reach the else arm and get the rain icons; SLEET and MIXED rain share the
                    // sleet icons.
                    when ((this.kind as? PKind.Rain)?.kind) {
                        RKind.SLEET, RKind.MIXED -> {
                            when (intensity) {
                                PIntensity.MODERATE, PIntensity.UNDEFINED -> "moderate_sleet"
                                PIntensity.LIGHT -> (isShoweryIcon ?: "light_sleet")
                                PIntensity.DRIZZLE -> (isShoweryIcon ?: "light_sleet")
                                PIntensity.SHOWERS -> (isShoweryIcon ?: "light_sleet")
                                PIntensity.HEAVY, PIntensity.DOWNPOUR -> "heavy_sleet"
                            }
                        }
                        RKind.HAIL -> {
                            when (intensity) {
                                PIntensity.MODERATE, PIntensity.UNDEFINED -> "moderate_hail"
                                PIntensity.LIGHT -> (isShoweryIcon ?: "light_hail")
                                PIntensity.DRIZZLE -> (isShoweryIcon ?: "light_hail")
                                PIntensity.SHOWERS -> (isShoweryIcon ?: "light_hail")
                                PIntensity.HEAVY -> "heavy_hail"
                                PIntensity.DOWNPOUR -> "heavy_hail"
                            }
                        }
                        else -> {
                            when (intensity) {
                                PIntensity.MODERATE, PIntensity.UNDEFINED -> "moderate_rain"
                                PIntensity.LIGHT -> (isShoweryIcon ?: "light_rain")
                                PIntensity.DRIZZLE -> (isShoweryIcon ?: "drizzle")
                                PIntensity.SHOWERS -> (isShoweryIcon ?: "showers")
                                PIntensity.HEAVY -> "heavy_rain"
                                PIntensity.DOWNPOUR -> "downpour"
                            }
                        }
                    }
                }
            }
        }

    /**
     * Rain scales intensity.amount by its RKind ordinal plus one, so a rain kind with ordinal 2 at
     * amount 3 gives (2 + 1) * 3 = 9; any fractional part of amount is dropped by toInt before
     * multiplying.
     */
    override val priority get() =
        when (kind) {
            is PKind.Rain -> {
                ((kind as PKind.Rain).kind.ordinal + 1) * intensity.amount.toInt()
            }
            is PKind.Snow -> {
                // Snow uses a fixed factor of 10, so amount 3 gives 30.
                intensity.amount.toInt() * 10
            }
            is PKind.Mixed -> {
                // Mixed uses a factor of 20, so amount 3 gives 60, twice the snow value at the
                // same amount.
                intensity.amount.toInt() * 20
            }
            else -> // UNDEFINED
                {
                    0
                }
        }

    /**
     * Multiplying by 1000 keeps the same order as priority but on a larger scale; for example,
     * priority 9 gives 9000.
     */
    override val iconPriority get() = priority * 1000

    /**
     * Precipitation always contributes a neutral happiness score of zero, whatever its kind or
     * intensity.
     */
    override fun happiness() = 0

    override val partOfSpeech get() = PartOfSpeech.NOUN

    /**
     * - `true` if `with` is a different precipitation kind
     * - `false` if `with` is of the same kind.
     * - `true` if `with` is Clear or Storm.
     */
    override fun compat(with: Condition): Boolean =
        if (with is Clear) {
            true
        } else if (with is Storm) {
            true // different type
        } else if (with is Precipitation) {
            // Two precipitations count as compatible only when their kinds differ, so rain against
            // snow is true and rain against an equal rain kind is false; intensity and isShowery
            // play no part here.
            with.kind != this.kind
        } else {
            // Any other Condition subtype is treated as incompatible.
            false // other mismatch
        }

    /**
     * Equality compares kind, intensity and isShowery; volume is never compared, so two readings
     * differing only in volume are equal.
     */
    override fun equals(other: Any?): Boolean {
        // Checks run from the cheapest to the most specific: identity first, then the type, then
        // kind, intensity and isShowery, each mismatch returning false at once.
        return when {
            this === other -> true
            other !is Precipitation -> false
            this.kind != other.kind -> false
            this.intensity != other.intensity -> false
            this.isShowery != other.isShowery -> false
            else -> true
        }
    }
}
