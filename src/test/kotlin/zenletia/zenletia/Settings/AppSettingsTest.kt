/*
 * Robolectric tests of the Koin wiring and of AppSettings persisting its choices. MyApplication's
 * startup has started Koin before each test, as the first test reads GlobalContext without
 * starting it; tearDown stops Koin so the next test's application can start it again. The restart
 * test stops Koin and starts it with the listed modules, which builds a new settings instance, so
 * the values it checks can only come from what the first instance stored.
 */
package zenletia.zenletia.Settings

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zenletia.zenletia.android.MyApplication
import com.zenletia.zenletia.android.di.notificationModule
import dependencies.AppViewModel
import dependencies.EndpointController
import dependencies.TabController
import dependencies.endpointController
import di.networkModule
import di.platformModule
import di.sharedModule
import networking.sources.Source
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = MyApplication::class)
class AppSettingsTest {
    @After
    fun tearDown() {
        // startKoin fails while a Koin context is running, so every test ends with it stopped.
        stopKoin()
    }

    @Test
    fun koinHandsOutTheInstancesTheTopLevelValuesHold() {
        val koin = GlobalContext.get()
        // Each top-level accessor must give the very object Koin holds, not a second copy.
        assertSame(settings, koin.get<AppSettings>())
        assertSame(getSettings(), settings)
        assertSame(AppViewModel.shared, koin.get<AppViewModel>())
        assertSame(endpointController, koin.get<EndpointController>())
        assertSame(TabController.shared(), koin.get<TabController>())
    }

    @Test
    fun settingsPersistAcrossARestart() {
        val before = settings
        // The group at position 0 before the move; reorderPickerGroup(0, 2) should leave it at
        // position 2.
        val firstGroup = before.pickerConfiguration.value.order[0]
        // isSystemDark is false, so the dark mode checked after the restart comes from the DARK
        // theme, not from the system.
        before.setTheme(AppSettings.Theme.DARK, isSystemDark = false)
        before.setIconSet(AppSettings.IconSet.MINIMAL)
        before.reorderPickerGroup(0, 2)
        before.setSourceVisibleInSwitcher(Source.FORECA, false)

        stopKoin()
        // A restart inside the test: the same application context, new Koin singletons.
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext())
            modules(sharedModule, platformModule, notificationModule, networkModule)
        }

        val after = settings
        // A new instance shows the values below were read back rather than kept in memory.
        assertNotSame(before, after)
        assertEquals(AppSettings.Theme.DARK, after.theme.value)
        assertTrue(after.inDarkMode)
        assertEquals(AppSettings.IconSet.MINIMAL, after.iconSet.value)
        assertEquals(firstGroup, after.pickerConfiguration.value.order[2])
        // Exactly FORECA is hidden after the restart.
        assertEquals(setOf(Source.FORECA), after.switcherConfiguration.value.hiddenSources)
    }

    @Test
    fun theSelectedSourceStaysInTheSwitcherWhenHidden() {
        val selected = settings.source.value
        // The first source in declaration order that isn't the selected one.
        val other = Source.entries.first { it != selected }
        settings.setSourceVisibleInSwitcher(selected, false)
        settings.setSourceVisibleInSwitcher(other, false)

        // No extra sources and the current configuration, in which both sources are hidden.
        val state = settings.switcherRenderState(emptyList(), settings.switcherConfiguration.value)

        // The selected source is shown despite being hidden; the other stays hidden.
        assertTrue(selected in state.visibleSources)
        assertFalse(other in state.visibleSources)
    }
}
