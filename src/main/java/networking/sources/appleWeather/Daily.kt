/*
 * Holds one day's forecast decoded with kotlinx.serialization: scalar readings, sun and moon
 * times, and nested condition, moon phase, precipitation type and three Daypart forecasts.
 */
package networking.sources.appleWeather

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes. forecastStart and
 * forecastEnd fall back to an empty string and all other fields to null, which readers must check
 * before use. Times such as sunrise and moonset stay unparsed strings, so any date handling
 * happens wherever they are read.
 */
@Serializable
data class Daily (
	val forecastStart             : String = "",
	val forecastEnd               : String = "",
	val conditionCode:           ConditionCode? = null,
	val maxUvIndex:              Int?           = null,
	val moonPhase:               MoonPhase?     = null,
	val moonrise:                String?        = null,
	val moonset:                 String?        = null,
	val precipitationAmount:     Double?        = null,
	val precipitationChance:     Double?        = null,
	val precipitationType:       PrecipitationType? = null,
	val snowfallAmount:          Double?        = null,
	val solarMidnight:           String?        = null,
	val solarNoon:               String?        = null,
	val sunrise:                 String?        = null,
	val sunriseCivil:            String?        = null,
	val sunriseNautical:         String?        = null,
	val sunriseAstronomical:     String?        = null,
	val sunset:                  String?        = null,
	val sunsetCivil:             String?        = null,
	val sunsetNautical:          String?        = null,
	val sunsetAstronomical:      String?        = null,
	val temperatureMax:          Double?        = null,
	val temperatureMin:          Double?        = null,
	val windGustSpeedMax:        Double?        = null,
	val windSpeedAvg:            Double?        = null,
	val windSpeedMax:            Double?        = null,
	val daytimeForecast:         Daypart?     = null,
	val overnightForecast:       Daypart?     = null,
	val restOfDayForecast:       Daypart?     = null
)
