/*
 * Checks the app's controllers against the state they share: saved locations written to the
 * database and read back by a new controller, endpoint selection falling back to temperature, tab
 * section counts, and followed hours kept in settings. The tests reach shared objects through
 * Koin's global context, through shared() instances and through the settings object, and each test
 * changes that state in place. tearDown stops Koin after each test.
 */
package dependencies

import Props.Endpoint
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.russhwolf.settings.Settings
import com.zenletia.zenletia.android.MyApplication
import com.zenletia.zenletia.db.loadDatabase
import java.time.DayOfWeek
import kotlinx.coroutines.runBlocking
import location.Location
import navigation.Screen
import navigation.Tab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import zenletia.zenletia.Settings.settings

@RunWith(AndroidJUnit4::class)
@Config(application = MyApplication::class)
class ControllersTest {
    @After
    fun tearDown() {
        // Clears the global Koin context that the endpoint and calendar tests read through
        // GlobalContext, so no test gets one left over from another.
        stopKoin()
    }

    @Test
    fun savedLocationsAddRenameRemove() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<MyApplication>()
        // The controller gets the app's database through load. The second controller below reads
        // from the same context, so the final checks pass only if add, rename and remove were
        // stored there.
        val controller = LocationController().apply { load(loadDatabase(context)) }
        val oslo = controller.add(Location(59.91, 10.75, "Oslo", "Norway", "NO", "Europe/Oslo"))
        val bergen = controller.add(Location(60.39, 5.32, "Bergen", "Norway", "NO", "Europe/Oslo"))
        // Bergen becomes the current location, so renaming it must also change the name that
        // settings holds, which is checked next.
        settings.setLocation(bergen.location)

        assertTrue(controller.rename(bergen.id, "Home"))
        assertEquals("Home", settings.location.value.displayName)
        assertTrue(controller.remove(oslo.id))
        // Removing the same id a second time returns false, because nothing is left under it.
        assertFalse(controller.remove(oslo.id))

        // A fresh controller starts empty. collectLocations fills it from the stored rows, so it
        // shows only what survived: the renamed Bergen.
        val reread = LocationController()
        reread.collectLocations(context)
        assertEquals(listOf("Home"), reread.locations.map { it.displayName })
        // The management rows carry the same id that add returned for Bergen.
        assertEquals(listOf(bergen.id), reread.locationManagementState.value.allRows().map { it.id })
    }

    @Test
    fun endpointSelectionReturnsToTemperature() {
        val controller = GlobalContext.get().get<EndpointController>()
        controller.select(Endpoint.PRECIP_PROBABILITY)
        assertEquals(Endpoint.PRECIP_PROBABILITY, getCurrent(controller))
        controller.deselect()
        // After deselect, the selection falls back to temperature, and getCurrent then gives the
        // temperature endpoint chosen in settings.
        assertEquals(Endpoint.TEMPERATURE, controller._selected.value)
        assertEquals(settings.temperatureEndpoint, controller.getCurrent())
    }

    @Test
    fun tabsCountTheirSectionsAndKeepTheHomeScreen() {
        val tabs = TabController.shared()
        // The screen is set before any tab changes, so the last check shows that switching tabs
        // leaves the screen current.
        tabs.setScreen(Screen.DAILY)
        tabs.setCustomSections(listOf(CustomSection("Mornings"), CustomSection("Weekends")))
        // While still on the home tab, the count is the home tab's own sections, not the two
        // custom ones.
        assertEquals(Tab.HOME.sections.size, tabs._numSections.value)

        tabs.select(Tab.YOU)
        // The You tab counts the two custom sections set above.
        assertEquals(2, tabs._numSections.value)
        tabs.select(Tab.MAP)
        assertEquals(0, tabs._numSections.value)
        // The map tab has no sections, yet Screen.DAILY stays the current screen.
        assertTrue(tabs.coordinator.screen.isCurrent(Screen.DAILY))
    }

    @Test
    fun followedHoursJoinIntoBlocksAndSurviveARestart() {
        val calendar = SubscriptionManager.shared().calendar
        // Monday hours 9, 10 and 13 are followed. Sunday 8 is followed and then dropped.
        listOf(9, 10, 13).forEach { calendar.track(DayOfWeek.MONDAY, it) }
        calendar.track(DayOfWeek.SUNDAY, 8)
        calendar.stopTracking(DayOfWeek.SUNDAY, 8)

        // A second calendar built on the Koin Settings sees only what the first one stored there,
        // which stands in for a restart.
        val again = SubscriptionCalendar(GlobalContext.get().get<Settings>())
        assertTrue(again.isFollowing(DayOfWeek.MONDAY, 10))
        assertFalse(again.isFollowing(DayOfWeek.SUNDAY, 8))
        // Adjacent hours 9 and 10 join into one block, 9 to 10, while 13 stands alone as 13 to 13.
        // Sunday adds no block because its only hour was dropped.
        assertEquals(
            listOf(9 to 10, 13 to 13),
            again.timeblocks.value.map { it.firstHour to it.lastHour },
        )
    }
}
