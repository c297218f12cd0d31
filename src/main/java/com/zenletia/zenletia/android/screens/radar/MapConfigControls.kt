/*
 * Builds the radar map's control panel and a modifier that draws a fading sweep line. The panel
 * holds a timeline slider over the endpoint's intervals, a play/pause button, step buttons around
 * the current interval's time labels, a legend toggle and zoom buttons. Displayed values come in
 * from the MapController's flows, and every user action goes back out through a controller call.
 * The slider is the only control that keeps its own state, and that state is synced with the
 * controller's slider value in both directions. Free-tier users see every control, but each one is
 * disabled.
 */
package com.zenletia.zenletia.android.screens.radar

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.composed
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import zenletia.zenletia.Settings.settings
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.accent
import com.zenletia.zenletia.android.red
import com.zenletia.zenletia.android.components.HDivider
import com.zenletia.zenletia.android.libs.Alot
import com.zenletia.zenletia.android.libs.Much
import com.zenletia.zenletia.android.libs.Some
import maps.MapController
import org.koin.androidx.compose.koinViewModel
import varStrings.shortDisplayName
import varStrings.upperFirst
import varStrings.upperFirstLetterEveryWord

/**
 * Takes its controller from Koin by default. The free-tier flag is read directly from
 * settings.tier, not from the controller, and it gates the enabled state of the slider and of
 * every button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MapConfigControls (
   controller: MapController = koinViewModel()
) {
   // endpoint, interval and showLegend are collected in a lifecycle-aware way, so they update only
   // while the host lifecycle is at least STARTED. sliderValue below uses plain collectAsState
   // instead.
   val endpoint by controller.endpoint.collectAsStateWithLifecycle()
   val interval by controller.interval.collectAsStateWithLifecycle()
   val showLegend by controller.showLegend.collectAsStateWithLifecycle()
   val isFree = settings.tier.value.isFree()

	Column(
      modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh),
      verticalArrangement = Arrangement.spacedBy(0.dp),
      horizontalAlignment = Alignment.Start
   ) {
      Column(
         modifier = Modifier.padding(horizontal = Alot.dp),
         verticalArrangement = Arrangement.spacedBy(Alot.dp),
         horizontalAlignment = Alignment.Start
      ) {
         val sliderValue by controller.sliderValue.collectAsState()
         var isPlaying by remember { mutableStateOf(false) }
         // The slider's steps count leaves out both ends, so an endpoint with N intervals gives N
         // - 2 steps and N positions. For example, 13 intervals give 11 steps and the values 0,
         // 1/12, …, 1. A null interval count gives 0 steps, and the slider is then disabled.
         val stepCount = controller.endpoint.value.numIntervals?.let { it - 2 } ?: 0

         // playback stops once the current interval is reached
         LaunchedEffect(interval) {
            // Only the local play flag is cleared here, which switches the icon back to play. The
            // check runs each time the interval changes.
            if (isPlaying && interval.isCurrent) isPlaying = false
         }

         // The state is keyed on the step count, so it is recreated when the endpoint's interval
         // count changes.
         val sliderState = remember(stepCount) { SliderState(sliderValue, stepCount) }
         // Changes made on the controller side, such as playback or the step buttons, are pushed
         // into the slider state.
         LaunchedEffect(sliderValue) { sliderState.value = sliderValue }
         // Every change of the slider value, whether it comes from a drag or from the controller,
         // is reported through changeInterval. When the controller sends the same value back,
         // neither effect key changes again, so the round trip settles.
         LaunchedEffect(sliderState.value) { controller.changeInterval(sliderState.value) }
         val accent = if (sliderState.value == 0f) MaterialTheme.colorScheme.accent else MaterialTheme.colorScheme.accent

         // onValueChange only writes the local state. The controller learns the new value through
         // the effect keyed on sliderState.value.
         Slider(state = sliderState,
            onValueChange = { sliderState.value = it },
            modifier = Modifier,
            enabled = !isFree && (stepCount > 0),
            // the thumb is drawn by the track canvas
            thumb = { },
            track = {
               val trackHeight = 4.dp
               val thumbSize = 16.dp
               val inactiveColor = MaterialTheme.colorScheme.outlineVariant.copy(alpha = .125f)
               val activeColor = MaterialTheme.colorScheme.accent
               val labelSmall = MaterialTheme.typography.labelSmall
               val paint = remember {
                  Paint().apply {
                     color = android.graphics.Color.WHITE
                     textAlign = Paint.Align.CENTER
                     textSize = 24.dp.value
                     isAntiAlias = true
                     typeface = Typeface.create(labelSmall.fontFamily?.toString(), Typeface.NORMAL)
                  }
               }
               Canvas(
                  modifier = Modifier
                     .fillMaxWidth()
                     .height(trackHeight)
               ) {
                  // Both track lines are as thick as the canvas is tall. Their round caps extend
                  // half that thickness past each end.
                  val trackStrokeWidth = trackHeight.toPx()

                  val cy = center.y
                  drawLine(
                     color = inactiveColor,
                     start = Offset(0f, cy),
                     end = Offset(size.width, cy),
                     strokeWidth = trackStrokeWidth,
                     cap = StrokeCap.Round
                  )
                  // This assumes the state's default 0..1 value range, so the value is the filled
                  // fraction of the width. For example, 0.25 on a 400 px track ends the active
                  // line at 100 px.
                  val activeX = sliderState.value * size.width
                  drawLine(
                     color = activeColor,
                     start = Offset(0f, cy),
                     end = Offset(activeX, cy),
                     strokeWidth = trackStrokeWidth,
                     cap = StrokeCap.Round
                  )

                  // There is one tick per slider position: stepCount + 2 ticks, spaced width /
                  // (stepCount + 1) apart. With 11 steps this gives 13 ticks at 0, w/12, …, w.
                  val tickIntervals = (0 until stepCount + 2)
                     .map { it.toFloat() / (stepCount + 1) * size.width }
                  tickIntervals.forEach { x ->
                     val indexValue = tickIntervals.indexOf(x)
                     val isLargeTick = indexValue >= 24
                     val height = if (isLargeTick) 6.dp.toPx() else 4.dp.toPx()
                     val strokeWidth = if (isLargeTick) 2.dp.toPx() else 1.dp.toPx()
                     drawLine(color = inactiveColor,
                        start = Offset(x, cy - height / 2),
                        end = Offset(x, cy + height / 2),
                        strokeWidth = strokeWidth,
                        cap = StrokeCap.Round)
                  }
                  // The thumb is drawn last so it covers the track and ticks. It is centred on the
                  // end of the active line, with a radius of half of 16dp in pixels.
                  val thumbRadius = (thumbSize / 2).toPx()
                  drawCircle(color = accent,
                     radius = thumbRadius,
                     center = Offset(activeX, cy)
                  )
               }
            }
         )

         // The row is shifted up by Some.dp so it sits closer to the slider.
         Row(
            modifier = Modifier.offset(y = -Some.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
         ) {
            IconButton(
               modifier = Modifier
                  .clip(RoundedCornerShape(Alot.dp))
                  .height(56.dp)
                  .background(MaterialTheme.colorScheme.outlineVariant),
               enabled = !isFree,
               onClick = { isPlaying = !isPlaying; if (!isPlaying) controller.stopPlayback() else controller.startPlayback() },
            ) {
               // The incoming icon scales in over 220 ms after a 90 ms delay, while the outgoing
               // one scales out over 90 ms, so the two barely overlap.
               AnimatedContent(
                  targetState = isPlaying,
                  transitionSpec = {
                     scaleIn(
                        animationSpec = tween(220, delayMillis = 90)
                     ).togetherWith(scaleOut(animationSpec = tween(90)))
                  }, label = "PlayPauseAnimation"
               ) { isPlaying ->
                  Icon(
                     if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                     contentDescription = "Close"
                  )
               }
            }
            Spacer(Modifier.width(Some.dp))
            Row(
               modifier = Modifier
                  .clip(RoundedCornerShape(Alot.dp))
                  .background(MaterialTheme.colorScheme.surfaceContainerLow)
                  .padding(0.dp)
                  .height(56.dp),
               horizontalArrangement = Arrangement.spacedBy(0.dp),
               verticalAlignment = Alignment.CenterVertically
            ) {
               // This reads the flow's current value directly. Back is disabled at position 0f and
               // forward at 1f. The tint is dimmed to 0.125 alpha under the same condition as the
               // enabled flag.
               val canNavBack = (controller.sliderValue.value > 0f)
               IconButton(
                  modifier = Modifier.width(42.dp),
                  enabled = !isFree && canNavBack, onClick = { controller.previousInterval() },
               ) { Icon(
                     Icons.Default.FastRewind, contentDescription = "Close",
                     modifier = Modifier.size(24.dp),
                     tint = if (!isFree && canNavBack) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurface.copy(alpha = .125f)
                  ) }
               VerticalDivider(Modifier.fillMaxHeight().alpha(.125f))
               Column(
                  modifier = Modifier
                     .padding(start = Some.dp)
                     .padding(end = Some.dp)
                     .width(42.dp),
                  horizontalAlignment = Alignment.CenterHorizontally
               ) {
                  // The interval supplies two labels. The lower one turns red when the interval is
                  // the current one, which is also the point where playback stops.
                  val timeStrings = interval.timeStrings
                  Text(
                     timeStrings.first.upperFirst(),
                     style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f,
                        fontWeight = FontWeight.SemiBold
                     )
                  )
                  Text(
                     timeStrings.second.upperFirst(),
                     color = if (interval.isCurrent) MaterialTheme.colorScheme.red
                        else MaterialTheme.colorScheme.outline,
                     style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.7f,
                        fontWeight = FontWeight.SemiBold
                     )
                  )
               }
               VerticalDivider(Modifier.fillMaxHeight().alpha(.125f))
               // This mirrors canNavBack: forward stepping ends at the slider's upper value of 1f.
               val canNavForward = (controller.sliderValue.value < 1f)
               IconButton(
                  modifier = Modifier.width(42.dp),
                  enabled = !isFree && canNavForward, onClick = { controller.nextInterval() },
               ) { Icon(
                     Icons.Default.FastForward, contentDescription = "Close",
                     modifier = Modifier.size(24.dp),
                     tint = if (!settings.tier.value.isFree() && canNavForward) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurface.copy(alpha = .125f)
                  ) }
            }
            Spacer(Modifier.width(Some.dp))
            Row(
               modifier = Modifier
                  .fillMaxWidth()
                  .height(56.dp)
                  .clip(RoundedCornerShape(Alot.dp))
                  .background(MaterialTheme.colorScheme.surfaceContainerLow),
               horizontalArrangement = Arrangement.spacedBy(0.dp),
               verticalAlignment = Alignment.CenterVertically
            ) {
               // The legend toggle gets a lighter background while the legend is shown. Its left
               // corners are rounded to match the container, and its right edge is left square
               // against the divider.
               TextButton(
                  onClick = { controller.toggleLegend() },
                  modifier = Modifier
                     .background(
                        if (showLegend) MaterialTheme.colorScheme.surfaceContainerLowest else Color.Transparent
                     )
                     .width(96.dp),
                  enabled = !isFree,
                  shape = RoundedCornerShape(
                     topStart = Alot.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = Alot.dp
                  ),
                  contentPadding = PaddingValues(0.dp)
               ) {
                  Row(
                     modifier = Modifier.padding(start = Much.dp),
                     horizontalArrangement = Arrangement.spacedBy(0.dp),
                     verticalAlignment = Alignment.CenterVertically
                  ) {
                     Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                     ) {
                        // The two weighted spacers split the free height equally, which centres
                        // the two text lines vertically.
                        Spacer(Modifier.weight(1f))
                        Text(
                           endpoint.shortDisplayName.upperFirstLetterEveryWord(),
                           overflow = TextOverflow.Visible,
                           maxLines = 1,
                           style = MaterialTheme.typography.bodyMedium.copy(
                              fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.8f,
                              fontWeight = FontWeight.SemiBold
                           )
                        )
                        // The second line reads "legend" when the current endpoint has a legend
                        // and "layer" otherwise. It reads controller.endpoint.value, not the
                        // collected endpoint.
                        Text(
                           stringResource(
                              if (controller.endpoint.value.legend != null) R.string.legend else R.string.layer
                           ).upperFirstLetterEveryWord(),
                           color = MaterialTheme.colorScheme.outline,
                           style = MaterialTheme.typography.bodyMedium.copy(
                              fontSize = MaterialTheme.typography.bodyMedium.fontSize * 0.7f,
                              fontWeight = FontWeight.SemiBold
                           )
                        )
                        Spacer(Modifier.weight(1f))
                     }
                     // This spacer takes the leftover width, so the text stays at the start of the
                     // 96dp button.
                     Spacer(Modifier.weight(1f))
                  }
               }
               VerticalDivider(Modifier.fillMaxHeight().alpha(.125f))
               // Each zoom button takes half of the 56dp height. Only the outer right corner of
               // each one is rounded, so together they complete the container's rounded shape.
               Column(
                  modifier = Modifier.fillMaxHeight(),
                  verticalArrangement = Arrangement.spacedBy(0.dp),
                  horizontalAlignment = Alignment.CenterHorizontally
               ) {
                  IconButton(
                     onClick = { controller.zoomIn() },
                     modifier = Modifier.weight(1f).fillMaxWidth(),
                     enabled = !isFree,
                     shape = RoundedCornerShape(
                        topStart = 0.dp, topEnd = Alot.dp, bottomEnd = 0.dp, bottomStart = 0.dp
                     )
                  ) { Icon(Icons.Default.Add, contentDescription = "Zoom in") }
                  HDivider()
                  IconButton(
                     onClick = { controller.zoomOut() },
                     modifier = Modifier.weight(1f).fillMaxWidth(),
                     enabled = !isFree,
                     shape = RoundedCornerShape(
                        topStart = 0.dp, topEnd = 0.dp, bottomEnd = Alot.dp, bottomStart = 0.dp
                     )
                  ) { Icon(Icons.Default.Remove, contentDescription = "Zoom out") }
               }
            }
         }
      }
   }
}

/**
 * Draws a line over the content that starts at the fraction currentValue of the element's width.
 * Each animation cycle, the line grows toward the right edge while fading out. The stroke is as
 * thick as the element is tall and is centred vertically. When isVisible is false, the line is not
 * drawn.
 */
