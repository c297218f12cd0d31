/*
 * Builds a multi-day weather summary from the shared daily forecast and derives weekly phases,
 * alerts, condition runs and air summaries from it. The init block fixes the order of work.
 * setForecast selects the days and setAlerts scans them for precipitation and storm transitions.
 * setWeeks then groups the days into weeks of weekframe phases, which setIntermissions, fillMaps
 * and setCondition all read. Max and min analytics are built before the prevalent condition is
 * chosen, and air tallies come last. The computed properties and query methods read forecast,
 * weeks, condition and the two kind maps, and several index forecast[0] and weeks[0] directly. The
 * top-level conditionRunAtEdge finds a run of equal macro conditions at one end of a dated list.
 */
package Series.Day

import Analytics.DailyAnalytics
import Analytics.Streak

import Attributes.Air.AirWeekCounter
import Attributes.Alert.State
import Attributes.Conditions.Frequency
import Attributes.Weather.WeatherPoint

import Cast.Day.DayCast
import Cast.TimeSeriesCast

import Props.Endpoint
import Props.Levels.Level
import Props.Levels.PIntensity

import Series.Coverage.DSeriesCoverage
import Series.Coverage.HSeriesCoverage
import Series.Day.Week.Week
import Series.Day.Week.WeekframeCast

import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Alert.Alert
import zenletia.zenletia.Attributes.Alert.Meta
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.PKind
import zenletia.zenletia.Attributes.Condition.Probability
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Condition
import zenletia.zenletia.Attributes.Conditions.Conditional
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Attributes.Conditions.Precipitation
import zenletia.zenletia.Attributes.Conditions.Storm
import zenletia.zenletia.Attributes.Time.Timeframe.Edge
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Attributes.Time.Timeframe.isAfternoon
import zenletia.zenletia.Attributes.Time.Weekframe
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Series.Hour.HourSeries
import zenletia.zenletia.Settings.settings

import dependencies.EndpointController
import dependencies.endpointController

import java.time.DayOfWeek

import kotlin.math.min

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

import libs.Enums.Extrema
import libs.Enums.Fidelity
import libs.Extensions.firstDateOfWeek
import libs.Extensions.isInSameWeekAs
import libs.Extensions.isMany
import libs.Extensions.removeLast
import libs.MutablePair

import varStrings.getNoun
import varStrings.localizationProvider

import zenletia.zenletia.Attributes.Time.Timeframe.isTrailing

/**
 * Returns the macro shared by the run of consecutive days at the chosen edge and the date of the
 * run's final element, or null. For a trailing edge the list is read backwards, so the returned
 * date is the earliest day of the run; dropLeadingDay applies only to the leading edge. Example:
 * macros [PRECIPITATION, PRECIPITATION, STORM] read from the leading edge with minConsecutiveDays
 * 2 give PRECIPITATION and the second date. With dropLeadingDay the run shrinks to one day and
 * null is returned.
 */
fun conditionRunAtEdge(
    days: List<DatedMacroCondition>,
    from: Edge,
    minConsecutiveDays: Int,
    dropLeadingDay: Boolean,
): Pair<Macro, LocalDate>? {
    val ordered = if (from.isTrailing) {
        days.asReversed()
    } else if (dropLeadingDay) {
        days.drop(1)
    } else {
        days
    }
    val seed = ordered.firstOrNull() ?: return null
    // A null macro on the seed day ends the search rather than starting a run of nulls.
    val macro = seed.macro ?: return null
    val run = ordered.takeWhile { it.macro == macro }
    // The run always contains the seed, so a minimum of 1 or less never rejects it.
    if (run.size < minConsecutiveDays.coerceAtLeast(1)) return null
    return macro to run.last().date
}

/**
 * Every field is computed once in init from Forecast.shared and the coverage's day range; the
 * class has no recomputation path.
 */
@Serializable
class DSeriesData(val coverage: DSeriesCoverage, val endpoints: Array<Endpoint>, val timeframes: Array<Timeframe>, val fidelity: Fidelity) {
    /**
     * Air entries whose Occurrence rating reaches HALF: first per day by setAirsFor, then
     * range-wide by setAirs, which finally rebuilds and reorders the list.
     */
    var airs: MutableList<Air> = mutableListOf()
    /**
     * One counter per distinct air holding day counts per weekframe; counters for airs that were
     * not picked and have no prevalence are removed in setAirs.
     */
    var airCounter: MutableList<AirWeekCounter> = mutableListOf()
    var alerts: MutableList<Alert> = mutableListOf()
    /**
     * Has no initializer, so init must assign it; this happens only after the weeks and kind maps
     * are built.
     */
    var analytics: Analytics
    /**
     * Prevalent condition for the whole range as chosen by setCondition; stays null when none of
     * its rules selects one.
     */
    var condition: Conditional? = null
    /**
     * Candidate prevalent conditions from the first one or two weeks, without repeating an equal
     * one, or the merged weekend condition.
     */
    var conditions: MutableList<Conditional> = mutableListOf()
    var forecast: MutableList<DayCast> = mutableListOf()
    var intermissions: MutableList<Intermission> = mutableListOf()
    /**
     * Keys keep first-seen order from fillMaps, so keys.first() in pkind is the first kind met
     * while walking weeks and phases.
     */
    var precipitationMap: LinkedHashMap<SimplePKind, MutableList<LocalDate>> = LinkedHashMap()
    var stormMap: LinkedHashMap<SKind, MutableList<LocalDate>> = LinkedHashMap()
    /**
     * Always holds at least one week after setWeeks, in calendar order.
     */
    var weeks: MutableList<Week> = mutableListOf()

