/*
 * Summarises a weekframe's per-day forecasts into a date span and one prevalent condition.
 * Construction reads the first and last entries of the insertion-ordered forecast map for the
 * begin and end dates, then runs setPrevalentCondition. That method tallies each day's conditions
 * into counts and the conditions set, folding rain variants together and snow variants together.
 * The top-ranked tally becomes conditionHifi if it occurs often enough, possibly combined with a
 * runner-up that shares its macro. condition exposes that value, and atSomePoint queries the
 * conditions set.
 */
package Series.Day.Week

import Attributes.Conditions.Mergeable
import Cast.TimeSeriesCast
import Props.Levels.PIntensity
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.RKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Attributes.Time.numDays
import zenletia.zenletia.Settings.settings
import java.time.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.serializers.LocalDateIso8601Serializer
import kotlinx.serialization.Serializable
import libs.Extensions.firstDateOfWeek

@Serializable
class WeekframeCast(
	var weekframe: Weekframe,
	var forecast: LinkedHashMap<DayOfWeek, TimeSeriesCast> ) {
	
	@Serializable(with = LocalDateIso8601Serializer::class)
	var begins: LocalDate
	var conditionHifi: WeekframedCondition? = null
	var conditions: MutableSet<Condition> = mutableSetOf()
	@Serializable(with = LocalDateIso8601Serializer::class)
	val ends: LocalDate
	@Serializable(with = LocalDateIso8601Serializer::class)
	var firstDateOfWeek: LocalDate
	
	/**
	 * Relies on the LinkedHashMap insertion order and throws NoSuchElementException when forecast
	 * is empty.
	 */
	val firstDay get() = forecast.entries.first().key
	val lastDay get() = forecast.entries.last().key
	
	val numDays: Int get() = forecast.size
	
	/**
	 * True only when forecast holds one entry for each day of the weekframe; a forecast covering
	 * fewer days gives false.
	 */
	val isPhaseFullyForecast get() = numDays == weekframe.numDays
	
	val condition: Conditional? get() = conditionHifi?.value
	
	
	init {
		// An empty forecast throws here, and a null date fails the not-null assertion, so
		// construction needs at least one dated entry.
		begins = forecast.entries.first()?.value?.date!!
		ends = forecast.entries.last()?.value?.date!!
		// Anchors the week to the first weekday configured in settings.
		firstDateOfWeek = begins.firstDateOfWeek(settings.weekdays[0])
		this.forecast = forecast
		this.weekframe = weekframe
		// Must run after forecast and weekframe are set, since it reads both.
		setPrevalentCondition()
	}
	
	
	fun setPrevalentCondition() {
		
		// counts tallies occurrences per condition, first keeps the first condition seen on each
		// full day, and awake counts the days that contributed any condition.
		val counts = mutableMapOf<Condition, Int>()
		val first = LinkedHashMap<DayOfWeek, Conditional>()
		var awake = 0
		
		fun add(it: Condition) {
			conditions.add(it)
			
			if (it is Precipitation) {
				
				when {
					
					it.kind is PKind.Rain -> {
						val rain = it.kind as PKind.Rain
						
						// When rain is already tallied under a different key, every rain key is
						// folded into one merged entry. Example: counts holds Rain(A, X)=2 and
						// Rain(A, Y) arrives; the kinds agree so A is kept, the intensities differ
						// so UNDEFINED is used, and the merged entry gets 2+1=3. A rain that is
						// already a key just breaks out and is incremented below.
						if (counts.isNotEmpty())
							for (run in counts.keys)
								if (run is Precipitation &&
									run.kind.javaClass == PKind.Rain::class.java)
								{
									if (! counts.containsKey(it)) {  // we don't double count the same Precip condition
										val rains = counts.keys.filterIsInstance<Precipitation>().filter { it.kind.javaClass == PKind.Rain::class.java }
										val rainKinds = counts.keys.filterIsInstance<Precipitation>().mapNotNull { it.kind as? PKind.Rain }
										val kinds = rainKinds.map { it.kind }
										
										val mergedKind = if (kinds.distinct().size == 1 && rainKinds.isNotEmpty() &&
																				rainKinds.first().kind == rain.kind)  rain.kind  else  RKind.MIXED
										
										val intensities = rains.map { it.intensity }
										val mergedIntensity = if (intensities.distinct().size == 1 && rainKinds.isNotEmpty() &&
																							rains.first().intensity == it.intensity)  it.intensity  else  PIntensity.UNDEFINED
										
										var allCounts = 0
										for ((key, value) in counts) if (rains.contains(key))  allCounts += value
										for (it in rains)  counts.remove(it)
										
										val merged = Precipitation(PKind.Rain(mergedKind), mergedIntensity)
										
										counts[merged] = (counts[merged] ?: allCounts) + 1
										return
									}
									break
								}
						
						counts[it] = (counts[it] ?: 0) + 1
					}
					
					
					it.kind is PKind.Snow -> {
						
						if (counts.isNotEmpty())
							for (run in counts.keys)
								if (run is Precipitation &&
									run.kind.javaClass == PKind.Snow::class.java)
								{
									if (! counts.containsKey(it)) {  // we don't double count the same Precip condition
										val snows = counts.keys.filterIsInstance<Precipitation>().filter { it.kind.javaClass == PKind.Snow::class.java }
										
										var allCounts = 0
										for ((key, value) in counts) if (snows.contains(key))  allCounts += value
										for (it in snows)  counts.remove(it)
										
										// Snow merges keep neither kind nor intensity: all snow
										// keys collapse into a plain Precipitation(PKind.Snow)
										// carrying their summed count plus one.
										val merged = Precipitation(PKind.Snow)
										
										counts[merged] = (counts[merged] ?: allCounts) + 1
										return
									}
									break
								}
						
						counts[it] = (counts[it] ?: 0) + 1
					}
					
				}
				
			} else {
				counts[it] = (counts[it] ?: 0) + 1
			}
		}
		
		
		fun isFullDay(look: Conditional): Boolean {
			
			// With exactly one full day recorded, the candidate must equal that day's condition;
			// with none or several, any candidate passes.
			return if (first.size == 1) {
				look.equalTo(first.entries.first().value)
			}
			else true
		}
		
		
		for (i in 0 until weekframe.numDays) {
			val day = weekframe.days[i] ?: continue
			
			// The hourly top micro condition takes precedence, and the day's conditions are used
			// only when it is missing. Each day adds one to awake however many conditions it
			// contributes.
			if (forecast[day]?.hourly?.data?.topMicro != null) {
				val today = forecast[day]?.hourly?.data?.topMicro!!
				add(today)
				
				if (day in Weekframe.fullDays) {
					if (first[day] == null)  first[day] = today
				}
				
				awake++
			} else if (forecast[day]?.day?.weather?.conditions != null) {
				
				for (today in forecast[day]?.day?.weather?.conditions!!) {
					add(today)
					if (day in Weekframe.fullDays) {
						if (first[day] == null)  first[day] = today
					}
				}
				awake++
			}
		}
		
		
		// find top tier weather condition
		val sorted = counts.entries.sortedWith(compareByDescending<MutableMap.MutableEntry<Condition, Int>> { it.key.tier?.number }
		                                              .thenByDescending { it.value })
		// Tier number ranks first and the count breaks ties; entries with no tier number sort
		// after numbered ones under descending compareValues ordering.
		val top = sorted.firstOrNull()
		
		
		// No day contributed a condition, so there is no prevalent condition.
		if (top == null) {
			conditionHifi = null
			return
		}
		
		
		val occurrence = Occurrence.get(top.value, awake, true)
		
		if (occurrence >= Occurrence.MORE_THAN_HALF && isFullDay(top.key as Conditional)) {
			conditionHifi = WeekframedCondition(top.key as Conditional, occurrence, Context.Phase(weekframe), linkedSetOf(weekframe), forecast.entries.map { it.value })
			return
		}
		
		
		// If no branch below sets it, conditionHifi keeps whatever value it already had.
		if (top.key is Mergeable) {
			
			val oscarsDnA = top.key.macro
			val mains = sorted.filter { it.key.macro == oscarsDnA && it.key != top.key }
			
			if (mains.isNotEmpty()) {
				
				// This adds the number of other same-macro entries, not their tallies: a top count
				// of 3 with two siblings gives 5.
				val occurrence = Occurrence.get(top.value + mains.size, awake)
				
				if (occurrence >= Occurrence.MORE_THAN_HALF && isFullDay(top.key as Conditional)) {
					
					val combo = top.key + mains[0].key
					
					if (combo != null) {
						conditionHifi = WeekframedCondition(combo as Conditional, occurrence, Context.Phase(weekframe), linkedSetOf(weekframe), forecast.entries.map { it.value })
						return
					}
					
					// When the two cannot be combined, the shared macro is used as the condition.
					conditionHifi = WeekframedCondition(oscarsDnA as Conditional, occurrence, Context.Phase(weekframe), linkedSetOf(weekframe), forecast.entries.map { it.value })
					return
				}
				
			}
		}
	}
	
	
	fun atSomePoint(its: Conditional?): Boolean {
		
		// A condition with a micro part needs an exact match in conditions; one with only a macro
		// matches any recorded condition of that macro, and null gives false.
		return if (its?.micro != null) {
			conditions.contains(its)
		}
		else  its?.macro?.let { macro ->
			conditions.any { it.macro == macro }
		} ?: false
	}
	
	
}
