/*
 * Builds hourly HourCasts with Celsius temperatures, hands them to DailyAnalytics for the
 * temperature endpoint, and checks the streaks, extremes and Trajectory classes it reports. Each
 * test passes plain numbers, so the expected hours and values can be read straight off the
 * argument lists.
 */
package Analytics

import Analytics.Pattern.Trajectory
import Cast.Hour.HourCast

import Props.Endpoint

import com.zenletia.zenletia.android.PlainJvm

import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Point.TemperaturePoint
import zenletia.zenletia.Props.Point.TimePoint
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.Unit

import kotlinx.datetime.LocalDateTime

import libs.Enums.Duration
import libs.Enums.Extrema
import libs.Enums.Fidelity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.experimental.categories.Category

/**
 * Temperature streaks and extremes over a run of hours, and how a change is classified.
 */
@Category(PlainJvm::class)
class DailyAnalyticsJvmTest {
    /**
     * The index of each value is its hour on the same day, so at most 24 values fit. A null leaves
     * that hour without a temperature.
     */
    private fun hours(vararg temperatures: Double?): List<HourCast> = temperatures.mapIndexed { hour, value ->
        HourCast().apply {
            time = TimePoint(LocalDateTime(2026, 12, 14, hour, 0), Duration.HOUR)
            temperature = value?.let { TemperaturePoint(it, Unit.TemperatureUnit(Temperature.celcius), Endpoint.TEMPERATURE) }
        }
    }

    /**
     * Always Extrema.MAX over every timeframe; only the fidelity and the values change between
     * tests.
     */
    private fun analytics(fidelity: Fidelity, vararg temperatures: Double?) =
        DailyAnalytics(Extrema.MAX, fidelity, arrayOf(Endpoint.TEMPERATURE), Timeframe.all.toTypedArray(), hours(*temperatures))

    @Test
    fun aStreakRunsWhileTheValueKeepsMovingOneWay() {
        // Up from 10 to 16, level, then down to 12.
        val streaks = analytics(Fidelity.HI, 10.0, 11.0, 13.0, 16.0, 16.0, 14.0, 12.0).streaks.getValue(Endpoint.TEMPERATURE)

        // Rising from 10 to 16 is one streak and falling from 16 to 12 another. The level pair of
        // 16s adds no third streak, and the fall is expected to end at hour 6.
        assertEquals(2, streaks.size)
        assertEquals(10.0 to 16.0, streaks[0].initialMeasurement.point.dec to streaks[0].finalMeasurement.point.dec)
        assertEquals(Trajectory.SURGE, streaks[0].trajectory)
        assertEquals(6, streaks[0].diff)
        assertEquals(Trajectory.DROP, streaks[1].trajectory)
        assertEquals(-4, streaks[1].change)
        assertEquals(6, streaks[1].finalMeasurement.time.datetime.hour)
    }

    @Test
    fun aReversalStartsTheNextStreakAndAGapEndsOne() {
        // Up to 14, straight back down: the turning point belongs to both.
        val reversal = analytics(Fidelity.HI, 10.0, 14.0, 12.0).streaks.getValue(Endpoint.TEMPERATURE)
        // The rise of 4 is expected as BUMP and the fall of 2 as DOWNWARDS.
        assertEquals(listOf(Trajectory.BUMP, Trajectory.DOWNWARDS), reversal.map { it.trajectory })

        // At low fidelity two values are no streak, and an hour without a value ends the run.
        val gap = analytics(Fidelity.LO, 10.0, 12.0, null, 12.0, 13.0, 15.0)
        // Tracing it: 10 and 12 before the null give nothing, and 12, 13, 15 after it give the
        // only streak.
        assertEquals(listOf(12.0 to 15.0), gap.streaks.getValue(Endpoint.TEMPERATURE).map { it.initialMeasurement.point.dec to it.finalMeasurement.point.dec })
        // Three equal values never move, so no streak is expected.
        assertNull(analytics(Fidelity.LO, 10.0, 10.0, 10.0).firstStreak(Endpoint.TEMPERATURE))
    }

    @Test
    fun extremesTakeTheEarliestOnATieAndMinimumsCanSkipLowValues() {
        val analytics = analytics(Fidelity.HI, 3.0, 0.0, 7.0, 7.0, 0.5)

        // 7.0 appears at hours 2 and 3, and the earlier hour is expected.
        assertEquals(2, analytics.max(Endpoint.TEMPERATURE)!!.time.datetime.hour)
        assertEquals(0.0, analytics.min(Endpoint.TEMPERATURE)!!.point.dec, 0.0)
        // With threshold 0.1 the 0.0 is skipped, and 0.5 is the smallest value left.
        assertEquals(0.5, analytics.min(Endpoint.TEMPERATURE, threshold = 0.1)!!.point.dec, 0.0)
        // No hour has a humidity value, so no maximum exists.
        assertNull(analytics.max(Endpoint.HUMIDITY))
    }

    @Test
    fun changesAreClassifiedBySize() {
        // At the boundaries, 5 is still BUMP and 6 already SURGE; on the falling side, -5 is DROP
        // and -6 SLIDE.
        assertEquals(
            listOf(Trajectory.FLAT, Trajectory.UPWARDS, Trajectory.BUMP, Trajectory.BUMP, Trajectory.SURGE),
            listOf(0, 2, 3, 5, 6).map { Trajectory.determine(it) }
        )
        assertEquals(
            listOf(Trajectory.DOWNWARDS, Trajectory.DROP, Trajectory.SLIDE),
            listOf(-1, -5, -6).map { Trajectory.determine(it) }
        )
    }
}
