package com.zenletia.zenletia.android

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import dependencies.AppViewModel
import dependencies.TabController
import navigation.Tab
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import zenletia.zenletia.Cast.forecast

/**
 * "Start the program": with the stand-in server running and the app pointed at it, Robolectric
 * creates MyApplication and launches MainActivity; once the app is initialised and the controls
 * overlay has entered, each tab is opened and drawn to target/screenshots/tab-<name>.png.
 * Run with: mvn test-compile exec:exec@start
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class LaunchAppTest {
    @get:Rule(order = 0)
    val app = AppStartRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsAndShowsEachTab() {
        app.awaitForecast()
        // Home as a user sees it: the app initialised, and the controls overlay in after its
        // 200 ms entrance.
        val initialised = GlobalContext.get().get<AppViewModel>().initialised
        app.awaitUntil { initialised.value }
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(200)
        val tabs = GlobalContext.get().get<TabController>()
        Tab.entries.forEach { tab ->
            compose.runOnUiThread { tabs.select(tab) }
            compose.waitForIdle()
            val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
            val out = File("target/screenshots/tab-${tab.name.lowercase()}.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("tab ${tab.name}: ${out.absolutePath}")
        }
        println("app started: ${compose.activity.javaClass.name} on ${compose.activity.application.javaClass.name}, " +
            "forecast from ${forecast.source} with ${forecast.hourly.hours.size} hours")
    }
}
