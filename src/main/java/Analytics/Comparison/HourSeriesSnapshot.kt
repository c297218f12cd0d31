package Analytics.Comparison

import Attributes.Weather.WeatherPoint
import Props.Endpoint
import zenletia.zenletia.Attributes.Conditions.Macro
import zenletia.zenletia.Cast.Forecast
import zenletia.zenletia.Props.Point.Point
import zenletia.zenletia.Props.Point.VolumePoint
import zenletia.zenletia.Series.Hour.HourSeries
import kotlinx.datetime.LocalDateTime
import libs.Extensions.formatAbbreviatedDayDate
import networking.sources.Source
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Immutable representation of hourly forecast data for a single weather source.
 *
 * A snapshot copies the hour data it is built from, so comparisons made from
 * snapshots do not change when the underlying forecast changes.
 *
 * ## Usage Patterns
 *
 * **Create from a forecast:**
 * ```kotlin
 * val snapshot = HourSeriesSnapshot.fromForecast(forecast)
 * ```
 *
 * **Compare two snapshots:**
 * ```kotlin
 * val comparison = HourSeriesSnapshot.compare(snapshot1, snapshot2)
 * ```
 *
 * **Render comparison hour-by-hour:**
 * ```kotlin
 * comparison.hours.forEach { hour ->
 *     // render hour.first (source1) and hour.other (source2)
 * }
 * ```
 */
