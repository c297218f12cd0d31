/*
 * Holds per-minute forecasts, and lateinit numbers each minute by position before finishing its
 * setup. When any minute reports precipitation, it records the wet hours and creates a
 * high-fidelity series.
 */
package Cast.Minute

import Series.Minute.MinuteSeries
import zenletia.zenletia.Attributes.Conditions.Macro
import libs.Enums.Fidelity
import kotlinx.serialization.Serializable

@Serializable
class MinutelyCast
{
	var minutes          : MutableList<MinuteCast>     = mutableListOf()
	var series           : MinuteSeries?               = null
	var wetHourIndices   : LinkedHashSet<Int>?         = null
	
	fun lateinit()
	{
		// With no minutes, series and wetHourIndices stay null.
		if (minutes.any())
		{
			for (i in minutes.indices)
			{
				minutes[i].index = i
				minutes[i].lateinit()
			}
			
			// distinctBy keeps the first wet minute for each time.hr value and stores that
			// minute's time.index, so two wet minutes in one hour give one entry.
			if (hasPrecipitation())
			{
				// One index per hour that has precipitation in at least one minute
				wetHourIndices =
					minutes.filter { min -> min.hasWeather() && min.weather.isCondition(Macro.PRECIPITATION) }
				       .distinctBy  { wet -> wet.time.hr }.map      { wet -> wet.time.index }.toCollection(LinkedHashSet())
				
				series = MinuteSeries(fidelity = Fidelity.HI)
			}
		}
	}
	
	fun hasPrecipitation() : Boolean
		= minutes.any { it.hasWeather() && it.weather.isCondition(Macro.PRECIPITATION) }
	
	val firstMinute : MinuteCast?
		get() = minutes.firstOrNull()
}
