/*
 * Holds the shared state of one forecast entry (precipitation, probability and thunder points, a
 * time and a weather point) and builds its display text from them. Callers assign time and
 * weather, then lateinit() collects references, adjusts the time and hands the cast to the
 * weather. setPoints() and setNoteworthyLevels() fill the point maps from get(), and later getters
 * such as resolvedPoints and noteworthyLevels read those maps. A DayCast with a series takes its
 * summary, icon and addendum from that series instead of its own weather.
 */
package zenletia.zenletia.Cast

import Attributes.Weather.WeatherPoint
import Cast.Day.DayCast
import Cast.ICast
import Props.Endpoint
import Props.Levels.Level
import Props.ReferencePoint
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.TimePoint
import dependencies.current
import dependencies.endpointController
import kotlinx.serialization.Serializable
import libs.Extensions.isMany
import libs.Extensions.joinToUpperCasedString
import varStrings.BLANK
import varStrings.abbreviateAnds
import varStrings.makeSentence
import varStrings.upperFirst
import varStrings.value_label

/**
 * Precipitation intensity and accumulation are kept only when above zero, so a dry entry leaves
 * them out of the compact list; every other endpoint is kept whatever its value, zero or negative
 * included.
 */
fun shouldIncludeCompactPoint(endpoint: Endpoint, value: Double): Boolean {
    return when (endpoint) {
        Endpoint.PRECIP_INTENSITY,
        Endpoint.PRECIP_ACCUMULATION -> value > 0.0
        else -> true
    }
}

/**
 * Chooses the accumulation to report. For snow, a positive snow depth comes first, then any liquid
 * equivalent, then a snow depth of exactly 0.0. For example, snow with depth 0.0 and liquid 2.0
 * gives the liquid point, and snow with both missing gives null.
 */
fun resolvePrecipitationAccumulation(
    precipitationKind: SimplePKind?,
    liquidEquivalent: Point?,
    snowDepth: Point?
): Point? {
    // A null kind counts as not snow, so it also returns the liquid equivalent, which may itself
    // be null.
    return if (precipitationKind != SimplePKind.SNOW) {
        liquidEquivalent
    } else when {
        (snowDepth?.dec ?: 0.0) > 0.0 -> snowDepth
        liquidEquivalent != null -> liquidEquivalent
        snowDepth?.dec == 0.0 -> snowDepth
        else -> null
    }
}

@Serializable
abstract class BaseCast: ICast {
    /**
     * Set by setPoints() to the compact labels in endpoint order, separated by " • "; it stays
     * null until then.
     */
    var concatenatedPoints: String? = null
    var index = 0

    val addendum: List<String>
        get() {
            // The weather is read before the series is checked, so this throws while weather is
            // unset, even for a DayCast that has a series.
            var addendum = weather.summary.addendum

            if (this is DayCast) {
                series?.let {
                    addendum = it.summary.long.addendum
                }
            }

            return addendum
                .filter { it != String.BLANK }
                .toMutableList()
                .apply {
                    // Elements are only replaced in place, so the list keeps its size while it is
                    // walked.
                    this.forEachIndexed { index, string ->
                    var addendumText = string.upperFirst(false)

                    if (!addendumText.endsWith(".")) {
                        addendumText = addendumText.makeSentence()
                    }

                    this[index] = addendumText
                    }
                }
        }

    /**
     * A DayCast series icon takes precedence; otherwise the weather's icon is used, which requires
     * weather to be set.
     */
    val icon: String
        get() {
            if (this is DayCast) {
                series?.let {
                    return it.icon.z
                }
            }

            return weather.icon.z
        }

    val isWeatherKnown: Boolean
        get() = ::weather.isInitialized

    val isTimeKnown: Boolean
        get() = ::time.isInitialized

    /**
     * Returns false here; the method is open, so a subclass may compare against an earlier cast.
     */
    open fun isSameConditionAsPrevious(): Boolean {
        return false
    }

    open fun isSameIconAsPrevious(): Boolean {
        return false
    }

    open fun isSameWeatherAsPrevious(): Boolean {
        return false
    }

    /**
     * Makes the same check as isTimeKnown.
     */
    val isSet: Boolean
        get() = ::time.isInitialized

    /**
     * A kind is found only when the weather has the precipitation macro. Each condition's
     * precipitation kind is simplified and deduplicated. If isMany holds for the number of
     * distinct kinds, the generic PRECIPITATION is returned; otherwise the single kind is
     * returned, or null when there is none.
     */
    override val pkind: SimplePKind?
        get() {
            if (weather.isCondition(Macro.PRECIPITATION)) {
                return weather.conditions
                    .mapNotNull { it.precipitation }
                    .map { it.kind.simplify() }
                    .distinct().let { simplifiedKinds ->
                        if (simplifiedKinds.size.isMany()) {
                            SimplePKind.PRECIPITATION
                        } else {
                            simplifiedKinds.firstOrNull()
                        }
                    }
            }

            return null
        }