    //main init
    init {
        // setForecast treats its end as exclusive, hence the last covered day index plus one.
        setForecast(coverage.days[0], coverage.days.last() + 1)
        setAlerts()
        // Weeks must exist before intermissions, kind maps and the prevalent condition, because
        // all three walk week phases.
        setWeeks()
        setIntermissions()
        fillMaps()
        analytics = Analytics(DailyAnalytics(Extrema.MAX, fidelity, endpoints, timeframes, forecast),
                                    DailyAnalytics(Extrema.MIN, fidelity, endpoints, timeframes, forecast))
        setCondition()
        // Per-day air picks are added first; setAirs appends the range-wide picks and then
        // replaces the list with the reordered rebuild.
        forecast.forEach { setAirsFor(it) }
        setAirs()
    }
    
    /**
     * True when precipitation or storms occur somewhere but the prevalent condition is neither, so
     * they need separate mention.
     */
    val anyNoteworthy: Boolean get() {
        return condition !is Storm && condition !is Precipitation && (anyPrecipitation || anyStorm) }
    val anyPrecipitation: Boolean get() { return precipitationMap.isNotEmpty() }
    val anyStorm: Boolean get() { return stormMap.isNotEmpty() }
    /**
     * Uses the controller's selection only when a shared controller exists; an exception or a null
     * selection falls back to apparent or plain temperature according to the display setting.
     */
    val endpoint: Endpoint get() {
        return try {
            if (EndpointController.shared != null) endpointController.selected else null } catch (e: Exception) { null } ?:
                    (if (settings.temperatureDisplay.value.isApparent()) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE) }
    val firstDay: LocalDate get() { return forecast[0].time.datetime.date }
    val firstForecast: WeekframeCast get() { return firstWeek.firstPhase }
    val firstPhase: Weekframe get() { return weeks.first().firstPhase.weekframe }
    /**
     * When the first week's first phase does not span several days, the following weekframe is
     * reported instead.
     */
    val firstFullPhase: Weekframe get() { return if (weeks.first().firstPhase.numDays.isMany()) weeks.first().firstPhase.weekframe else nextPhase }
    val firstWeek: Week get() { return weeks[0] }
    /**
     * Compares the first week's condition, or the range condition, with next week's. When either
     * side is missing, the result is true only if next week has a condition wrapper at all.
     */
    val isConditionDiffNextWeek: Boolean get() {
        val next = nextWeek?.condition?.condition
        val current = firstWeek.condition?.condition ?: condition
        if (current != null && next != null) return !current.isSimilar(next)
        return nextWeek?.condition != null }
    /**
     * True only when the range begins with a single remaining WEEKEND day.
     */
    val isLastDayOfWeek: Boolean get() { return firstWeek.firstPhase.weekframe == Weekframe.WEEKEND && firstWeek.firstPhase.numDays == 1 }
    /**
     * Every week needs a condition. The first week's must be constant; later weeks need only an
     * equal value, not constancy.
     */
    val isPrevalentConditionConstant: Boolean get() {
        var condition: Conditional? = null
        for (x in weeks) {
            val w = x.condition ?: return false
            if (condition == null) { condition = if (w.isConstant) w.value else { return false } }
            else if (condition != w.value) return false
        }; return true }
    val nextPhase: Weekframe get() { return firstPhase.next() }
    val nextWeek: Week? get() { return weeks.getOrNull(1) }
    /**
     * Null when no condition is important; otherwise the micro forms of the important conditions
     * other than the prevalent one, or null if that leaves none.
     */
    val noteworthy: List<Condition>? get() {
        if (conditions.none { it.isImportant }) return null
        val important = conditions.filter { it.isImportant && it != condition }
        return if (important.isNotEmpty()) important.mapNotNull { it.micro } else null
    }
    val numPhases: Int get() { return weeks.sumOf { it.phases.size } }
    val numStormyDays: Int get() { return forecast.count { it.weather.isCondition(Macro.STORM) } }
    val numWetDays: Int get() { return forecast.count { it.weather.isCondition(Macro.PRECIPITATION) } }
    /**
     * Several kinds of more than one runtime class collapse to the generic PRECIPITATION;
     * otherwise the first recorded kind is returned.
     */
    val pkind: SimplePKind? get() {
        return if (anyPrecipitation) {
            if (precipitationMap.size.isMany()) {
                if (precipitationMap.map { it.key }.distinctBy { it::class }.size.isMany()) SimplePKind.PRECIPITATION else {
                    precipitationMap.keys.first()
                } } else { precipitationMap.keys.first() } } else { null } }
    /**
     * Several storm kinds collapse to the localized "stormy" text; a single kind yields its noun.
     */
    val skind: String? get() { return if (anyStorm) { if (stormMap.size.isMany()) localizationProvider.getString("stormy") else {
        val s = stormMap.keys.first(); s.getNoun() } } else { null } }
    /**
     * Counts only each week's leading phase. A week whose leading weekframe already has a pair
     * adds its day count to that pair; otherwise a new pair is appended. Example: two weeks both
     * led by START phases of 2 and 3 days give one pair (START, 5).
     */
    val weekframesDays: List<Pair<Weekframe, Int>> get() {
        val result = mutableListOf<MutablePair<Weekframe, Int>>()
        for (x in weeks) {
            if (result.any { it.first == x.firstPhase.weekframe }) { result[result.indexOfFirst{ it.first == x.firstPhase.weekframe }].second += x.firstPhase.forecast.keys.size; continue }
            result.add(MutablePair(x.phases.entries.first().key, x.phases.entries.first().value.forecast.keys.size)) }
        return result.map { it.toPair() } }

