/*
 * Works out which precipitation intensity and which precipitation kind held for the longest part
 * of a timespan, from a precipitation event's changelog. The two setters walk the changes in list
 * order and split the timespan into spans between them. Each span is credited to the value in
 * force during it, and the value with the most hours becomes the result. That result is paired
 * with an Occurrence built from those hours and the whole timespan's hours. Calling lateinit runs
 * both setters; until then, and for non-precipitation conditions, both results stay null.
 */
package Series.Precip

import Attributes.Time.RichTimespan
import Props.Levels.PIntensity
import Series.Event
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Point.TimePoint
import kotlinx.serialization.Serializable
import libs.Extensions.hours

/**
 * Serializable, so the constructor properties, including the changelog, can be encoded.
 */
@Serializable
class PEvent(
   override var condition: Condition,
   override val priorInterval: Int,
   override var extend: Int? = null,
   override var starts: TimePoint? = null,
   override var ends: TimePoint? = null,
   override var timeframes: MutableMap<Timeframe, Occurrence> = mutableMapOf(),
   var changelog: MutableList<PChange> = mutableListOf(),
   val isOvernight: Boolean = false
) : Event() {

   /**
    * Null until setPrevalentIntensity runs with a Precipitation condition; it then holds the
    * winning intensity and its Occurrence.
    */
   var prevalentIntensity: Pair<PIntensity, Occurrence>? = null
   var prevalentKind: Pair<PKind, Occurrence>? = null


   /**
    * Call this before reading prevalentIntensity or prevalentKind. The two setters are
    * independent, so their order does not matter.
    */
   fun `lateinit`(timespan: RichTimespan) {
      setPrevalentIntensity(timespan)
      setPrevalentKind(timespan)
   }


   // Sums the hours spent at each intensity within the timespan and keeps the one that lasted longest
   fun setPrevalentIntensity(timespan: RichTimespan) {
      // A non-precipitation condition leaves the field unchanged.
      if (condition !is Precipitation) return

      // The cast is still needed after the check because condition is a var, so Kotlin cannot
      // smart-cast it.
      val precipCondition = condition as Precipitation

      val intensityChanges = changelog.filterIsInstance<PChange.Intensity>()
      // With no intensity changes, the condition's own intensity holds for the whole span.
      if (intensityChanges.isEmpty()) {
         prevalentIntensity = precipCondition.intensity to Occurrence.ALL
      }
      else {
         val counters: MutableList<PIntensityCounter> = mutableListOf()

         var previousTime = timespan.start.datetime

         val firstChange = intensityChanges.first()

         var currentCounter: PIntensityCounter?

         var span = firstChange.time.datetime.hours(previousTime)
         // The time from the timespan start to the first change is credited to the condition's
         // starting intensity. The walk treats the changelog as already ordered by time.
         counters += PIntensityCounter(precipCondition.intensity, precipCondition.kind, span.toInt())

         previousTime = firstChange.time.datetime
         for (i in 1 until intensityChanges.size) {
            val change = intensityChanges[i]

            span = change.time.datetime.hours(previousTime)

            // Each change's intensity lasts until the next change, so the span ending at change i
            // is credited to change i-1.
            val intensity = intensityChanges[i-1].intensity


            if (counters.any { it.intensity == intensity }) {
               currentCounter = counters.first { it.intensity == intensity }
               // An intensity that comes back adds to its existing counter, so each intensity has
               // at most one counter.
               currentCounter.totalTime += span.toInt()
            }
            else {
               currentCounter = PIntensityCounter(intensity, precipCondition.kind, span.toInt())
               counters += currentCounter
            }

            previousTime = change.time.datetime
         }

         val lastChange = intensityChanges.last()
         // The last change's intensity runs to the end of the timespan.
         span = timespan.end.datetime.hours(previousTime)

         if (counters.any { it.intensity == lastChange.intensity }) {
            currentCounter = counters.first { it.intensity == lastChange.intensity }
            currentCounter.totalTime += span.toInt()
         }
         else {
            currentCounter = PIntensityCounter(lastChange.intensity, precipCondition.kind, span.toInt())
            counters += currentCounter
         }

         // For example, a 12-hour timespan that starts LIGHT, with MODERATE at hour 3 and LIGHT at
         // hour 5, gives LIGHT 3+7=10 hours and MODERATE 2 hours, so LIGHT wins. Because the
         // tie-break sorts descending, equal totals go to the lowest intensity.
         val counter = counters.maxWithOrNull(compareBy<PIntensityCounter> { it.totalTime }.thenByDescending { it.intensity })
         // counters always holds at least one entry here, so the result is not null in practice.
         prevalentIntensity = counter?.run { intensity to Occurrence.get(totalTime, timespan.end.datetime.hours(timespan.start.datetime).toInt()) }
      }
   }

   // Sums the hours spent at each kind within the timespan and keeps the one that lasted longest
   fun setPrevalentKind(timespan: RichTimespan) {
      // A local counter class, mirroring PIntensityCounter without the intensity field.
      class PKindCounter(val kind: PKind, var totalTime: Int)

      if (condition !is Precipitation) return

      val precipCondition = condition as Precipitation

      val kindChanges = changelog.filterIsInstance<PChange.Kind>()
      if (kindChanges.isEmpty()) {
         prevalentKind = precipCondition.kind to Occurrence.ALL
      }
      else {
         val counters: MutableList<PKindCounter> = mutableListOf()

         var previousTime = timespan.start.datetime

         val firstChange = kindChanges.first()

         var currentCounter: PKindCounter?

         var span = firstChange.time.datetime.hours(previousTime)
         counters += PKindCounter(precipCondition.kind, span.toInt())

         previousTime = firstChange.time.datetime
         for (i in 1 until kindChanges.size) {
            val change = kindChanges[i]

            span = change.time.datetime.hours(previousTime)

            val kind = kindChanges[i-1].kind


            if (counters.any { it.kind == kind }) {
               currentCounter = counters.first { it.kind == kind }
               currentCounter.totalTime += span.toInt()
            }
            else {
               currentCounter = PKindCounter(kind, span.toInt())
               counters += currentCounter
            }

            previousTime = change.time.datetime
         }

         val lastChange = kindChanges.last()
         span = timespan.end.datetime.hours(previousTime)

         if (counters.any { it.kind == lastChange.kind }) {
            currentCounter = counters.first { it.kind == lastChange.kind }
            currentCounter.totalTime += span.toInt()
         }
         else {
            currentCounter = PKindCounter(lastChange.kind, span.toInt())
            counters += currentCounter
         }

         // As with intensity, a tie in time goes to the kind of lowest priority.
         val counter = counters.maxWithOrNull(compareBy<PKindCounter> { it.totalTime }.thenByDescending { it.kind.priority })
         // The Occurrence is built the same way as for intensity: from the winner's hours and the
         // whole timespan's hours.
         prevalentKind = counter?.run { kind to Occurrence.get(totalTime, timespan.end.datetime.hours(timespan.start.datetime).toInt()) }
      }
   }


}
