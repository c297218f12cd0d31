/*
 * Holds each user setting as a private MutableStateFlow exposed read-only. At construction each
 * flow is filled from the key-value store when a value is stored there and decodes; otherwise it
 * takes a fixed default or one based on the country. Enums are stored by name, flags as booleans,
 * structured values as JSON through one lenient Json instance, and the picker layout in its own
 * two-line text form. Each setter writes the flow first and then the store, so observers see the
 * change even with no store. Property initializers run top to bottom, so json, country and _theme
 * must stay above the flows and fields that read them.
 */
package zenletia.zenletia.Settings

import Props.Endpoint
import Props.EndpointGroup
import Props.Units.Pollutant
import Props.Units.UnitDefaults
import Props.Units.Weekend
import Settings.Language
import Settings.NotificationSummary
import Settings.PrecipitationAlert
import Settings.SwitcherLocationOption
import Settings.SwitcherRenderState
import Settings.SwitcherSourceOption
import androidx.lifecycle.ViewModel
import com.russhwolf.settings.Settings
import dependencies.LocationController
import dependencies.LocationRow
import java.time.DayOfWeek
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import libs.HourMinute
import kotlinx.serialization.json.Json
import location.Location
import networking.sources.Source
import store.Tier
import zenletia.zenletia.Props.Unit.Distance
import zenletia.zenletia.Props.Unit.Pressure
import zenletia.zenletia.Props.Unit.Speed
import zenletia.zenletia.Props.Unit.Temperature
import zenletia.zenletia.Props.Unit.TemperatureDisplay
import zenletia.zenletia.Props.Unit.Volume

/**
 * The user's settings. Each one is a StateFlow, stored in [persistentSettings] under its own key
 * when set, and read back from there when the app starts again. Without a store (outside the app)
 * the settings live in memory only.
 *
 * The tier and the deprecated-product flag are not stored: only the store's billing answer sets
 * them, through [updateEntitlement].
 */
class AppSettings(private val persistentSettings: Settings?) : ViewModel() {

    /**
     * MATERIAL_YOU follows the system for dark mode just as SYSTEM does; in setTheme only LIGHT
     * and DARK fix it.
     */
    enum class Theme { SYSTEM, LIGHT, DARK, MATERIAL_YOU }

    enum class AppFont { APPY, CLASSY, GOOGLE_Y }

    enum class IconSet { WARM, MINIMAL }

    enum class SectionNavigationStyle { DOTS, LABELS }

    /**
     * Text color of the Now widgets; AUTO follows the widget's background.
     */
    enum class NowWidgetForeground { AUTO, WHITE, BLACK }

    enum class WidgetBackgroundStyle {
        OPAQUE,
        TRANSLUCENT;

        val isOpaque: Boolean
            get() = this == OPAQUE
    }

    /**
     * Unknown keys in stored JSON are skipped, so a value saved with a field the class no longer
     * has still decodes instead of falling back to the default.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Read once when the settings are built. It picks only the defaults of the unit flows below,
     * and a stored unit always wins over it.
     */
    private val country: String = Locale.getDefault().country

    /**
     * Each unit flow starts from the stored constant name. With nothing stored, or a name that
     * matches no constant, it takes the default UnitDefaults gives for the country.
     */
    private val _unitTemperature = enumFlow(KEY_UNIT_TEMPERATURE, UnitDefaults.getTemperature(country))
    val unitTemperature: StateFlow<Temperature> = _unitTemperature.asStateFlow()
    private val _unitVolume = enumFlow(KEY_UNIT_VOLUME, UnitDefaults.getVolume(country))
    val unitVolume: StateFlow<Volume> = _unitVolume.asStateFlow()
    private val _unitPressure = enumFlow(KEY_UNIT_PRESSURE, UnitDefaults.getPressure(country))
    val unitPressure: StateFlow<Pressure> = _unitPressure.asStateFlow()
    private val _unitSpeed = enumFlow(KEY_UNIT_SPEED, UnitDefaults.getSpeed(country))
    val unitSpeed: StateFlow<Speed> = _unitSpeed.asStateFlow()
    private val _unitDistance = enumFlow(KEY_UNIT_DISTANCE, UnitDefaults.getDistance(country))
    val unitDistance: StateFlow<Distance> = _unitDistance.asStateFlow()
    /**
     * The pollutant unit does not depend on the country: it starts as AQI.
     */
    private val _unitPollutant = enumFlow(KEY_UNIT_POLLUTANT, Pollutant.AQI)
    val unitPollutant: StateFlow<Pollutant> = _unitPollutant.asStateFlow()