    /**
     * Walks every day entry of every phase and skips entries without a date. A day's own
     * Precipitation condition comes first. Failing that, the first Precipitation of the underlying
     * day's weather is used when that weather counts as precipitation. Storms are recorded only
     * when neither precipitation branch matched. Kinds are simplified before keying, so related
     * kinds share one date list.
     */
    fun fillMaps() { for (x in weeks) { for (y in x.phases) { for (z in y.value.forecast) {
        if (z.value.condition is Precipitation) {
            val pkind = (z.value.condition as Precipitation).kind.simplify()
            val date = z.value.date
            if (date != null) { precipitationMap.getOrPut(pkind) { mutableListOf() }.add(date) } }
        else if (z.value.day?.weather?.isCondition(Macro.PRECIPITATION) == true) {
            val p = z.value.day?.weather?.conditions?.firstOrNull { it is Precipitation }
            if (p != null) { val pkind = (p as Precipitation).kind.simplify()
                if (z.value.date != null) { precipitationMap.getOrPut(pkind) { mutableListOf() }.add(z.value.date!!) } } }
        else if (z.value.condition is Storm) {
            val skind = (z.value.condition as Storm).kind
            val date = z.value.date
            if (date != null) { stormMap.getOrPut(skind) { mutableListOf() }.add(date) } } } } } }

    /**
     * Tallies airs twice: per weekframe into airCounter, and over the whole range to pick
     * prevalent airs. Both passes keep the strongest gust seen on the stored movement.
     */
    private fun setAirs() {
        forecast.forEach { fcast -> fcast.weather.airs.forEach { air ->
            val counter = airCounter.firstOrNull { it.air == air }
            // A matching counter keeps the stronger gust, or adopts one if it had none, then
            // counts this day under its weekframe.
            if (counter != null) {
                if (air is Air.Movement && air.gust != null && (counter.air as Air.Movement).gust != null &&
                    air.gust!!.intensity > counter.air.gust!!.intensity
                ) { counter.air.gust = air.gust!! }
                else if (air is Air.Movement && air.gust != null && (counter.air as Air.Movement).gust == null) {
                    counter.air.gust = air.gust!! }
                counter.count[fcast.weekframe] = counter.count.getOrPut(fcast.weekframe) { 0 } + 1 }
            else { airCounter.add(AirWeekCounter(air = air, reference = this).apply { count[fcast.weekframe] = 1 }) } } }
        // Occurrences are derived only after every day has been counted.
        airCounter.forEach { it.setOccurrences() }
        val airs = mutableMapOf<Air, Int>()
        for (fcast in forecast) { for (a in fcast.weather.airs) {
            // For a repeated movement the stored map key, not the incoming one, receives the
            // stronger gust, so the key object is updated in place.
            if (a is Air.Movement && airs.containsKey(a)) {
                val gust = a.gust
                if (gust != null) {
                    val movement = airs.keys.firstOrNull { it == a } as? Air.Movement
                    if (movement != null) {
                        if (movement.gust != null) { if (gust.intensity > movement.gust!!.intensity) movement.gust = gust }
                        else movement.gust = gust } } }
            airs[a] = airs.getOrPut(a) { 0 } + 1 } }
        // Each count is rated against the number of distinct airs, not against the number of days.
        val max = airs.size
        airs.forEach { if (Occurrence.get(it.value, max) >= Occurrence.HALF) this.airs.add(it.key) }
        airCounter.removeAll { !this.airs.contains(it.air) && it.prevalence.isEmpty() }

        // Orders movements and moistures by descending strength
        fun prioritiseAirs() {
            val nairs = mutableListOf<Air>()
            // Fresh Movement and Moisture objects are built; entries that are neither a Movement
            // nor carry moisture are dropped from the list.
            this.airs.filterIsInstance<Air.Movement>().sortedByDescending { it.movement!!.ordinal }.forEach { nairs.add(Air.Movement(it.movement!!, it.gust)) }
            this.airs.filter { it.moisture != null }.sortedByDescending { it.moisture!!.ordinal }.forEach { nairs.add(Air.Moisture(it.moisture!!)) }; this.airs = nairs }
        prioritiseAirs()
    }

    /**
     * Rates each air by its count within one day's list against that day's number of distinct
     * airs, and adds those reaching HALF.
     */
    fun setAirsFor(day: DayCast) {
        val airs = mutableMapOf<Air, Int>()
        day.weather.airs.forEach { airs[it] = airs.getOrPut(it) { 0 } + 1 }
        val max = airs.size
        if (airs.isNotEmpty()) { airs.forEach { if (Occurrence.get(it.value, max) >= Occurrence.HALF) this.airs.add(it.key) } } }

