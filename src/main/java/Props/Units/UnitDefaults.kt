package Props.Units

import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Volume
import dependencies.localizationProvider

/**
 * Centralized locale-based default unit provider.
 */
object UnitDefaults {

    // Country codes that default to imperial units
    private val imperialCountryCodes = setOf("US", "LR", "MM")

    /**
     * Get the default temperature unit for the given country code.
     * @param countryCode ISO 3166-1 alpha-2 country code (e.g., "US", "GB")
     */
    fun getTemperature(countryCode: String? = localizationProvider.locale): Temperature {
        // Upper-casing lets "us" match. A null code, or any value that isn't exactly one of the
        // three codes, gets the metric unit. The default argument is read from
        // localizationProvider on each call that omits it.
        return when (countryCode?.uppercase()) {
            in imperialCountryCodes -> Temperature.fahrenheit
            else -> Temperature.celcius
        }
    }

    /**
     * Get the default distance unit for the given country code.
     * @param countryCode ISO 3166-1 alpha-2 country code (e.g., "US", "GB")
     */
    fun getDistance(countryCode: String? = localizationProvider.locale): Distance {
        // Every getter tests the same imperialCountryCodes set, so all units switch between
        // imperial and metric together.
        return when (countryCode?.uppercase()) {
            in imperialCountryCodes -> Distance.mi
            else -> Distance.km
        }
    }

    /**
     * Get the default speed unit for the given country code.
     * @param countryCode ISO 3166-1 alpha-2 country code (e.g., "US", "GB")
     */
    fun getSpeed(countryCode: String? = localizationProvider.locale): Speed {
        // The metric speed default is ms, not a per-hour unit.
        return when (countryCode?.uppercase()) {
            in imperialCountryCodes -> Speed.mph
            else -> Speed.ms
        }
    }

    /**
     * Get the default pressure unit for the given country code.
     * @param countryCode ISO 3166-1 alpha-2 country code (e.g., "US", "GB")
     */
    fun getPressure(countryCode: String? = localizationProvider.locale): Pressure {
        return when (countryCode?.uppercase()) {
            in imperialCountryCodes -> Pressure.inHg
            else -> Pressure.mb
        }
    }

    /**
     * Get the default volume unit for the given country code.
     * @param countryCode ISO 3166-1 alpha-2 country code (e.g., "US", "GB")
     */
    fun getVolume(countryCode: String? = localizationProvider.locale): Volume {
        return when (countryCode?.uppercase()) {
            in imperialCountryCodes -> Volume.inch
            else -> Volume.cm
        }
    }
}