    private val _temperatureDisplay = enumFlow(KEY_TEMPERATURE_DISPLAY, TemperatureDisplay.ACTUAL)
    val temperatureDisplay: StateFlow<TemperatureDisplay> = _temperatureDisplay.asStateFlow()
    private val _language = enumFlow(KEY_LANGUAGE, Language.system())
    val language: StateFlow<Language> = _language.asStateFlow()

    private val _theme = enumFlow(KEY_THEME, Theme.SYSTEM)
    val theme: StateFlow<Theme> = _theme.asStateFlow()
    private val _appFont = enumFlow(KEY_APP_FONT, AppFont.APPY)
    val appFont: StateFlow<AppFont> = _appFont.asStateFlow()
    private val _iconSet = enumFlow(KEY_ICON_SET, IconSet.WARM)
    val iconSet: StateFlow<IconSet> = _iconSet.asStateFlow()
    /**
     * With a store the flow comes from SectionNavigationPreference. Without one it is a fixed
     * LABELS flow that nothing in this class changes.
     */
    val sectionNavigationStyle: StateFlow<SectionNavigationStyle> =
        persistentSettings?.let { SectionNavigationPreference(it).value }
            ?: MutableStateFlow(SectionNavigationStyle.LABELS).asStateFlow()

    /**
     * Whether the app draws dark: fixed by the LIGHT and DARK themes, otherwise the system's
     * choice as last reported to [setTheme].
     */
    var inDarkMode: Boolean = persistentSettings?.getBooleanOrNull(KEY_IN_DARK_MODE)
        ?: (_theme.value == Theme.DARK)
        /**
         * Only setTheme writes it. With no stored flag it starts true only when the stored theme
         * is DARK, so a SYSTEM theme starts light until setTheme reports the system's choice.
         */
        private set

    /**
     * Stored as comma-separated DayOfWeek names, e.g. "SATURDAY,SUNDAY". Unknown names are
     * dropped, and an empty result or nothing stored falls back to the first entry of
     * Weekend.list.
     */
    private val _weekend = MutableStateFlow(
        persistentSettings?.getStringOrNull(KEY_WEEKEND)
            ?.split(",")
            ?.mapNotNull { name -> DayOfWeek.entries.firstOrNull { it.name == name } }
            ?.takeIf { it.isNotEmpty() }
            ?: Weekend.list.first().days
    )
    val weekend: StateFlow<List<DayOfWeek>> = _weekend.asStateFlow()

    /**
     * The days that are not weekend, starting the day after the weekend ends: MONDAY to FRIDAY
     * for a SATURDAY-SUNDAY weekend.
     */
    val weekdays: List<DayOfWeek>
        get() {
            // last() needs a non-empty list, and the decoding above replaces an empty stored list
            // with the default. The list order matters, because its last entry is taken as the
            // weekend's end.
            val weekend = _weekend.value
            // Adding 1 to 7 days to the last weekend day walks once round the week and ends on
            // that day; the weekend days are then dropped. For FRIDAY-SATURDAY this gives SUNDAY
            // to THURSDAY.
            return (1..7).map { weekend.last().plus(it.toLong()) }.filterNot { it in weekend }
        }