    /**
     * Tracks whether precipitation and storms are ongoing and emits Start, Change and Stop alerts
     * in day order. Precipitation state is seeded from the day before the range, so a range
     * opening mid-rain yields Change or nothing instead of Start. Storm state always starts off.
     */
    private fun setAlerts() {
        var flag = false; var psign = PIntensity.UNDEFINED; var pkind: PKind = PKind.UNDEFINED; var ssign = SKind.UNDEFINED
        // The first shared day has no previous day to inspect.
        if (forecast[0].index > 0) {
            flag = Forecast.shared.daily.days[forecast[0].index - 1].weather.isCondition(Macro.PRECIPITATION)
            if (flag) {
                // If several conditions carry precipitation, the last one sets the seeded
                // intensity and kind.
                Forecast.shared.daily.days[forecast[0].index - 1].weather.conditions.forEach {
                    it.precipitation?.let { p -> psign = p.intensity; pkind = p.kind } } } }
        var stormFlag = false
        forecast.forEach { fcast ->
            if (fcast.weather.isCondition(Macro.PRECIPITATION)) { fcast.weather.getCondition(Macro.PRECIPITATION)?.precipitation?.let {
                // An alert needs a VolumePoint intensity. Without one no alert is added, but the
                // tracked intensity and kind still advance.
                if (!flag || psign != it.intensity || pkind != it.kind) { (fcast.precipIntensity as? VolumePoint)?.let { g ->
                    alerts.add(Alert(Meta.PrecipitationAlert(Precipitation(it.kind, it.intensity, g)), if (flag) State.Change else State.Start, fcast.time)) }
                    psign = it.intensity; pkind = it.kind }; flag = true } } else {
                // Stop resets the tracked state, so the next wet day produces Start again.
                if (flag) { alerts.add(Alert(state = State.Stop(Macro.PRECIPITATION), time = fcast.time)); psign = PIntensity.UNDEFINED; pkind = PKind.UNDEFINED; flag = false } }
            // Storm alerts ignore intensity; only a change of kind produces Change.
            if (fcast.weather.isCondition(Macro.STORM)) {
                fcast.weather.getCondition(Macro.STORM)?.storm?.let {
                    if (!stormFlag || ssign != it.kind) { alerts.add(Alert(Meta.StormAlert(it.kind), if (stormFlag) State.Change else State.Start, fcast.time)); ssign = it.kind }; stormFlag = true } }
            else if (stormFlag) { alerts.add(Alert(state = State.Stop(Macro.STORM), time = fcast.time)); ssign = SKind.UNDEFINED; stormFlag = false } } }

    /**
     * Chooses the prevalent condition. The first week counts only if its condition is prevalent
     * and the week is not a single one-day phase. If the second week is prevalent too, a non-null
     * division of the two micro conditions wins. Otherwise the first week's condition is taken
     * when its first fully forecast phase is before END; if not, priority and occurrence decide.
     * Without a usable first week, the second week's prevalent condition is used. If the second
     * week has no condition, the most frequent daily condition is used.
     */
    private fun setCondition() {
        val week: Week = weeks[0]
        val firstCondition = if (week.numPhases == 1 && week.lastPhase.numDays == 1) null else if (week.condition != null && week.condition!!.isPrevalent) week.condition else null
        if (firstCondition != null) { val firstCond = firstCondition.value; conditions.add(firstCond)
            if (weeks.size > 1) { val secondWeek = weeks[1]
                val secondCondition = if (secondWeek.condition != null && secondWeek.condition!!.isPrevalent) secondWeek.condition else null
                if (secondCondition != null) { val secondCond = secondCondition.value; if (firstCond != secondCond) conditions.add(secondCond)
                    if (firstCond.micro != null && secondCond.micro != null) firstCond.micro!!.div(secondCond.micro!!)?.let { condition = it }
                    if (condition == null) { if (!week.phases.entries.first { it.value.isPhaseFullyForecast }.value.weekframe.isBefore(Weekframe.END)) {
                        // The first week wins when its priority and occurrence are both at least
                        // the second week's; otherwise the second week's condition is taken.
                        if (firstCondition.value.priority >= secondCond.priority && week.condition?.occurrence != null && secondWeek.condition?.occurrence != null && week.condition!!.occurrence!! >= secondWeek.condition?.occurrence!!) condition = firstCond
                        else if (secondWeek.condition != null) condition = secondCond else condition = firstCond }
                    else condition = firstCond } }
                else condition = firstCond }
            else condition = firstCond }
        else if (weeks.size > 1 && weeks[1].condition != null && weeks[1].condition!!.isPrevalent) {
            val secondWeek: Week = weeks[1]; condition = secondWeek.condition!!.value }
        else if (weeks.size > 1 && weeks[1].condition == null) {
            // Counts every condition of every day and keeps the most frequent; ties resolve to the
            // first maximum maxByOrNull meets.
            val prevalence = forecast.flatMap { it.weather.conditions }.groupingBy { it }.eachCount().maxByOrNull { it.value }?.toPair()
            if (prevalence != null && Occurrence.get(prevalence.second, forecast.size).isMorePrevalent()) { condition = prevalence.first } }
        // Candidates are empty only when the first week was not used. A weekend range then merges
        // its first and last days' leading conditions, replacing any choice made above when the
        // merge is non-null.
        if (conditions.isEmpty() && coverage.isWeekend) {
            val conds = forecast.map { it.weather.conditions.first() }.toMutableList()
            if (conds.size.isMany()) { val nconds = conds.first().plus(conds.last()); if (nconds != null) {
                conditions.add(nconds); condition = nconds }; } } }
    