fun Modifier.pulsatingEffect(
   currentValue: Float,
   isVisible: Boolean, color: Color = Color.Gray
): Modifier = composed {
   // This is the element's measured width in pixels. It stays 0 until the first layout, so until
   // then both line ends sit at x = 0.
   var scrollIndicatorWidth by remember { mutableFloatStateOf(0f) }
   // This is recomputed when currentValue or the measured width changes, so the sweep start
   // follows both layout and value.
   val availableWidth by remember(currentValue, scrollIndicatorWidth) {
      // For example, a 300 px element with currentValue 0.4 starts the sweep at 120 px.
      mutableFloatStateOf(scrollIndicatorWidth * currentValue)
   }
   val infiniteTransition = rememberInfiniteTransition("trackAnimation")
   // Goes from 0 to 1 over 800 ms after a 200 ms delay, and restarts from 0 on every repeat.
   val width by infiniteTransition.animateFloat(
      initialValue = 0f,
      targetValue = 1f,
      animationSpec = infiniteRepeatable(
         animation = tween(durationMillis = 800, delayMillis = 200),
      ), label = "width"
   )
   // The modifiers are chained onto the receiver, so the measurement and the drawing apply to this
   // element.
   then(
      Modifier
         .onGloballyPositioned { coordinates -> scrollIndicatorWidth = coordinates.size.width.toFloat()
         }.drawWithContent {
            // The content is drawn first, so the sweep line is painted over it.
            drawContent()
            val strokeWidth = this.size.height
            val y = size.height / 2f
            val start = availableWidth
            // The line covers the fraction width of the span from the start to the right edge.
            // With a start of 120 px on a 300 px element, width 0.5 ends it at 120 + 0.5 × 180 =
            // 210 px.
            val end = availableWidth + width * (scrollIndicatorWidth - availableWidth)
            // Opacity falls as the line grows: fully opaque while it has zero length, and fully
            // transparent when it reaches the right edge.
            val alpha = (1f - width).coerceIn(0f, 1f)
            // Only the drawing depends on isVisible. The infinite transition keeps running either
            // way.
            if (isVisible) {
               drawLine(
                  color = color.copy(alpha = alpha),
                  start = Offset(start, y),
                  end = Offset(end, y),
                  strokeWidth = strokeWidth,
                  cap = StrokeCap.Round
               )
            }
         }
   )
}
