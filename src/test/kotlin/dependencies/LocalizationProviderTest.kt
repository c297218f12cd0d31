/*
 * Checks the app's text layer under Robolectric. One test gathers texts from the display helpers
 * of every enum, and from keys built the way the summary code builds them. It then fails on any
 * warning the provider logged, or on any text still holding a %. Two more tests render Compose
 * content in native graphics mode: one checks the appearance pane's labels and icon pixels, the
 * other checks the fixed themes' colours. The rule orders make sure the provider and the activity
 * registration exist before the compose rule launches its activity.
 */
package dependencies

import Analytics.Pattern.Trajectory
import Attributes.Conditions.Frequency
import Props.Endpoint
import Props.EndpointGroup
import Props.MapEndpoint
import Props.Levels.AirQualityLevel
import Props.Levels.Clarity
import Props.Levels.Cloudiness
import Props.Levels.DewPointLevel
import Props.Levels.GIntensity
import Props.Levels.HumidityLevel
import Props.Levels.Level
import Props.Levels.NearestStormProximity
import Props.Levels.PIntensity
import Props.Levels.PressureLevel
import Props.Levels.ProbabilityLevel
import Props.Levels.SnowfallRate
import Props.Levels.TemperatureLevel
import Props.Levels.UvIndexLevel
import Props.Levels.VisibilityLevel
import Props.Levels.WIntensity
import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.zenletia.zenletia.android.AppTypography
import com.zenletia.zenletia.android.MinimalTheme
import com.zenletia.zenletia.android.R
import com.zenletia.zenletia.android.screens.settings.AppearanceSettingsPane
import java.io.File
import kotlin.math.abs
import libs.Enums.PartOfSpeech
import libs.Enums.Scale
import navigation.Section
import navigation.Tab
import networking.sources.Source
import networking.sources.xWeather.AlertType
import notifications.Channel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import store.Plan
import store.Tier
import varStrings.adjective
import varStrings.getDisplayName
import varStrings.getPickerSettingsDisplayName
import varStrings.getString
import varStrings.getTitle
import varStrings.groupDisplayName
import varStrings.label
import varStrings.noun
import varStrings.pluralized
import varStrings.shortDisplayName
import varStrings.supplement
import varStrings.title
import varStrings.toFormattedString
import varStrings.value_label
import zenletia.zenletia.Attributes.Air.Air
import zenletia.zenletia.Attributes.Air.Feeling
import zenletia.zenletia.Attributes.Condition.Occurrence
import zenletia.zenletia.Attributes.Condition.SKind
import zenletia.zenletia.Attributes.Condition.SimplePKind
import zenletia.zenletia.Attributes.Time.Timeframe.Timeframe
import zenletia.zenletia.Props.Unit.MoonPhase
import zenletia.zenletia.Settings.AppSettings