    /**
     * Fills forecast with days from init up to, but not including, end. With all timeframes the
     * shared days are reused and each receives the shared series at the same absolute index; with
     * a subset, adjusted copies are built instead.
     */
    private fun setForecast(init: Int, end: Int) {
        var first = init
        val forecast = Forecast.shared.daily
        // When only some timeframes are requested, each day from first up to end is copied. Its
        // series is replaced by the morning, daytime, afternoon or nighttime series starting on
        // the same day index. Only days that carry a series are kept.
        if (timeframes.size != Timeframe.all.size) { val nforecast = mutableListOf<DayCast>(); for (day in forecast.days.drop(first).take(end - first)) { 
            val nday = DayCast.copy(day)
            if (nday.series != null) {
                // first advances once per loop pass whether or not the day is kept, so here it is
                // the absolute index of day. Only the first and last requested timeframes steer
                // the choice; MORNING ending in an afternoon frame uses the daytime series.
                when(timeframes.firstOrNull()) {
                    Timeframe.MORNING -> if (timeframes.last().isAfternoon()) {
                        nday.series = Forecast.shared.daytime.find { it.data.forecast.first().time.day == first }
                    } else { nday.series = Forecast.shared.mornings.find { it.data.forecast.first().time.day == first } }
                    Timeframe.AFTERNOON -> nday.series = Forecast.shared.afternoons.find { it.data.forecast.first().time.day == first }
                    Timeframe.EVENING -> nday.series = Forecast.shared.nighttime.find { it.data.forecast.first().time.day == first }
                    else -> {} }
                // Time comes from the first hour of the chosen series, or stays as copied.
                nday.time = nday.series?.data?.forecast?.firstOrNull()?.time ?: nday.time
                // Weather is rebuilt from the chosen series, or from the original day's conditions
                // and airs when no series was found.
                nday.weather = WeatherPoint()
                if (nday.series != null) { nday.weather.lateinit(nday.series!!.data.conditions, nday.series!!.data.airs, nday) }
                else { nday.weather.lateinit(day.weather.conditions, day.weather.airs, nday) }
                nday.lateinit(); nforecast.add(nday) }; first += 1 }
                    this.forecast = nforecast
            return }
        // end is clamped to the number of available days.
        this.forecast = forecast.days.subList(first, min(end, forecast.days.size)).toMutableList()
        // Days beyond the shared series list keep the series they already had.
        this.forecast.forEachIndexed { index, day -> Forecast.shared.series.getOrNull(index + first)?.let { day.series = it } } }
    
    /**
     * Builds one intermission for each precipitation and storm kind that appears in the monitored
     * weeks, then orders them by begin date.
     */
    fun setIntermissions() {
        // Collects the dates of a condition over the monitored weeks and the phases it dominates
        fun intermissionOf(condition: Condition): Intermission? {
            val conditionWeeks = mutableListOf<WeekframeCast?>()
            val weeks = mutableListOf<MutableSet<LocalDate>>()
            val frames = mutableListOf<WeekframeCast>()
            // If the first week starts before END only that week is monitored; otherwise every
            // week is.
            val monitor = mutableListOf<Week>(); if (firstWeek.startsFrom.isBefore(Weekframe.END)) monitor.add(firstWeek) else monitor.addAll(this.weeks); var start: LocalDate? = null; var end: LocalDate? = null
            for (week in monitor) { weeks.add(mutableSetOf())
                for (frame in week.phases) { var appendedFrame = false
                    // A phase whose own condition equals the target is recorded as a dominated
                    // frame and may set the start; only the other phases are scanned day by day.
                    if (frame.value.condition?.equalTo(condition) == true) { frames.add(frame.value); if (start == null) start = frame.value.begins; appendedFrame = true }
                    if (!appendedFrame && frame.value.atSomePoint(condition)) { for (epcast in frame.value.forecast) {
                        val cond = epcast.value.condition ?: continue
                        val date = epcast.value.date ?: continue
                        val kind = cond.precipitation?.kind
                        val conditionKind = condition.precipitation?.kind
                        // week.number selects the date set; a number past the sets created so far
                        // falls back to the latest set.
                        val index = if (week.number >= weeks.size) weeks.size-1 else week.number
                        // Precipitation matches by similar kind and storms by an equal storm
                        // value; the first matching date found sets end.
                        if (kind != null && conditionKind != null && kind.similarTo(conditionKind)) weeks[index].add(date)
                        else if (cond.storm != null && condition.storm != null && condition.storm == cond.storm) weeks[index].add(date)
                        if (weeks[index].contains(date) && end == null) end = epcast.value.date } } }
                // frames accumulates across weeks, and integer division decides. Example: 4 phases
                // with 1 frame gives 4 > 2 and records frames[0], while 4 with 2 gives 2 and
                // records null. The size check avoids dividing by zero.
                conditionWeeks.add(if (frames.size > 0 && week.phases.size / frames.size > 2) frames[0] else null) }
            // Without a prevalent macro the probability is LOW, which makes the intermission
            // unexpected.
            val probability = this.condition?.macro?.probabilityTo(condition.macro) ?: Probability.LOW
            // Both start and end are required, and begins is the earlier of the two.
            return if (start != null && end != null) Intermission(condition, probability, weeks, conditionWeeks, minOf(end, start)) else null }

        PKind.kinds.forEach { intermissionOf(Precipitation(it))?.let { intermissions.add(it) } }
        SKind.entries.forEach { intermissionOf(Storm(it))?.let { intermissions.add(it) } }
        intermissions = intermissions.sortedBy { it.begins }.toMutableList() }
    
