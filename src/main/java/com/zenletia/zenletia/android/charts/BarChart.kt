/*
 * Draws one tappable bar of a chart: a text label above a rounded box 42 dp wide, filled with the
 * weather's first primary color and showing a small icon. The bar's height comes straight from the
 * point's pct. Tapping it switches the shared tab controller to the daily screen and moves that
 * screen to this bar's day. When dimmed, the whole bar is drawn faded.
 */
@file:OptIn(androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi::class)

package com.zenletia.zenletia.android.charts

import Attributes.Weather.WeatherPoint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigation.ThreePaneScaffoldNavigator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import zenletia.zenletia.Props.Point.Point
import com.zenletia.zenletia.android.libs.fromHex
import dependencies.EndpointController
import dependencies.TabController
import icons.classic2
import navigation.Screen
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun BarChart(dayIndex: Int, point: Point, extra: Int, weather: WeatherPoint, dimmed: Boolean, navigator: ThreePaneScaffoldNavigator<Any>, controller: EndpointController = koinViewModel()) {
    val pct = point.pct
    // A null pct gives a zero-height bar. The value is used as dp with no scaling, so pct 60 draws
    // a bar 60 dp tall.
    val barHeight = pct ?: 0

    // When dimmed, alpha is 0.35 and the bar stays clickable. The tap first sets the screen to
    // DAILY, then moves its coordinator to dayIndex.
    Column(modifier = Modifier.alpha(if (dimmed) 0.35f else 1f).clickable {
        TabController.shared().screen = Screen.DAILY
        TabController.shared().coordinator.screen.moveDayTo(dayIndex)
    }, verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The label sits 4 dp above the bar because of spacedBy(4.dp).
        Text(
            point.str,
            style = MaterialTheme.typography.labelSmall,
        )

        // The fill color is the hex string of the first entry in weather.primaryColors, parsed by
        // fromHex.
        Box(
            modifier = Modifier
                .clip(MaterialTheme.shapes.medium)
                .width(42.dp)
                .height(barHeight.dp) // height follows the point's pct value
                .background(Color.fromHex(weather.primaryColors.first.hex)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                Modifier
                    .fillMaxSize()
                    .wrapContentSize(Alignment.Center),
                verticalArrangement = Arrangement.Top, // stack vertically
                horizontalAlignment = Alignment.Start
            ) {
                // The icon is 24 dp wide inside the 42 dp bar. Its null contentDescription marks
                // it as decorative for accessibility.
                Image(
                    painter = rememberVectorPainter(classic2),
                    contentDescription = null,
                    modifier = Modifier
                        .width(24.dp),
                )
            }
        }
    }
}