    /**
     * The temperature endpoint the display mode points at.
     */
    val temperatureEndpoint: Endpoint
        get() = if (_temperatureDisplay.value.isApparent()) Endpoint.APPARENT_TEMPERATURE else Endpoint.TEMPERATURE

    /**
     * With nothing stored, forecasts come from MET_NORWAY.
     */
    private val _source = enumFlow(KEY_SOURCE, Source.MET_NORWAY)
    val source: StateFlow<Source> = _source.asStateFlow()
    /**
     * A stored location that is missing or fails to decode gives Location.unresolvedCurrent().
     */
    private val _location = jsonFlow(KEY_LOCATION, Location.unresolvedCurrent())

    /**
     * The default location, the one forecasts are pulled for.
     */
    val location: StateFlow<Location> = _location.asStateFlow()

    val isDefaultLocationYourCurrent: Boolean
        get() = _location.value.isCurrent

    /**
     * Starts at BASIC on every launch and is never stored, so it stays BASIC until
     * updateEntitlement runs.
     */
    private val _tier = MutableStateFlow(Tier.BASIC)
    val tier: StateFlow<Tier> = _tier.asStateFlow()
    private val _isActiveSubscriptionOnDeprecatedProduct = MutableStateFlow(false)
    val isActiveSubscriptionOnDeprecatedProduct: StateFlow<Boolean> =
        _isActiveSubscriptionOnDeprecatedProduct.asStateFlow()

    /**
     * Both summaries start disabled, today's at 07:00 and tomorrow's at 19:00.
     */
    private val _notificationTodaySummary = jsonFlow(
        KEY_NOTIFICATION_TODAY, NotificationSummary(isEnabled = false, sendAt = HourMinute(7, 0))
    )
    val notificationTodaySummary: StateFlow<NotificationSummary> = _notificationTodaySummary.asStateFlow()
    private val _notificationTomorrowSummary = jsonFlow(
        KEY_NOTIFICATION_TOMORROW, NotificationSummary(isEnabled = false, sendAt = HourMinute(19, 0))
    )
    val notificationTomorrowSummary: StateFlow<NotificationSummary> = _notificationTomorrowSummary.asStateFlow()
    /**
     * The default quiet hours run from 22:00 to 07:00, across midnight, and stay off while
     * withQuietHours is false.
     */
    private val _notificationPrecipitationAlert = jsonFlow(
        KEY_NOTIFICATION_PRECIPITATION,
        PrecipitationAlert(
            isEnabled = false,
            proximity = PrecipitationAlert.Proximity.ONE_HOUR,
            withQuietHours = false,
            quietHours = HourMinute(22, 0) to HourMinute(7, 0),
        )
    )
    val notificationPrecipitationAlert: StateFlow<PrecipitationAlert> = _notificationPrecipitationAlert.asStateFlow()
    private val _notificationSevereWeather = booleanFlow(KEY_NOTIFICATION_SEVERE, false)
    val notificationSevereWeather: StateFlow<Boolean> = _notificationSevereWeather.asStateFlow()
    private val _notificationCurrentTemperature = booleanFlow(KEY_NOTIFICATION_CURRENT_TEMPERATURE, false)
    val notificationCurrentTemperature: StateFlow<Boolean> = _notificationCurrentTemperature.asStateFlow()

    /**
     * The picker layout uses the line-based encoding of PickerConfiguration rather than JSON. A
     * null string, whether nothing is stored or there is no store, decodes to the default layout.
     */
    private val _pickerConfiguration = MutableStateFlow(
        PickerConfiguration.decode(persistentSettings?.getStringOrNull(KEY_PICKER))
    )
    val pickerConfiguration: StateFlow<PickerConfiguration> = _pickerConfiguration.asStateFlow()
    /**
     * Stored as JSON; a missing or undecodable value gives an empty configuration that hides
     * nothing.
     */
    private val _switcherConfiguration = jsonFlow(KEY_SWITCHER, SwitcherConfiguration())
    val switcherConfiguration: StateFlow<SwitcherConfiguration> = _switcherConfiguration.asStateFlow()