    /**
     * Groups days into weekframe phases and phases into weeks in one pass. dweek collects the
     * current phase's days by weekday. A phase closes on the last day of its weekframe or on the
     * final day, and a week closes on the second configured weekend day. On days that are not full
     * days, the phase boundary sits at the 11 o'clock hour in the day's series. Hours up to it
     * stay with the closing phase, and later hours seed the next phase through next().
     */
    fun setWeeks() {
        val weekframes = LinkedHashMap<Weekframe, WeekframeCast>()
        val dweek = LinkedHashMap<DayOfWeek, TimeSeriesCast>()
        // The first week's start is the first date of its calendar week; later weeks start on the
        // day after the previous week closed.
        var phase = resolvedWeekframe(forecast[0]); var first = false; var start: LocalDate = forecast[0].time.datetime.date.firstDateOfWeek()
        var weekIndex = 0; var index = 0
        forecast.forEach { day ->
            val nphase = resolvedWeekframe(day); if (first) { start = day.time.datetime.date; weekIndex += 1; first = false }
            val isFullDayApplied = Weekframe.isFullDayOn(day.time.weekday)
            var convergence: Int? = null
            // Starts the next phase with this day and the hours after the convergence point
            fun next() {
                dweek.clear()
                // A full day starts the next phase empty; a split day is stored again, with hours
                // after the boundary when one was found.
                if (!isFullDayApplied) { dweek.getOrPut(day.time.weekday) { TimeSeriesCast() }.day = day
                    val series = day.series
                    if (series != null) {
                        convergence?.let { dweek.getOrPut(day.time.weekday) { TimeSeriesCast() }.hourly = HourSeries(HSeriesCoverage.Hours(it + 1, series.data.forecast.last().index)) } } } }
            // The first day is never split and is stored whole.
            if (index != 0 && !isFullDayApplied) {
                val series = day.series
                if (series != null) {
                    if (isFullDayApplied) { dweek.getOrPut(day.time.weekday) { TimeSeriesCast() }.hourly = series }
                    else {
                        if (phase == Weekframe.START && nphase == Weekframe.MIDDLE) {
                            // first throws unless the series has an 11 o'clock hour of the new
                            // weekframe in the same week.
                            val conv = series.data.forecast.first { it.time.datetime.date.isInSameWeekAs(day.time.datetime.date) &&
                                it.time.macro.weekframe == Weekframe.MIDDLE && it.time.datetime.hour == 11 }; convergence = conv.index }
                        else if (phase == Weekframe.MIDDLE && nphase == Weekframe.END) {
                            val conv = series.data.forecast.first { it.time.datetime.date.isInSameWeekAs(day.time.datetime.date) &&
                                it.time.macro.weekframe == Weekframe.END && it.time.datetime.hour == 11 }; convergence = conv.index }
                        convergence?.let { dweek.getOrPut(day.time.weekday) { TimeSeriesCast() }.hourly = HourSeries(HSeriesCoverage.Hours(series.data.forecast[0].index, it)) } } } }
            else { dweek.getOrPut(day.time.weekday) { TimeSeriesCast() }.day = day }
            // On full days the phase advances before the closing check, so the day is judged by
            // its own weekframe; split days are checked against the previous one.
            if (isFullDayApplied) phase = nphase
            if (Weekframe.isLastDayOf(phase, day.time.datetime.dayOfWeek) || index + 1 == forecast.size) {
                // dweek is copied because next() clears it.
                weekframes[phase] = WeekframeCast(phase, forecast = LinkedHashMap(dweek))
                if (day.time.datetime.dayOfWeek == settings.weekend.value[1]) {
                    weeks.add(Week(LinkedHashMap(weekframes), weekIndex, start)); weekframes.clear(); first = true }
                next() }
            index += 1
            phase = nphase }
        // Leftover phases form a final partial week; if no week was ever closed, everything
        // becomes week 1.
        if (weeks.isEmpty()) { weeks.add(Week(weekframes, 1, start)) } else if (weekframes.isNotEmpty()) { weeks.add(Week(weekframes, weeks.last().number+1, start)) } }
    
    /**
     * Days with an UNDETERMINED weekframe are classified from their date-time.
     */
    private fun resolvedWeekframe(day: DayCast): Weekframe {
        return if (day.weekframe == Weekframe.UNDETERMINED) { Weekframe.weekframeOf(day.time.datetime) } else { day.weekframe }
    }

    /**
     * Counts phase macros across all weeks. If every count equals the truncated average, the keys
     * are returned. At the first count that differs, they are returned only if at least 75% of
     * phases have a macro. Example: 4 phases with PRECIPITATION twice and STORM once give count 3
     * and average 1. The first count, 2, differs, and 3 of 4 is 75%, so both are returned.
     */
    fun anyMixedConditions(): List<Macro>? {
        val conditions = LinkedHashMap<Macro, Int>()
        var count = 0; val max = weeks.flatMap { it.phases.values }.size; for (x in weeks) { for (y in x.phases) { y.value.condition?.macro?.let {
        conditions[it] = conditions.getOrPut(it) { 0 } + 1; count++ } } }
        if (conditions.isNotEmpty() && count > 0) { val avg = count.toDouble() / conditions.size
            for (value in conditions.values) { if (value == avg.toInt()) continue; if (count.toDouble() / max * 100 < 75.0) return null; break }
            return conditions.keys.toList() }
        else return null }

    @Serializable data class Difference(val isMacroSimilar: Boolean, val isMicroDifferent: Boolean)
    /**
     * Null without a next week. Compares the first week's WEEKEND micro with next week's micro. If
     * either is missing, macros are compared and the micro is always reported as different. If a
     * macro is missing too, isMacroSimilar is true only when both micros are null.
     */
    fun compareWeekendVsNextWeek(): Difference? {
        val t = nextWeek
        if (t != null) { val next = nextWeek
                val tomorrow = firstWeek.phases[Weekframe.WEEKEND]?.condition?.micro
                val tomicro = next?.condition?.value?.micro
                if (tomorrow != null && tomicro != null) return Difference(tomorrow.macro == tomicro.macro, tomorrow != tomicro)
                else { firstWeek.phases[Weekframe.WEEKEND]?.condition?.macro?.let { weekendMacro ->
                    next?.condition?.value?.macro?.let { return Difference(weekendMacro == it, true) } }; return Difference(tomorrow == tomicro, true) } }
        else return null }

