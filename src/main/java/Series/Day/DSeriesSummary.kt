package Series.Day

import Props.Endpoint
import Series.Coverage.DSeriesCoverage
import Series.Day.Week.Week
import Series.LongString
import Series.ShortString
import kotlinx.serialization.Serializable
import varStrings.isNull

@Serializable
class DSeriesSummary(
   val coverage: DSeriesCoverage,
   val data: DSeriesData,
   var isMoistureReferencedInSummary: Boolean = false,
   var isMovementReferencedInSummary: Boolean = false,
) {
   var long: LongString
   var short: ShortString

   init {
      // Both builders are created before the set calls run in this order, and the cleanup below
      // runs only after all three.
      long = LongString()
      short = ShortString()
      setStrings()
      setShort()
      setLevels()
      // Drop fragments that are null-like or only a period
      long.substrings.removeAll { it.isNull() || it == "." }
      short.substrings.removeAll { it.isNull() || it == "." }
   }

   /**
    * These getters read the builders on each access, so they return the cleaned lists.
    */
   val addendum: List<String> get() = long.addendum

   val levels: Map<Endpoint, List<String>> get() = long.levels

   val nextWeek: Week get() = data.nextWeek

   val shorts: List<String> get() = short.substrings

   val substrings: List<String> get() = long.substrings

}