    val precipAccumulation: Point?
        get() {
            // Guarding with isWeatherKnown lets accumulation be read before weather is set; the
            // kind is then null, so the liquid equivalent is used.
            return resolvePrecipitationAccumulation(
                if (isWeatherKnown) pkind else null,
                liquidEquivalentPrecipAccumulation,
                snowAccumulation
            )
        }

    /**
     * Unlike summary, no blanks are dropped and no sentence formatting is applied.
     */
    val shortSummary: List<String>
        get() {
            if (this is DayCast) {
                series?.let {
                    return it.summary.short.substrings
                }
            }

            return weather.summary.short
        }

    /**
     * Formatted the same way as addendum: blanks are dropped, the first letter is uppercased, and
     * a sentence ending is added where the text lacks a trailing period.
     */
    val summary: List<String>
        get() {
            var summary = weather.summary.long

            if (this is DayCast) {
                series?.let {
                    summary = it.summary.long.substrings
                }
            }

            return summary
                .filter { it != String.BLANK }
                .toMutableList()
                .apply {
                    this.forEachIndexed { index, string ->
                        var summaryText = string.upperFirst(false)

                        if (!summaryText.endsWith(".")) {
                            summaryText = summaryText.makeSentence()
                        }

                        this[index] = summaryText
                    }
                }
        }

    /**
     * Asks get() for every endpoint and keeps only the non-null results; in this class only the
     * four precipitation and thunder endpoints can appear.
     */
    val allPoints: Map<Endpoint, Point>
        get() {
            val allPoints = mutableMapOf<Endpoint, Point>()

            for (endpoint in Endpoint.values()) {
                get(endpoint)?.let {
                    allPoints[endpoint] = it
                }
            }

            return allPoints
        }

    /**
     * Filled by setNoteworthyLevels() with putIfAbsent, so the first point stored for an endpoint
     * survives repeated calls.
     */
    var noteworthyPositiveLevels = mutableMapOf<Endpoint, Point>()
    var noteworthyNegativeLevels = mutableMapOf<Endpoint, Point>()
    /**
     * Replaced by setPoints() with a map ordered by descending dec.
     */
    var points = linkedMapOf<Endpoint, Point>()
    var references = mutableListOf<ReferencePoint>()
    var liquidEquivalentPrecipAccumulation: Point? = null
    var precipIntensity: Point? = null
    var precipProbability: Point? = null
    var snowAccumulation: Point? = null
    var thunderProbability: Point? = null
    /**
     * Reading time or weather before assignment throws; check isTimeKnown or hasWeather first.
     */
    lateinit var time: TimePoint
    lateinit var weather: WeatherPoint

    fun hasWeather(): Boolean {
        return ::weather.isInitialized
    }

    /**
     * Returns false when the endpoint has no point.
     */
    fun isLevel(endpoint: Endpoint, level: Level): Boolean {
        return get(endpoint)?.let { level == it.level } ?: false
    }

    /**
     * Returns false for every endpoint, and the comparison flags are ignored here.
     */
    open fun isSameValueAsPrevious(endpoint: Endpoint, compareNumericValues: Boolean = true, isFloatingComparison: Boolean = false): Boolean {
        return false
    }

    open fun isSameValuesAsPrevious(endpoint: Endpoint): Boolean {
        return isSameValueAsPrevious(endpoint)
    }

    /**
     * The system-default endpoint uses the first short weather phrase with its "and"s abbreviated.
     * Other endpoints use their own abbreviation of their point. Blank when nothing is found.
     */
    open fun abbreviatedSummary(of: Endpoint): String {
        return if (of.isSystemDefault()) {
            weather.summary.short.firstOrNull()?.upperFirst()?.abbreviateAnds() ?: String.BLANK
        } else {
            get(of)?.let {
                of.abbreviatedSummary(it)?.upperFirst()
            } ?: String.BLANK
        }
    }

    /**
     * Other endpoints pass pkind along, so they need weather to be set.
     */
    open fun addendum(of: Endpoint): String {
        return if (of.isSystemDefault()) {
            String.BLANK
        } else {
            get(of)?.let {
                of.addendum(it, pkind)?.upperFirst()
            } ?: String.BLANK
        }
    }

    // A null endpoint falls back to the currently selected one
    open operator fun get(point: Endpoint? = null): Point? {
        return when (point ?: endpointController.current) {
            Endpoint.PRECIP_ACCUMULATION -> precipAccumulation
            Endpoint.PRECIP_INTENSITY -> precipIntensity
            Endpoint.PRECIP_PROBABILITY -> precipProbability
            Endpoint.THUNDER_PROBABILITY -> thunderProbability
            else -> null
        }
    }

