package zenletia.zenletia.Props.Unit

import kotlinx.serialization.Serializable

/**
 * The eight phases of the moon, in the order of a lunar cycle.
 */
@Serializable
enum class MoonPhase {
    NEW_MOON,
    WAXING_CRESCENT,
    FIRST_QUARTER,
    WAXING_GIBBOUS,
    FULL_MOON,
    WANING_GIBBOUS,
    THIRD_QUARTER,
    WANING_CRESCENT;

    companion object {
        /** The phase that a WeatherKit daily forecast names. */
        fun fromApple(phase: networking.sources.appleWeather.MoonPhase): MoonPhase = when (phase) {
            networking.sources.appleWeather.MoonPhase.NEW -> NEW_MOON
            networking.sources.appleWeather.MoonPhase.WAXING_CRESCENT -> WAXING_CRESCENT
            networking.sources.appleWeather.MoonPhase.FIRST_QUARTER -> FIRST_QUARTER
            networking.sources.appleWeather.MoonPhase.WAXING_GIBBOUS -> WAXING_GIBBOUS
            networking.sources.appleWeather.MoonPhase.FULL -> FULL_MOON
            networking.sources.appleWeather.MoonPhase.WANING_GIBBOUS -> WANING_GIBBOUS
            networking.sources.appleWeather.MoonPhase.THIRD_QUARTER -> THIRD_QUARTER
            networking.sources.appleWeather.MoonPhase.WANING_CRESCENT -> WANING_CRESCENT
        }

        /**
         * The phase for a moon phase angle in degrees (0 new, 90 first quarter, 180 full, 270
         * third quarter). Each named phase covers the 45 degrees around its angle, so 20 is still
         * a new moon and 30 is a waxing crescent; angles outside 0..360 wrap around.
         */
        fun fromForeca(degrees: Int): MoonPhase {
            val normalized = ((degrees % 360) + 360) % 360
            val index = ((normalized + 22.5) / 45.0).toInt() % entries.size
            return entries[index]
        }
    }
}