/**
 * The texts the app reads by key: every key that the code builds from its enums has a string
 * resource that takes the arguments it is given, and the Appearance settings screen draws its
 * icons and its texts in the app's fonts, while the fixed themes draw content on their primary
 * colour in another colour.
 */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class, qualifiers = "w400dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LocalizationProviderTest {
    /** Makes the provider the app makes at start, and lets the compose rule start a bare activity. */
    @get:Rule(order = 0)
    val setUp = object : ExternalResource() {
        // Runs before each test. Because this rule has order 0 it is the outer rule, so it runs
        // before the compose rule starts its activity.
        override fun before() {
            val application = ApplicationProvider.getApplicationContext<Application>()
            LocalizationProvider.initialize(LocalizationProvider(application))
            // Robolectric's package manager has no entry for a plain ComponentActivity until one
            // is added here.
            shadowOf(application.packageManager)
                .addActivityIfNotPresent(ComponentName(application, ComponentActivity::class.java))
        }
    }

    /**
     * Order 1 makes this the inner rule, so its activity launches only after setUp has run.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Every entry of each level enum, flattened into one list. The key test asks each level for
     * its summaries with every endpoint, and summaryKeys picks the temperature levels out of it.
     */
    private val levels: List<Level> = listOf(
        AirQualityLevel.entries, Clarity.entries, Cloudiness.entries, DewPointLevel.entries, GIntensity.entries,
        HumidityLevel.entries, NearestStormProximity.entries, PIntensity.entries, PressureLevel.entries,
        ProbabilityLevel.entries, SnowfallRate.entries, TemperatureLevel.entries, UvIndexLevel.entries,
        VisibilityLevel.entries, WIntensity.entries
    ).flatten()

    /** The keys the forecast summaries build from the domain enums, as their code puts them together. */
    private fun summaryKeys(): List<String> {
        // Undetermined frequencies are left out, so they add no keys.
        val frequencies = Frequency.entries.filter { it.isDetermined }
        val timeframes = Timeframe.entries
        // Each determined frequency yields fifteen keys. Thirteen use strKey and two use
        // strPluralisedKey: the abbreviated shortened precipitation key and one of the weekend
        // additional keys.
        return frequencies.flatMap { f ->
            listOf(
                "shortened_condition_${f.strKey}", "shortened_condition_additional_${f.strKey}",
                "abbreviated_shortened_precipitation_${f.strPluralisedKey}", "condition_additional_weekend_${f.strPluralisedKey}",
                "condition_additional_weekend_${f.strKey}", "shortened_precipitation_${f.strKey}",
                "abbreviated_condition_weekend_${f.strKey}", "abbreviated_condition_day_${f.strKey}",
                "condition_day_single_${f.strKey}", "condition_additional_day_single_${f.strKey}",
                "next_hour_precipitation_${f.strKey}", "abbreviated_next_hour_precipitation_${f.strKey}",
                "pintensity_decrease_${f.strKey}", "shortened_pintensity_decrease_${f.strKey}", "pintensity_${f.strKey}"
            )
        } + Occurrence.entries.flatMap { listOf("shortened_condition_${it.strKey}", "shortened_condition_${it.strKey}_week") } +
            Trajectory.entries.flatMap {
                // Each trajectory gives three temperature keys: one condition key, one sentence
                // and one phrase.
                listOf("condition_temperature_${it.strKey}", "temperature_${it.strKey}_sentence", "temperature_${it.strKey}_phrase")
            } +
            Scale.entries.flatMap {
                // Each scale gives the weekend high and low difference keys and the day increase
                // key.
                listOf("pintensity_weekend_high_diff_${it.strKey}", "pintensity_weekend_low_diff_${it.strKey}",
                    "abbreviated_condition_day_increase_${it.strKey}")
            } +
            ProbabilityLevel.entries.map { "shortened_probability_${it.toString().lowercase()}_day" } +
            listOf("moderate", "high").flatMap { severity ->
                listOf("single", "double", "multiple").map { "condition_probability_${severity}_day_$it" }
            } +
            listOf("soft", "hard").flatMap {
                // The soft and hard petrichor keys, each in three forms: six keys in all.
                listOf("precipitation_${it}_petrichor", "precipitation_${it}_petrichor_sentence", "precipitation_${it}_petrichor_imminent_sentence")
            } +
            listOf("pause", "stop").flatMap {
                // The pause and stop keys in three forms: imminent, minutes and bound time.
                listOf("next_hour_precipitation_sparse_${it}_imminent", "next_hour_precipitation_sparse_${it}_minutes",
                    "next_hour_precipitation_bound_${it}_time")
            } +
            timeframes.flatMap {
                // Each timeframe gives four keys: stops tomorrow, stops, stops at a distance, and
                // intensity bound.
                listOf("precipitation_stop_${it.strKey}_tomorrow", "precipitation_stop_${it.strKey}",
                    "precipitation_stop_${it.strKey}_distant", "pintensity_bound_${it.strKey}")
            } +
            listOf("", "nclause_").flatMap { lead ->
                listOf("", "prevalent").flatMap { p -> listOf("", "_plus").map { "${lead}pchange$p$it" } }
            } +
            listOf("pchange_prevalent", "pchange_prevalent_plus", "pchange_start", "pchange_start_prevalent") +
            listOf("condition_first", "condition_second").flatMap { listOf("${it}_prevalent", "${it}_plus", "${it}_prevalent_plus") } +
            listOf("increase", "decrease").map { "pintensity_first_${it}_prevalent" } +
            listOf("active", "imminent").flatMap { listOf("precipitation_start_${it}_length_short", "precipitation_start_${it}_length_medium") } +
            listOf("", "next_").flatMap { listOf("${it}week_remainder_condition_diff_weekend_minus", "${it}week_remainder_condition_diff_weekend") } +
            levels.filterIsInstance<TemperatureLevel>().flatMap {
                // Each temperature level gives a plain key and a feels-like key, with its name in
                // lower case joined straight onto the prefix, with no separator.
                listOf("temperature${it.name.lowercase()}", "temperaturefeels${it.name.lowercase()}")
            }
    }

    @Test
    fun everyKeyTheCodeBuildsHasItsText() {
        // Clears earlier logs, so the check below counts only warnings from this test's lookups.
        ShadowLog.clear()
        val texts = mutableListOf<String>()
        // Each endpoint's value label gets the sample value "3" and snow, so any format that uses
        // them has arguments to fill.
        Endpoint.entries.forEach { texts += getPickerSettingsDisplayName(it); texts += it.value_label("3", SimplePKind.SNOW) }
        EndpointGroup.entries.forEach { texts += it.groupDisplayName }
        MapEndpoint.entries.forEach { texts += it.shortDisplayName }
        Timeframe.entries.forEach { texts += it.getDisplayName(); texts += it.pluralized }
        Source.entries.forEach { texts += it.getString() }
        Tier.entries.forEach { texts += it.title }
        Plan.entries.forEach { texts += it.label }
        Section.entries.forEach { texts += it.getTitle() }
        Tab.entries.forEach { texts += it.label }
        MoonPhase.entries.forEach { texts += getString(it) }
        Channel.entries.forEach { texts += it.title; texts += it.description }
        AlertType.entries.forEach { texts += it.getString() }
        SKind.entries.forEach { texts += it.noun }
        SimplePKind.entries.forEach { kind ->
            texts += kind.toFormattedString()
            // Every intensity is formatted against every simple precipitation kind, with spacing
            // on.
            PIntensity.entries.forEach { texts += it.toFormattedString(kind, addSpaces = true) }
        }
        PIntensity.entries.forEach { texts += getString(it) }
        // One air for each wind intensity and one for each feeling. All of them feed the
        // adjectives and then each supplement.
        val airs = WIntensity.entries.map { Air.Movement(it) } + Feeling.entries.map { Air.Moisture(it) }
        airs.forEach { texts += it.adjective }
        // The full list of airs goes into a supplement for each part of speech, with rain as the
        // noun.
        PartOfSpeech.entries.forEach { texts += supplement("rain", airs, it) }
        levels.forEach { level ->
            texts += level.abbreviatedSummary
            texts += level.abbreviatedShortSummary
            (Endpoint.entries + null).forEach { endpoint ->
                texts += level.summary(endpoint)
                texts += level.shortenedSummary(endpoint)
                texts += level.addendum(endpoint)
            }
        }
        // Every built key is read with the same four string arguments, and each text uses
        // whichever of them it needs.
        summaryKeys().forEach { texts += localizationProvider.getString(it, "rain", "Monday", "2 PM", "Sunday") }

        // The provider logs every key without a resource and every text its arguments don't fit.
        // PIntensity.UNDEFINED's addendum asks for the blank key, which gives back what it asked.
        val problems = ShadowLog.getLogsForTag("LocalizationProvider").map { it.msg }
            .filter { msg -> msg.substringAfter('"').substringBeforeLast('"').isNotEmpty() }
        // A message is kept only if the text between its first and last double quote is non-empty.
        // A message quoting the blank key, as "", is dropped.
        assertEquals(emptyList<String>(), problems)
        // A % left in any gathered text means a format placeholder went unfilled.
        assertTrue(texts.none { it.contains("%") })
    }

    @Test
    fun appearanceScreenDrawsItsIconsAndFonts() {
        // The pane is rendered inside AppTypography, so its labels are drawn in the app's fonts.
        compose.setContent {
            MaterialTheme(typography = AppTypography) {
                AppearanceSettingsPane(settings = AppSettings(null))
            }
        }
        val resources = compose.activity.resources
        // The warm icon set label, the classy font label and the description of the minimal
        // preview must all be on screen.
        compose.onNodeWithText(resources.getString(R.string.icon_set_warm)).assertExists()
        compose.onNodeWithText(resources.getString(R.string.font_classy)).assertExists()
        compose.onNodeWithContentDescription(resources.getString(R.string.icon_set_minimal_preview_description))
            .assertExists()

        // Native graphics mode makes this capture hold real drawn pixels, which the colour search
        // below depends on.
        val image = compose.onRoot().captureToImage().asAndroidBitmap()
        // The PNG is written under target/screenshots to be looked at by hand. No check reads the
        // file.
        File("target/screenshots").mkdirs()
        File("target/screenshots/appearance-settings.png").outputStream().use {
            image.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The placeholder of the warm preview icon is drawn in its own solid colour.
        val icon = android.graphics.BitmapFactory.decodeResource(resources, R.drawable.partly_clear_day_heavy_rain)
        // The pixel at the centre of the drawable is taken as the placeholder's solid colour.
        val iconColour = icon.getPixel(icon.width / 2, icon.height / 2)
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        // near compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha. Each
        // byte may differ by at most 8: 0xFF102030 matches 0xFF182838, but not 0xFF102039.
        fun near(a: Int, b: Int) = (0..16 step 8).all { abs((a shr it and 0xFF) - (b shr it and 0xFF)) <= 8 }
        // At least one pixel of the whole capture must match the icon's colour.
        assertTrue(pixels.any { near(it, iconColour) })
    }

    @Test
    fun fixedThemesDrawContentOnPrimaryInAnotherColour() {
        val schemes = mutableListOf<ColorScheme>()
        compose.setContent {
            // Both themes are composed in one setContent, and each lambda appends the colour
            // scheme it sees.
            MinimalTheme(AppSettings.Theme.LIGHT) { schemes += MaterialTheme.colorScheme }
            MinimalTheme(AppSettings.Theme.DARK) { schemes += MaterialTheme.colorScheme }
        }
        // Lets the composition run, so both schemes are in the list before the checks.
        compose.waitForIdle()
        // The light and dark primaries differ, so exactly two distinct values remain.
        assertEquals(2, schemes.map { it.primary }.distinct().size)
        // In each theme, content on primary must be drawn in a different colour from primary
        // itself.
        schemes.forEach { assertNotEquals(it.primary, it.onPrimary) }
    }
}