    /**
     * For WIND_GUST, the wind speed point is passed as well. A missing point or a null level
     * result gives blank; otherwise isShortened chooses shortenedSummary(of) or summary(of),
     * evaluated inside run on that result.
     */
    open fun level(of: Endpoint, isShortened: Boolean = false): String {
        return get(of)?.let {
            of.level(it, if (of == Endpoint.WIND_GUST) get(Endpoint.WIND_SPEED) else null)?.run {
                when {
                    isShortened -> shortenedSummary(of)
                    else -> summary(of)
                }
            }
        } ?: String.BLANK
    }

    open fun summary(of: Endpoint, isShortened: Boolean = false): String {
        return get(of)?.let {
            of.summary(it, null, isShortened)?.upperFirst()?.makeSentence()
        } ?: String.BLANK
    }

    /**
     * The positive check runs first, so an endpoint that is both positive and negative noteworthy
     * is stored only as positive; return@run skips just that endpoint.
     */
    open fun setNoteworthyLevels() {
        Endpoint.entries.forEach { endpoint ->
            get(endpoint)?.run {
                level?.let { level ->
                    when {
                        level.isPositiveNoteworthy(endpoint) -> {
                            noteworthyPositiveLevels.putIfAbsent(endpoint, this)
                        }
                        level.isNegativeNoteworthy(endpoint) -> {
                            noteworthyNegativeLevels.putIfAbsent(endpoint, this)
                        }
                        else -> {
                            return@run
                        }
                    }
                }
            }
        }
    }

    open fun setPoints() {
        // Points are stored by descending value; the summary keeps endpoint order.
        val compactPoints = LinkedHashMap<Endpoint, Point>()

        for (endpoint in Endpoint.values()) {
            val point = this[endpoint] ?: continue

            if (shouldIncludeCompactPoint(endpoint, point.dec)) {
                compactPoints[endpoint] = point
            }
        }

        // sortedByDescending is stable, so points with equal dec keep their endpoint order.
        points = compactPoints.entries
            .sortedByDescending { it.value.dec }
            .associate { it.key to it.value }
            .toMap(LinkedHashMap())

        // Built from compactPoints in endpoint order, not value order; three points give "A • B •
        // C" before joining, and no points give an empty list.
        concatenatedPoints = compactPoints
            .map { "${it.key.value_label(it.value, pkind)}${if (it.key != compactPoints.keys.last()) " • " else String.BLANK}" }
            .joinToUpperCasedString()
    }

    /**
     * Only appends and never clears, so each call adds the references again.
     */
    fun setReferences() {
        Endpoint.entries.forEach { endpoint ->
            get(endpoint)?.let { point ->
                endpoint.referenceFor(point)?.let {
                    references.add(it)
                }
            }
        }
    }

    /**
     * Only the negative map is read. Entries are limited to Endpoint.addendumNoteworthy and their
     * labels joined with ", "; returns null when there are none or the joined text is blank.
     */
    val noteworthyLevels: String?
        get() {
            val noteworthyLevels = mutableMapOf<Endpoint, Point>()
                .apply {
                    putAll(noteworthyNegativeLevels)
                }

            if (noteworthyLevels.isEmpty()) { return null }

            return noteworthyLevels
                .filter { Endpoint.addendumNoteworthy.contains(it.key) }
                .map { it.key.value_label(it.value) }
                .joinToString(", ")
                .let {
                    if (it.isBlank()) { null }
                    else { it }
                }
        }

    // Sorted by percentage, highest first
    val resolvedPoints: LinkedHashMap<Endpoint, Point>
        get() {
            // Accumulation is removed and read again from get(), so it reflects the current pkind
            // even if points was built earlier; it returns only when positive.
            val filteredPoints = points
                .toMutableMap()
                .apply {
                    remove(Endpoint.PRECIP_ACCUMULATION)

                    this@BaseCast.get(Endpoint.PRECIP_ACCUMULATION)?.let {
                        if (!shouldIncludeCompactPoint(Endpoint.PRECIP_ACCUMULATION, it.dec)) {
                            null
                        } else {
                            it
                        }
                    }?.let {
                        this[Endpoint.PRECIP_ACCUMULATION] = it
                    }
                }

            // Sorted by pct descending, with null pct values last. The cast relies on toMutableMap
            // returning a LinkedHashMap.
            return filteredPoints.entries.sortedByDescending { it.value.pct }.associate { it.key to it.value }.toMutableMap() as LinkedHashMap<Endpoint, Point>
        }

/// Setup
    open fun lateinit() {
        // Needs both time and weather to be set, otherwise the lateinit access throws. The time
        // is made natural first, so that the weather's icon reads its daylight.
        setReferences()
        time.makeNatural()
        weather.consider(this)
    }

}