    /**
     * Prefers the first week's phase for at, but only when it is fully forecast. Otherwise, unless
     * ignoreNextWeek, a present next week answers with its phase's condition, which may be null.
     */
    fun condition(at: Weekframe, ignoreNextWeek: Boolean = false): Conditional? {
        firstWeek.phases.entries.find { it.key == at && it.value.isPhaseFullyForecast }?.value?.condition?.let { return it }
        if (!ignoreNextWeek) { nextWeek?.let { return it.phases.entries.find { it.key == at }?.value?.condition } }
        return null }

    /**
     * When the first week's last day and next week's first day share a macro, walks next week's
     * days in order. It returns the weekday of the last day keeping that macro, stopping at the
     * first different or missing one.
     */
    fun continuationNextWeekTill(): DayOfWeek? { val nextWeek = nextWeek
        if (nextWeek != null) { val week = weeks[0]; val currForecast = week.phases.values.lastOrNull()?.forecast?.entries?.lastOrNull()
            val nextForecast = nextWeek.phases.values.firstOrNull()?.forecast?.entries?.firstOrNull()
            if (currForecast != null && nextForecast != null) {
                val currMacro = currForecast.value.condition?.macro; val nextMacro = nextForecast.value.condition?.macro
                if (currMacro != null && nextMacro != null && currMacro == nextMacro) { var end: DayOfWeek? = null
                    outer@ for (phase in nextWeek.phases.values) { for (forecast in phase.forecast) { if (currMacro == forecast.value.condition?.macro) end = forecast.value.date?.dayOfWeek else break@outer } }
                    if (end != null) return end } } }
        return null }

    /**
     * Needs a WEEKEND phase with a macro. Walks the phases returned by removeLast backwards,
     * latest day first, and returns the earliest weekday of the unbroken run matching that macro.
     * Days without a condition are skipped.
     */
    fun continuationWeekendFrom(isNextWeek: Boolean = false): DayOfWeek? { val week = if (isNextWeek) nextWeek else firstWeek; if (week != null) { val weekendPhase = week.phases[Weekframe.WEEKEND]
        weekendPhase?.condition?.macro?.let { macro -> var end: DayOfWeek? = null
            for (phase in week.phases.removeLast().entries.reversed()) { for (fcast in phase.value.forecast.values.reversed()) {
                if (macro == fcast.condition?.macro ?: continue) end = fcast.date?.dayOfWeek else return end } }
            return end } }
        return null }

    /**
     * Returns the days lacking the macro and the span from its first to last occurrence, or (0, 0)
     * if it never occurs. Example: P, -, -, P, - gives span 4 with 2 gaps, so (2, 4).
     */
    fun days(between: Macro): Pair<Int, Int> { val startIndex = forecast.indexOfFirst { it.weather.isCondition(between) }
        val endIndex: Int = forecast.indexOfLast { it.weather.isCondition(between) }; if (startIndex == -1) return 0 to 0
        val subforecast = forecast.subList(startIndex, endIndex+1); val length = subforecast.size; var conditioned = length; subforecast.forEach {
                    if (it.weather.isCondition(between))conditioned-=1 }; return conditioned to length }

    /**
     * Same gap and span pair, with the span running from the first to the last day at the given
     * level of the endpoint.
     */
    fun days(between: Level, of: Endpoint): Pair<Int, Int> {
        var first = false; val subforecast = mutableListOf<DayCast>(); forecast.forEach {
        if (first) subforecast.add(it) else { if (it.isLevel(of, between)) { subforecast.add(it); first = true } } }
        val subf = subforecast.dropLastWhile { !it.isLevel(of, between) }
        var length = 0; var conditioned = 0; if (subf.isNotEmpty()) { subf.forEach { if (!it.isLevel(of, between)) conditioned+=1; length+=1 } }
        return conditioned to length }

    /**
     * weekNumber is 1-based and restricts the search to that week; without it the first week is
     * searched, then the next. Precipitation targets match by kind only. Macro targets match by
     * macro only when no week number is given; everything else uses equalTo. ignoreWeekend drops
     * WEEKEND phases.
     */
    fun firstDate(its: Conditional, weekNumber: Int? = null, ignoreWeekend: Boolean = false): LocalDate? {
        if (weekNumber != null) { for (phase in weeks[weekNumber-1].phases.run { if (ignoreWeekend) filterKeys { it != Weekframe.WEEKEND } else this }) {
            for (fcast in phase.value.forecast) { if (its is Precipitation) {
                fcast.value.condition?.precipitation?.kind?.run { if (this == its.kind) return fcast.value.date } }
                else { if (fcast.value.condition?.equalTo(its) == true) return fcast.value.date } } } }
        else { for (phase in firstWeek.phases.run { if (ignoreWeekend) filterKeys { it != Weekframe.WEEKEND } else this }) {
            for (fcast in phase.value.forecast) { if (its is Macro) {
                    fcast.value.condition?.macro?.let { if (it.equalTo(its)) return fcast.value.date } }
                    else if (its is Precipitation) {
                fcast.value.condition?.precipitation?.kind?.run { if (this == its.kind) return fcast.value.date } }
                else {
                    if (fcast.value.condition?.equalTo(its) == true ) return fcast.value.date } } };
                            val nextWeek = this.nextWeek
                            if (nextWeek != null) { for (phase in nextWeek.phases.run { if (ignoreWeekend) filterKeys { it != Weekframe.WEEKEND } else this }) {
                                for (fcast in phase.value.forecast) { if (its is Macro) {
                                        fcast.value.condition?.macro?.let { if (it.equalTo(its)) return fcast.value.date } }
                                    else if (its is Precipitation) {
                                        fcast.value.condition?.precipitation?.kind?.run { if (this == its.kind) return fcast.value.date } }
                                    else {
                                        if (fcast.value.condition?.equalTo(its) == true ) return fcast.value.date } }; } } }
        return null }