    /**
     * Stores the theme and, unless it fixes light or dark, takes [isSystemDark] as the dark mode.
     */
    fun setTheme(theme: Theme, isSystemDark: Boolean) {
        // The theme is stored first. The dark flag is then derived from it and stored too, so the
        // next launch knows the last dark mode before setTheme is called again.
        setEnum(_theme, KEY_THEME, theme)
        inDarkMode = when (theme) {
            Theme.LIGHT -> false
            Theme.DARK -> true
            Theme.SYSTEM, Theme.MATERIAL_YOU -> isSystemDark
        }
        persistentSettings?.putBoolean(KEY_IN_DARK_MODE, inDarkMode)
    }

    fun setAppFont(font: AppFont) = setEnum(_appFont, KEY_APP_FONT, font)

    fun setIconSet(iconSet: IconSet) = setEnum(_iconSet, KEY_ICON_SET, iconSet)

    fun setSource(source: Source) = setEnum(_source, KEY_SOURCE, source)

    /**
     * Replaces the default location; isDefaultLocationYourCurrent and switcherRenderState read the
     * new value at once.
     */
    fun setLocation(location: Location) = setJson(_location, KEY_LOCATION, location)

    fun setNotificationTodaySummary(summary: NotificationSummary) =
        setJson(_notificationTodaySummary, KEY_NOTIFICATION_TODAY, summary)

    fun setNotificationTomorrowSummary(summary: NotificationSummary) =
        setJson(_notificationTomorrowSummary, KEY_NOTIFICATION_TOMORROW, summary)

    fun setNotificationPrecipitationAlert(alert: PrecipitationAlert) =
        setJson(_notificationPrecipitationAlert, KEY_NOTIFICATION_PRECIPITATION, alert)

    fun setNotificationSevereWeather(enabled: Boolean) =
        setBoolean(_notificationSevereWeather, KEY_NOTIFICATION_SEVERE, enabled)

    fun setNotificationCurrentTemperature(enabled: Boolean) =
        setBoolean(_notificationCurrentTemperature, KEY_NOTIFICATION_CURRENT_TEMPERATURE, enabled)

    /**
     * Called by the store with what billing answered; nothing else changes the tier.
     */
    internal fun updateEntitlement(tier: Tier, isActiveSubscriptionOnDeprecatedProduct: Boolean) {
        // Both values are set in memory only; nothing is written to the store.
        _tier.value = tier
        _isActiveSubscriptionOnDeprecatedProduct.value = isActiveSubscriptionOnDeprecatedProduct
    }

    /**
     * The picker's groups in order, with their visible endpoints. In apparent mode the temperature
     * chip already shows the apparent value, so the apparent chip is left out. Groups with nothing
     * visible are dropped.
     */
    fun visiblePickerGroups(
        configuration: PickerConfiguration,
        isApparentTemperature: Boolean,
    ): Map<EndpointGroup, List<Endpoint>> =
        configuration.groups
            .mapValues { (_, endpoints) ->
                endpoints.filterNot { isApparentTemperature && it == Endpoint.APPARENT_TEMPERATURE }
            }
            .filterValues { it.isNotEmpty() }

    /**
     * Moves the group at [fromIndex] to [toIndex]: removed first, then inserted, so [A, B, C, D]
     * from 0 to 2 gives [B, C, A, D]. Indices outside the order change nothing.
     */
    fun reorderPickerGroup(fromIndex: Int, toIndex: Int) {
        val current = _pickerConfiguration.value
        if (fromIndex !in current.order.indices || toIndex !in current.order.indices) return
        // removeAt returns the moved group, and add then inserts it into the shortened list, so
        // toIndex is its index in the result. A toIndex equal to the last index appends it: [A, B,
        // C, D] from 1 to 3 gives [A, C, D, B].
        val order = current.order.toMutableList().also { it.add(toIndex, it.removeAt(fromIndex)) }
        // setPicker updates the flow and stores the encoded layout.
        setPicker(current.copy(order = order))
    }

