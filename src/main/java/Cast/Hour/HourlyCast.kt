/*
 * Holds an hourly forecast as an ordered list of hour entries and ties them to the daily forecast.
 * After the list is filled, lateinit must run: it numbers each hour, gives it the minute entries
 * from the same date and clock hour, finishes that hour's own setup, then splits the list into day
 * ranges. Those ranges go into dayIndices and are pushed into the shared daily forecast, so the
 * daily days must be loaded first. The companion helpers read the shared forecast, not the
 * instance they are called on.
 */
package Cast.Hour

import Cast.Minute.MinutelyCast

import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Cast.forecast
import zenletia.zenletia.Series.Hour.HourSeries

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

@Serializable
class HourlyCast (
    var dayIndices: MutableList<HourlyIndexedDay> = mutableListOf(),
    var firstHourIndex: Int = 0,
    var hours: MutableList<HourCast> = mutableListOf(),
    var series: HourSeries? = null,
    var seriesSkipFirstFewHours: HourSeries? = null
) {
    
    //==================================================================================
    // region HourlyCast Computed Properties
    //==================================================================================
    
    val firstHour: HourCast
        get() = hours[firstHourIndex]
    
    /**
     * Return all the hours, grouped by their date
     */
    
    val hoursByDay: LinkedHashMap<LocalDate, List<HourCast>>
        get() = LinkedHashMap(hours.groupBy { hourCast -> hourCast.time.datetime.date })
    
    //==================================================================================
    // endregion HourlyCast Computed Properties
    //==================================================================================
    
    companion object {
        val shared: HourlyCast
            get() = forecast.hourly
        
        // Returns a copy of the shared hours from firstHourIndex inclusive to lastHourIndex
        // exclusive, so (3, 6) yields hours 3, 4 and 5.
        fun hours(firstHourIndex: Int, lastHourIndex: Int): List<HourCast> {
            return Forecast.shared.hourly.hours.subList(firstHourIndex, lastHourIndex).toList()
        }
        
        fun indexOf(time: LocalDateTime?): Int? {
            if (time == null) return null
            
            // Only a null time gives null; a time with no matching hour makes first throw
            // NoSuchElementException.
            return Forecast.shared.hourly.hours.first { hourCast -> hourCast.time?.datetime == time }.index
        }
    }
    
    //==================================================================================
    // region Startup
    //==================================================================================
    
    fun lateinit(minutely: MinutelyCast? = null) {
        hours.forEachIndexed { index, hourCast ->
            hourCast.index = index
            // Matching on both date and clock hour keeps minutes from the same hour on another day
            // out of this hour.
            hourCast.applyMinutelyData((minutely?.minutes ?: listOf()).filter { minutelyCast ->
               minutelyCast.time.datetime.date == hourCast.time.datetime.date &&
               minutelyCast.time.datetime.hour == hourCast.time.datetime.hour
            })
            hourCast.lateinit()
        }
        
        // Save indices
        divideIntoDays(this)
    }
    
    /**
     * @param [next] The number of hours, from the start of the list, to check
     */
    
    fun hasPrecipIn(next: Int): Boolean {
        // take returns the whole list when next exceeds its size, and an empty list for zero, so
        // hasPrecipIn(0) is false.
        val hoursWeWantToCheck = hours.take(next)
        
        return hoursWeWantToCheck.find { hourCast ->
            hourCast.weather.isCondition(Macro.PRECIPITATION)
        } != null
    }
    
    /**
     * Walks the hours in order and closes a day at each hour 23 or at the final hour. A day starts
     * at the latest hour 0 seen, or at index 0 for a partial first day. For example, with hours
     * starting at 18:00, day 0 spans indices 0..5 and day 1 spans 6..29.
     */
    private fun divideIntoDays(cast: HourlyCast) {
        var currentDayIndex = 0
        var currentFirstHourIndex = 0
        var currentHour = 0
        cast.hours.forEach { hourCast ->
            if (currentDayIndex >= forecast.daily.days.size) {
                // Only skips this hour; later hours are still visited but add nothing once every
                // daily day has its range.
                return@forEach
            }
            
            if (hourCast.time.hr == 0) {
                currentFirstHourIndex = currentHour
            }
            
            // The final-hour check closes a trailing day that never reaches hour 23.
            if (hourCast.time.hr == 23 || currentHour == cast.hours.size - 1) {
                val indexedDay = HourlyIndexedDay(
                    currentDayIndex,
                    currentFirstHourIndex,
                    currentHour
                )
                
                cast.dayIndices.add(indexedDay)
                
                // Update the daily with the hourly indices
                
                if (currentDayIndex < forecast.daily.days.size) {
                    Forecast.shared.daily.days[currentDayIndex].setHourIndices(
                        currentFirstHourIndex,
                        currentHour
                    )
                }
                currentDayIndex++
            } else {
                if (hourCast.time.hr == 0) {
                    currentFirstHourIndex = currentHour
                }
            }
            
            currentHour++
        }
    }
    
    //==================================================================================
    // endregion Startup
    //==================================================================================
    
}
