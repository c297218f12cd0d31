/*
 * Keeps the map tab's state in private mutable flows, which other code reads through read-only
 * views and changes only through these methods. Each slider change is snapped to one of the
 * layer's intervals and rebuilds the MapInterval. That interval's clock label comes from the
 * device's time at that moment. Changing the layer stops playback before returning to the present,
 * so a running loop never steps through the new timeline. Playback is a coroutine in the view
 * model's scope that moves one interval every half second.
 */
package maps

import Props.MapEndpoint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dependencies.localizationProvider
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The map tab's state: the layer shown, the timeline position, the legend and the zoom. The
 * timeline holds the layer's intervals, [INTERVAL_MINUTES] apart, the last one being the present;
 * the slider runs from 0 (oldest) to 1 (present).
 */
class MapController : ViewModel() {
    private val endpointState = MutableStateFlow(MapEndpoint.PRECIPITATION)
    val endpoint: StateFlow<MapEndpoint> = endpointState.asStateFlow()

    private val sliderState = MutableStateFlow(1f)
    val sliderValue: StateFlow<Float> = sliderState.asStateFlow()

    /**
     * Declared after endpointState, because intervalAt reads it while the controller is being
     * constructed and initializers run in order.
     */
    private val intervalState = MutableStateFlow(intervalAt(1f))
    val interval: StateFlow<MapInterval> = intervalState.asStateFlow()

    private val legendState = MutableStateFlow(false)
    val showLegend: StateFlow<Boolean> = legendState.asStateFlow()

    private val zoomState = MutableStateFlow(DEFAULT_ZOOM)
    val zoom: StateFlow<Float> = zoomState.asStateFlow()

    /**
     * The running playback coroutine, or null when none runs; it is cancelled before a new one
     * starts, so two loops never step together.
     */
    private var playback: Job? = null

    /**
     * A missing interval count is treated as one, so the step counts derived from it are never
     * negative.
     */
    private val intervalCount: Int
        get() = (endpointState.value.numIntervals ?: 1).coerceAtLeast(1)

    /**
     * Shows [endpoint] at the present interval.
     */
    fun changeEndpoint(endpoint: MapEndpoint) {
        stopPlayback()
        endpointState.value = endpoint
        changeInterval(1f)
    }

    /**
     * Moves to the interval nearest [value] (0 to 1).
     */
    fun changeInterval(value: Float) {
        val steps = intervalCount - 1
        // With 13 intervals (12 steps), 0.54 gives round(6.48) = 6 and a slider of 0.5; with a
        // single interval every value snaps to 1, the present.
        val snapped = if (steps == 0) 1f else Math.round(value.coerceIn(0f, 1f) * steps).toFloat() / steps
        sliderState.value = snapped
        intervalState.value = intervalAt(snapped)
    }

    fun previousInterval() = step(-1)

    fun nextInterval() = step(1)

    /**
     * Plays the timeline up to the present, from the start when already there.
     */
    fun startPlayback() {
        playback?.cancel()
        // Replaying from the present would end at once, so playback first rewinds to the oldest
        // interval.
        if (intervalState.value.isCurrent) changeInterval(0f)
        playback = viewModelScope.launch {
            // The loop ends once it reaches the present, since step(1) then has nowhere further to
            // go.
            while (isActive && !intervalState.value.isCurrent) {
                delay(PLAYBACK_FRAME_MILLIS)
                step(1)
            }
        }
    }

    fun stopPlayback() {
        playback?.cancel()
        playback = null
    }

    fun toggleLegend() {
        legendState.value = !legendState.value
    }

    fun zoomIn() {
        zoomState.value = (zoomState.value + 1f).coerceAtMost(MAX_ZOOM)
    }

    fun zoomOut() {
        zoomState.value = (zoomState.value - 1f).coerceAtLeast(MIN_ZOOM)
    }

    private fun step(by: Int) {
        val steps = intervalCount - 1
        if (steps == 0) return
        // The index is read back from the snapped slider and clamped, so stepping past either end
        // stays at 0 or at the last step.
        val index = (Math.round(sliderState.value * steps) + by).coerceIn(0, steps)
        changeInterval(index.toFloat() / steps)
    }

    private fun intervalAt(value: Float): MapInterval {
        val steps = (endpointState.value.numIntervals ?: 1).coerceAtLeast(1) - 1
        val index = if (steps == 0) 0 else Math.round(value * steps)
        val minutesAgo = (steps - index) * INTERVAL_MINUTES
        val now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
        // Rounds the clock down to the last interval mark, e.g. 14:37 becomes 14:30; with 12
        // steps, index 6 is 60 minutes ago and is labelled 13:30.
        val present = now.withMinute(now.minute - now.minute % INTERVAL_MINUTES.toInt())
        val time = present.minusMinutes(minutesAgo)
        val relative = if (minutesAgo == 0L) {
            localizationProvider.getString("now")
        } else {
            localizationProvider.getString("x_minutes_ago", minutesAgo)
        }
        return MapInterval(index, minutesAgo == 0L, time.format(TIME_FORMAT) to relative)
    }

    companion object {
        const val INTERVAL_MINUTES = 10L
        private const val PLAYBACK_FRAME_MILLIS = 500L
        private const val DEFAULT_ZOOM = 7f
        private const val MIN_ZOOM = 3f
        private const val MAX_ZOOM = 12f
        private val TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm")
    }
}