data class HourSeriesSnapshot(
    val source: Source,
    val hours: List<Hour>,
) {
    /**
     * A single hour's data, capturing all weather attributes and metadata.
     *
     * @property time When this hour occurs
     * @property weather The weather for this hour
     * @property dayMarkerLabel Abbreviated day/date label, set for the hour at midnight
     * @property sunEventLabel Label for sunrise/sunset event
     * @property endpoints Map of all measured endpoints
     */
    data class Hour(
        val time: LocalDateTime,
        val weather: WeatherPoint,
        val dayMarkerLabel: String? = null,
        val sunEventLabel: String? = null,
        val endpoints: Map<Endpoint, Point?>,
    ) {
        /**
         * Whether the weather of this hour matches the precipitation condition.
         */
        val hasPrecipitation: Boolean
            get() = weather.isCondition(Macro.PRECIPITATION)
    }

    /**
     * A comparison between two snapshots (source vs other source).
     *
     * Created by [HourSeriesSnapshot.compare]. Contains the hours present in
     * both snapshots (intersection by time), endpoint-by-endpoint comparisons,
     * and aggregated precipitation metadata.
     *
     * @property firstSource The anchor source
     * @property otherSource The comparison source
     * @property hours The intersection of hours from both snapshots
     * @property precipitationTotal Comparison of total precipitation hours
     * @property firstCoverage Number of hours in first snapshot
     * @property otherCoverage Number of hours in other snapshot
     */
    data class CrossSourceComparison(
        val firstSource: Source,
        val otherSource: Source,
        val hours: List<HourComparison>,
        val precipitationTotal: PrecipitationTotalComparison? = null,
        val firstCoverage: Int,
        val otherCoverage: Int,
    ) {
        /**
         * Counts matched hours only; compare with firstCoverage and otherCoverage to see how much
         * of each snapshot lined up.
         */
        val coverage: Int get() = hours.size

        /**
         * All hours where precipitation is expected in either forecast.
         */
        val precipitationHours: List<HourComparison>
            get() = hours.filter { it.first.hasPrecipitation || it.other.hasPrecipitation }

        /**
         * Comparison of two hour models (from different sources) at the same time.
         *
         * @property time The hour under comparison
         * @property first The hour from the source used as the comparison anchor
         * @property other The same hour from the source being compared
         * @property endpoints Endpoint-by-endpoint comparison data
         */
        data class HourComparison(
            val first: Hour,
            val other: Hour,
            val endpoints: Map<Endpoint, EndpointComparison>,
        ) {
            /**
             * compare pairs hours by equal time, so this equals other.time for comparisons it
             * builds.
             */
            val time: LocalDateTime get() = first.time

            /**
             * Whether the icons' x components are the same.
             */
            val iconXMatch: Boolean
                get() = first.weather.icon.x == other.weather.icon.x

            /**
             * Whether the icons' z components are the same.
             */
            val iconZMatch: Boolean
                get() = first.weather.icon.z == other.weather.icon.z
        }

        /**
         * Comparison data for a single endpoint at a single hour.
         *
         * @property firstPoint The value from the anchor source
         * @property otherPoint The value from the comparison source
         * @property similarity 0 (very different) to 1 (identical)
         * @property isComparable Whether both points have a percentage and, for precipitation
         *           accumulation, the same known quantity type
         */
        data class EndpointComparison(
            val firstPoint: Point?,
            val otherPoint: Point?,
            val similarity: Double?,
            val isComparable: Boolean,
        ) {
            /**
             * The percentage difference (otherPct - firstPct); null if not comparable.
             * Positive = other is higher; negative = other is lower.
             */
            val deltaPct: Int?
                get() = if (!isComparable) null
                        else {
                            // A missing pct yields null even when isComparable is true. For
                            // example, first 30 and other 45 give +15.
                            val first = firstPoint?.pct ?: return null
                            val other = otherPoint?.pct ?: return null
                            other - first
                        }
        }

        /**
         * Comparison of the number of precipitation hours in two snapshots.
         *
         * @property first Count of hours with precipitation in the anchor
         * @property other Count of hours with precipitation in the comparison
         */
        data class PrecipitationTotalComparison(
            val first: Int,
            val other: Int,
        ) {
            /**
             * Difference in precipitation hours (other - first).
             * Positive = other expects more; negative = other expects fewer;
             * 0 = same amount.
             */
            val delta: Int get() = other - first

            /**
             * Whether this is an increase in precipitation (other > first).
             */
            val isIncreasing: Boolean get() = delta > 0

            /**
             * Whether this is a decrease in precipitation (other < first).
             */
            val isDecreasing: Boolean get() = delta < 0

            /**
             * Whether precipitation amounts are identical.
             */
            val isSame: Boolean get() = delta == 0

            /**
             * Percentage change from first to other, relative to 24 hours:
             * - Returns 0 if there is no difference
             * - Otherwise returns abs(delta) / 24 * 100 rounded to the nearest integer, at least 1
             */
            val percentageChange: Int
                get() {
                    // Returns 0 here so no difference is never raised to the minimum of 1.
                    if (isSame) return 0
                    val totalHours = 24
                    // The base is a fixed 24 hours regardless of snapshot length. Delta 3 gives
                    // 12.5, which rounds to 13; delta 1 gives about 4.17, which rounds to 4. A
                    // delta above 24 yields more than 100.
                    val rawPct = (kotlin.math.abs(delta).toDouble() / totalHours) * 100.0
                    // Any nonzero delta already gives at least 4, so the floor of 1 does not
                    // change the result for whole-hour counts.
                    return maxOf(1, rawPct.roundToInt())  // Round to nearest, minimum 1 if any difference
                }
        }
    }

    /**
     * The total number of hours where precipitation is forecast in this snapshot.
     */
    val precipitationTotal: Int
        get() = hours.count { it.hasPrecipitation }

    companion object {
        /**
         * Capture a snapshot of a range of hours from a [Forecast],
         * including day marker and sunrise/sunset labels.
         *
         * Hours are selected by position, starting at startIndex.
         *
         * @param forecast The source forecast to snapshot
         * @param startIndex Index of the first hour (defaults to 0)
         * @param length Length of the window in hours (defaults to 24)
         * @return A frozen snapshot of the requested hours with day/sun markers
         */
        fun fromForecast(
            forecast: Forecast,
            startIndex: Int = 0,
            length: Int = 24,
        ): HourSeriesSnapshot {
            // Negative arguments are clamped to 0. A window running past the end of the forecast
            // is shortened rather than failing, and an empty forecast gives an empty snapshot.
            val hours = forecast.hourly.hours
                .drop(startIndex.coerceAtLeast(0))
                .take(length.coerceAtLeast(0))

            return HourSeriesSnapshot(
                source = forecast.source,
                hours = hours.map { cast ->
                    val day = forecast.daily.days.firstOrNull {
                        // The day is matched by calendar date, and the first matching day wins.
                        // With no match, the hour gets no sun label.
                        it.time.datetime.date == cast.time.datetime.date
                    }
                    Hour(
                        time = cast.time.datetime,
                        weather = cast.weather,
                        dayMarkerLabel = if (cast.time.hr == 0) {
                            // Only hour 0 gets a marker, so a window that does not start at
                            // midnight has no label on its first hour.
                            cast.time.datetime.date.formatAbbreviatedDayDate(true)
                        } else null,
                        sunEventLabel = when {
                            // Matching is on the hour only, so minutes are ignored. Sunrise is
                            // checked first, so if sunrise and sunset fall in the same hour, only
                            // sunrise is shown.
                            day != null && day.sunrise != null && cast.time.hr == day.sunrise.hr ->
                                day.sunrise.shortestString
                            day != null && day.sunset != null && cast.time.hr == day.sunset.hr ->
                                day.sunset.shortestString
                            else -> null
                        },
                        endpoints = Endpoint.entries.associateWith { endpoint ->
                            cast.get(endpoint)
                        }
                    )
                }
            )
        }

        /**
         * Capture a snapshot from a [Forecast] using **timestamp-filtered selection**.
         *
         * Times are matched exactly, not positionally. If a requested time is not
         * found in the forecast, that entry is skipped.
         *
         * @param forecast The source forecast to snapshot
         * @param times List of exact LocalDateTime points to include
         * @return A snapshot containing only the requested times, or fewer if some are missing
         */
        fun fromForecast(
            forecast: Forecast,
            times: List<LocalDateTime>,
        ): HourSeriesSnapshot {
            // If the forecast holds two hours with the same datetime, the last one is used.
            val hourByTime = forecast.hourly.hours.associateBy { it.time.datetime }

            return HourSeriesSnapshot(
                source = forecast.source,
                hours = times.mapNotNull { requestedTime ->
                    val cast = hourByTime[requestedTime] ?: return@mapNotNull null
                    // Unlike the positional overload, output order follows the times list. A time
                    // requested twice appears twice.
                    val day = forecast.daily.days.firstOrNull {
                        it.time.datetime.date == cast.time.datetime.date
                    }
                    Hour(
                        time = cast.time.datetime,
                        weather = cast.weather,
                        dayMarkerLabel = if (cast.time.hr == 0) {
                            cast.time.datetime.date.formatAbbreviatedDayDate(true)
                        } else null,
                        sunEventLabel = when {
                            // Same hour-level rule as the positional overload: sunrise takes
                            // precedence over sunset in a shared hour.
                            day != null && day.sunrise != null && cast.time.hr == day.sunrise.hr ->
                                day.sunrise.shortestString
                            day != null && day.sunset != null && cast.time.hr == day.sunset.hr ->
                                day.sunset.shortestString
                            else -> null
                        },
                        endpoints = Endpoint.entries.associateWith { endpoint ->
                            cast.get(endpoint)
                        }
                    )
                }
            )
        }

        /**
         * Capture a snapshot from a stored [HourSeries], specifying the source explicitly.
         *
         * @param series The stored hour series
         * @param source The source for this series
         * @return A snapshot built from the series, with day markers but no sun event labels
         */
        fun fromSeries(
            series: HourSeries,
            source: Source,
        ): HourSeriesSnapshot {
            // Every hour of the series is kept, with no windowing. Sun labels stay null because no
            // daily data is available here.
            return HourSeriesSnapshot(
                source = source,
                hours = series.data.forecast.map { cast ->
                    Hour(
                        time = cast.time.datetime,
                        weather = cast.weather,
                        dayMarkerLabel = if (cast.time.hr == 0) {
                            cast.time.datetime.date.formatAbbreviatedDayDate(true)
                        } else null,
                        sunEventLabel = null,
                        endpoints = Endpoint.entries.associateWith { endpoint ->
                            cast.get(endpoint)
                        }
                    )
                }
            )
        }

        /**
         * Compare two snapshots to generate a [CrossSourceComparison].
         *
         * Hours are matched by timestamp (exact local datetime). Hours present in
         * only one snapshot are simply skipped (no placeholder or error).
         *
         * @param first The anchor snapshot
         * @param other The comparison snapshot
         * @return Comparison data with endpoint-by-endpoint differences and similarity metrics
         */
        fun compare(
            first: HourSeriesSnapshot,
            other: HourSeriesSnapshot,
        ): CrossSourceComparison {
            // associateBy keeps the last hour when several share a time, so duplicates in other
            // collapse to one.
            val otherByTime = other.hours.associateBy { it.time }
            // Result order follows first. Hours only in other are dropped, and a first hour with
            // no match is skipped without a placeholder.
            val hours = first.hours.mapNotNull { firstHour ->
                otherByTime[firstHour.time]?.let { otherHour ->
                    Pair(firstHour, otherHour)
                }
            }.map { (firstHour, otherHour) ->
                CrossSourceComparison.HourComparison(
                    first = firstHour,
                    other = otherHour,
                    endpoints = Endpoint.entries.associateWith { endpoint ->
                        val firstPoint = firstHour.endpoints[endpoint]
                        // These lookups are null only when the endpoint key is absent from an
                        // hour's map.
                        val otherPoint = otherHour.endpoints[endpoint]

                        // Check if endpoints are comparable (same quantity for volume-based)
                        val isComparable = when {
                            // An endpoint missing from either hour's map cannot be compared, so it
                            // gets null similarity and null deltaPct.
                            firstPoint == null || otherPoint == null -> false
                            // Volume endpoints must have the same, known quantity type
                            endpoint == Endpoint.PRECIP_ACCUMULATION -> {
                                // A point that is not a VolumePoint casts to null and gives a null
                                // quantity, so mixed point kinds are never comparable here.
                                val firstVol = firstPoint as? VolumePoint
                                val otherVol = otherPoint as? VolumePoint
                                val firstQuantity = firstVol?.type?.quantity
                                // Two unknown (null) quantities do not count as a match; only a
                                // shared non-null quantity is comparable.
                                firstQuantity != null && firstQuantity == otherVol?.type?.quantity
                            }
                            else -> true
                        }

                        // Similarity is 1 minus the absolute percentage gap over 100. For example,
                        // 70 and 40 give 1 - 30/100 = 0.7. The coerceIn keeps values outside
                        // 0..100 in range: a gap above 100 gives 0.0 rather than a negative
                        // number.
                        val similarity = if (isComparable) {
                            // The when above already yields false when either point is null, so
                            // both !! are reached only with non-null points. A missing pct on
                            // either side returns a non-comparable result with null similarity,
                            // overriding the true from the when.
                            val firstPct = firstPoint!!.pct ?: return@associateWith CrossSourceComparison.EndpointComparison(
                                firstPoint, otherPoint, null, false
                            )
                            val otherPct = otherPoint!!.pct ?: return@associateWith CrossSourceComparison.EndpointComparison(
                                firstPoint, otherPoint, null, false
                            )
                            (1.0 - abs(firstPct - otherPct).toDouble() / 100.0).coerceIn(0.0, 1.0)
                        } else null

                        CrossSourceComparison.EndpointComparison(
                            firstPoint = firstPoint,
                            otherPoint = otherPoint,
                            similarity = similarity,
                            isComparable = isComparable,
                        )
                    }
                )
            }

            // The precipitation totals count every hour of each snapshot, not only the matched
            // ones, so they can differ from precipitationHours.
            return CrossSourceComparison(
                firstSource = first.source,
                otherSource = other.source,
                hours = hours,
                precipitationTotal = CrossSourceComparison.PrecipitationTotalComparison(
                    first = first.precipitationTotal,
                    other = other.precipitationTotal,
                ),
                firstCoverage = first.hours.size,
                otherCoverage = other.hours.size,
            )
        }
    }
}