    /**
     * Returns the max analytics' first streak when present, otherwise the min one's.
     */
    fun firstStreak(of: Endpoint): Streak? {
        val max = analytics.max.firstStreak(of)
        val min = analytics.min.firstStreak(of)
        return if (max != null) { if (min != null) { min.finalMeasurement.time.datetime.compareTo(max.finalMeasurement.time.datetime) }; max }
        else min }

    /**
     * Passes the gap and span pair, the number of days and the total occurrence count to
     * Frequency.determine.
     */
    fun frequency(of: Macro): Frequency {
        val days = days(between = of)
        val total = forecast.size
        val occurrences = forecast.count { it.weather.isCondition(of) }
        return Frequency.determine(from = days, scope = total, totalOccurrences = occurrences) }
    fun frequency(of: Level, endpoint: Endpoint): Frequency {
        val days = days(between = of, of = endpoint)
        val total = forecast.size
        val precipitation = forecast.count { it.isLevel(endpoint, of) }
        return Frequency.determine(from = days, scope = total, totalOccurrences = precipitation) }

    /**
     * Uses each day's first condition macro. When the range starts today, a leading-edge search
     * drops that day, so today never counts toward the run.
     */
    fun isConditionForAtLeastFewDaysSame(from: Edge, minConsecutiveDays: Int = 2): Pair<Macro, LocalDate>? {
        val startsToday = forecast.firstOrNull()?.time?.datetime?.date == Forecast.shared.time.today
        val dated = forecast.map { DatedMacroCondition(it.weather.conditions.firstOrNull()?.macro, it.time.datetime.date) }
        return conditionRunAtEdge(dated, from, minConsecutiveDays, startsToday) }
    
    fun numDaysConditionPrevalent(condition: Conditional): Int { return forecast.count { it.weather.isCondition(condition) } }
    /**
     * Phases are matched by macro only.
     */
    fun numPhasesConditionPrevalent(condition: Conditional): Int { var count = 0; for (week in weeks) { for (phase in week.phases) {
        if (phase.value.condition?.macro == condition.macro) count++ } }
        return count }
    
    /**
     * A week not in the list gives index -1, so the first week is returned.
     */
    fun weekAfter(week: Week): Week? { val index = weeks.indexOfFirst { it == week }
        return weeks.getOrNull(index + 1) }
    /**
     * Needs exactly two mixed macros. Walks days by their first-condition macro. When a new macro
     * appears, the previous new one must already have been seen on as many days as
     * numDaysConditionPrevalent counts. Example: P P S S passes, while P S P fails.
     */
    val isMixedConditionsSequenceLinear: Boolean get() { val mixed = anyMixedConditions()
        if (mixed != null && mixed.size == 2) { val conditions = LinkedHashMap<Macro, Int>()
            for (week in weeks) { for (day in week.forecast) { day.weather.conditions.firstOrNull()?.macro?.run {
                if (conditions.isNotEmpty() && !conditions.containsKey(this)) {
                    val last = conditions.entries.last()
                    if (last.value < numDaysConditionPrevalent(last.key)) return false }
                conditions[this] = conditions.getOrPut(this) { 0 } + 1
                } } }
            return true }
        else { return false } }
    
    /**
     * False when either micro is missing.
     */
    val isPrevalentConditionFromStart: Boolean get() {
        return firstForecast.condition?.micro?.let { micro ->
        condition?.micro?.let { micro == it } } ?: return false }
    
    /**
     * Compares the last day of phase1 with the first day of next week's first phase. If there is
     * no next week, or that lookup gives null, it uses the first day of the first week's following
     * weekframe. An equal non-null micro counts, and failing that an equal macro.
     */
    fun isStartOfNextContinuationOfEndTo(phase1: WeekframeCast): Boolean {
        val condition = phase1.forecast.entries.lastOrNull()?.value?.condition ?: return false
        val nextContCondition = nextWeek?.firstPhase?.forecast?.entries?.firstOrNull()?.value?.condition
            ?: weeks[0].phases[phase1.weekframe.next()]?.forecast?.entries?.firstOrNull()?.value?.condition
            ?: return false
        if (condition.micro != null && condition.micro == nextContCondition.micro) { return true }
        else if (condition.macro == nextContCondition.macro) return true
        return false }
    
    /**
     * Checked only when the start does not already equal the prevalent micro; then similar micros
     * or equal non-null macros count.
     */
    val isStartSimilarToPrevalentCondition: Boolean get() {
        return if (!isPrevalentConditionFromStart) {
            val micro = firstForecast.condition?.micro; val prevalentMicro = condition?.micro
            if (micro != null && prevalentMicro != null && micro.isSimilar(prevalentMicro)) true
            else firstForecast.condition?.macro != null && firstForecast.condition?.macro == condition?.macro } else {
            false } }

    @Serializable data class Analytics(val max: DailyAnalytics, val min: DailyAnalytics)

}