    fun setEndpointVisible(endpoint: Endpoint, isVisible: Boolean) {
        val current = _pickerConfiguration.value
        // Hidden endpoints are a set, so hiding an already hidden endpoint, or showing a visible
        // one, leaves the configuration equal.
        setPicker(current.copy(hidden = if (isVisible) current.hidden - endpoint else current.hidden + endpoint))
    }

    fun setLocationVisibleInSwitcher(id: Long, isVisible: Boolean) {
        val current = _switcherConfiguration.value
        // The same set logic applies to saved-location row ids. The whole configuration, hidden
        // sources included, is written back as JSON.
        val hidden = if (isVisible) current.hiddenLocationIds - id else current.hiddenLocationIds + id
        setJson(_switcherConfiguration, KEY_SWITCHER, current.copy(hiddenLocationIds = hidden))
    }

    fun setSourceVisibleInSwitcher(source: Source, isVisible: Boolean) {
        val current = _switcherConfiguration.value
        val hidden = if (isVisible) current.hiddenSources - source else current.hiddenSources + source
        setJson(_switcherConfiguration, KEY_SWITCHER, current.copy(hiddenSources = hidden))
    }

    fun setPickerEndpointVisible(endpoint: Endpoint, isVisible: Boolean) = setEndpointVisible(endpoint, isVisible)

    /**
     * Sets the visibility of the saved location's row; a location with no row changes nothing.
     */
    fun setSwitcherLocationVisible(location: Location, isVisible: Boolean) {
        // It returns without a change when there is no shared LocationController, no management
        // state, or no row whose location equals the given one. When several rows match, the first
        // one wins.
        val row = LocationController.sharedOrNull()?.locationManagementState?.value?.allRows()
            ?.firstOrNull { it.location == location } ?: return
        setLocationVisibleInSwitcher(row.id, isVisible)
    }

    fun setSwitcherSourceVisible(source: Source, isVisible: Boolean) = setSourceVisibleInSwitcher(source, isVisible)

    /**
     * Every location row and source with its visibility. The default location and the selected
     * source are always visible, whatever the configuration hides.
     */
    fun switcherRenderState(
        locationRows: List<LocationRow>,
        configuration: SwitcherConfiguration,
    ): SwitcherRenderState {
        // Read once, so every row is compared against the same default location.
        val default = _location.value
        // A row is the default when both it and the default are the current location, or when
        // neither is and their latitude and longitude are exactly equal. A current-location row
        // therefore never matches a saved location at the same coordinates.
        val locationOptions = locationRows.map { row ->
            val isDefault = row.location.isCurrent && default.isCurrent ||
                !row.location.isCurrent && !default.isCurrent &&
                row.location.latitude == default.latitude && row.location.longitude == default.longitude
            // The default row stays visible even when its id is in hiddenLocationIds.
            SwitcherLocationOption(
                row = row,
                isVisible = isDefault || row.id !in configuration.hiddenLocationIds,
                isDefault = isDefault,
            )
        }
        // One option per Source constant, in declaration order. The selected source is the default
        // and is never hidden.
        val sourceOptions = Source.entries.map { source ->
            val isDefault = source == _source.value
            SwitcherSourceOption(
                source = source,
                isVisible = isDefault || source !in configuration.hiddenSources,
                isDefault = isDefault,
            )
        }
        return SwitcherRenderState(locationOptions, sourceOptions)
    }

    /**
     * The only writer of the picker flow; every picker change goes through it, so the flow and the
     * store stay in step.
     */
    private fun setPicker(configuration: PickerConfiguration) {
        _pickerConfiguration.value = configuration
        persistentSettings?.putString(KEY_PICKER, configuration.encode())
    }

    /**
     * Reified so that enumValues can list the constants. The stored string must equal a constant's
     * name exactly, so a renamed constant falls back to the default.
     */
    private inline fun <reified E : Enum<E>> enumFlow(key: String, default: E): MutableStateFlow<E> {
        val stored = persistentSettings?.getStringOrNull(key)
        return MutableStateFlow(enumValues<E>().firstOrNull { it.name == stored } ?: default)
    }

    /**
     * Stores the constant's name, which enumFlow matches on the next launch.
     */
    private fun <E : Enum<E>> setEnum(flow: MutableStateFlow<E>, key: String, value: E) {
        flow.value = value
        persistentSettings?.putString(key, value.name)
    }

    /**
     * A stored boolean wins over the default; without a store the default is used.
     */
    private fun booleanFlow(key: String, default: Boolean): MutableStateFlow<Boolean> =
        MutableStateFlow(persistentSettings?.getBooleanOrNull(key) ?: default)

    private fun setBoolean(flow: MutableStateFlow<Boolean>, key: String, value: Boolean) {
        flow.value = value
        persistentSettings?.putBoolean(key, value)
    }

    /**
     * A stored value that no longer decodes falls back to the default.
     */
    private inline fun <reified T> jsonFlow(key: String, default: T): MutableStateFlow<T> {
        val stored = persistentSettings?.getStringOrNull(key)
        // runCatching turns a decoding failure into null, which then takes the default instead of
        // failing construction.
        val decoded = stored?.let { runCatching { json.decodeFromString<T>(it) }.getOrNull() }
        return MutableStateFlow(decoded ?: default)
    }

    /**
     * Encodes with the same lenient json instance that jsonFlow decodes with.
     */
    private inline fun <reified T> setJson(flow: MutableStateFlow<T>, key: String, value: T) {
        flow.value = value
        persistentSettings?.putString(key, json.encodeToString(value))
    }

    /**
     * These key strings are what the store holds, so changing one leaves the old value unread and
     * puts the setting back at its default.
     */
    companion object {
        private const val KEY_UNIT_TEMPERATURE = "settings_unit_temperature"
        private const val KEY_UNIT_VOLUME = "settings_unit_volume"
        private const val KEY_UNIT_PRESSURE = "settings_unit_pressure"
        private const val KEY_UNIT_SPEED = "settings_unit_speed"
        private const val KEY_UNIT_DISTANCE = "settings_unit_distance"
        private const val KEY_UNIT_POLLUTANT = "settings_unit_pollutant"
        private const val KEY_TEMPERATURE_DISPLAY = "settings_temperature_display"
        private const val KEY_LANGUAGE = "settings_language"
        private const val KEY_THEME = "settings_theme"
        private const val KEY_APP_FONT = "settings_app_font"
        private const val KEY_ICON_SET = "settings_icon_set"
        private const val KEY_IN_DARK_MODE = "settings_in_dark_mode"
        private const val KEY_WEEKEND = "settings_weekend"
        private const val KEY_SOURCE = "settings_source"
        private const val KEY_LOCATION = "settings_location"
        private const val KEY_NOTIFICATION_TODAY = "settings_notification_today_summary"
        private const val KEY_NOTIFICATION_TOMORROW = "settings_notification_tomorrow_summary"
        private const val KEY_NOTIFICATION_PRECIPITATION = "settings_notification_precipitation_alert"
        private const val KEY_NOTIFICATION_SEVERE = "settings_notification_severe_weather"
        private const val KEY_NOTIFICATION_CURRENT_TEMPERATURE = "settings_notification_current_temperature"
        private const val KEY_PICKER = "settings_picker_configuration"
        private const val KEY_SWITCHER = "settings_switcher_configuration"

        /**
         * The in-memory settings used when no Koin graph is running (plain JVM code and tests).
         */
        internal val detached: AppSettings by lazy { AppSettings(null) }
    }
}
