package dependencies

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.core.util.Consumer
import com.zenletia.zenletia.db.loadDatabase
import db.LocationDao
import db.LocationDatabase
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import location.Location
import location.LocationRefreshMode
import zenletia.zenletia.Settings.settings

/**
 * Keeps the saved locations, the selected (default) location and the device's current location.
 * Saved locations live in the SQLite database; the current location comes from Android's
 * LocationManager and its name from the Geocoder.
 */
class LocationController {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _locationManagementState = MutableStateFlow(LocationManagementState())
    val locationManagementState: StateFlow<LocationManagementState> = _locationManagementState.asStateFlow()

    private val _selected = MutableStateFlow<Location?>(settings.location.value)
    val selected: StateFlow<Location?> = _selected.asStateFlow()

    /**
     * The location being switched to while its forecast loads; null otherwise.
     */
    var selecting: Location? = null
        private set

    /**
     * The device's location as last resolved; null until a refresh succeeds.
     */
    var current: Location? = null
        private set

    var daoLocations: LocationDao? = null
        private set

    val locations: List<Location>
        get() = _locationManagementState.value.saved.map { it.location }

    private val _currentLocationRefreshState = MutableStateFlow(CurrentLocationRefreshState.IDLE)
    val currentLocationRefreshState: StateFlow<CurrentLocationRefreshState> =
        _currentLocationRefreshState.asStateFlow()

    fun load(db: LocationDatabase) {
        daoLocations = db.locationDao()
    }

    /**
     * Reads the saved locations from the database, opening it first if [load] has not run.
     */
    suspend fun collectLocations(ctx: Context) {
        val dao = daoLocations ?: loadDatabase(ctx).locationDao().also { daoLocations = it }
        val rows = withContext(Dispatchers.IO) { dao.all() }
        _locationManagementState.update { state ->
            state.copy(saved = rows.map { LocationRow(it.id, it.toLocation()) })
        }
    }

    /**
     * Makes [l] the default location and reloads the forecast for it.
     */
    fun select(l: Location) {
        selecting = l
        _selected.value = l
        settings.setLocation(l)
        scope.launch {
            try {
                AppViewModel.shared?.reload()
            } finally {
                if (selecting === l) selecting = null
            }
        }
    }

    /**
     * Saves [location] after the others under [name] and returns its row.
     */
    suspend fun add(location: Location, name: String = location.displayName): LocationRow {
        val dao = requireDao()
        val saved = location.copy(displayName = name, isCurrent = false)
        val id = withContext(Dispatchers.IO) { dao.insert(saved, name) }
        val row = LocationRow(id, saved)
        _locationManagementState.update { it.copy(saved = it.saved + row) }
        return row
    }

    /**
     * Renames a saved location; when it is the default location, the default takes the new name
     * too. Returns false when no saved location has [id].
     */
    suspend fun rename(id: Long, name: String): Boolean {
        val dao = requireDao()
        if (!withContext(Dispatchers.IO) { dao.rename(id, name) }) return false
        val before = _locationManagementState.value.saved.firstOrNull { it.id == id }?.location
        _locationManagementState.update { state ->
            state.copy(saved = state.saved.map {
                if (it.id == id) it.copy(location = it.location.copy(displayName = name)) else it
            })
        }
        if (before != null && settings.location.value == before) {
            val renamed = before.copy(displayName = name)
            settings.setLocation(renamed)
            _selected.value = renamed
        }
        return true
    }

    /**
     * Removes a saved location. When it was the default location, the current location becomes
     * the default. Returns false when no saved location has [id].
     */
    suspend fun remove(id: Long): Boolean {
        val dao = requireDao()
        if (!withContext(Dispatchers.IO) { dao.delete(id) }) return false
        val removed = _locationManagementState.value.saved.firstOrNull { it.id == id }?.location
        _locationManagementState.update { state -> state.copy(saved = state.saved.filterNot { it.id == id }) }
        if (removed != null && settings.location.value == removed) {
            select(current ?: Location.unresolvedCurrent())
        }
        return true
    }

    /**
     * Resolves the device's location. Without a location permission or with location services off
     * nothing is read. A last known fix is used when it is recent enough for [refreshMode] and no
     * [forceUpdate] is asked; otherwise a fresh fix is requested. The place name is looked up again
     * when the device moved or [refreshLocales] is set. When the default location is the current
     * one, it follows the new fix.
     */
    suspend fun updateCurrentLocation(
        context: Context,
        forceUpdate: Boolean = false,
        refreshLocales: Boolean = false,
        refreshMode: LocationRefreshMode = LocationRefreshMode.MANUAL,
    ) {
        val appContext = context.applicationContext
        val fine = appContext.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!fine && !appContext.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            _currentLocationRefreshState.value = CurrentLocationRefreshState.PERMISSION_REQUIRED
            return
        }
        if (!isLocationServicesEnabled(appContext)) {
            _currentLocationRefreshState.value = CurrentLocationRefreshState.LOCATION_SERVICES_DISABLED
            return
        }
        _currentLocationRefreshState.value = CurrentLocationRefreshState.REFRESHING
        val manager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true).filter { fine || it != LocationManager.GPS_PROVIDER }
        val lastKnown = try {
            providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos }
        } catch (e: SecurityException) {
            null
        }
        val maxAgeMillis = when (refreshMode) {
            LocationRefreshMode.MANUAL -> 60_000L
            LocationRefreshMode.MOVEMENT -> 60_000L
            LocationRefreshMode.BACKGROUND -> 15 * 60_000L
        }
        val isRecent = lastKnown != null &&
            (SystemClock.elapsedRealtimeNanos() - lastKnown.elapsedRealtimeNanos) / 1_000_000 <= maxAgeMillis
        val fix = if (isRecent && !forceUpdate) lastKnown else requestFix(manager, providers) ?: lastKnown
        if (fix == null) {
            _currentLocationRefreshState.value = CurrentLocationRefreshState.UNAVAILABLE
            return
        }

        val previous = current
        val moved = previous == null ||
            FloatArray(1).also {
                android.location.Location.distanceBetween(
                    previous.latitude, previous.longitude, fix.latitude, fix.longitude, it
                )
            }[0] > MOVED_METERS
        val resolved = if (moved || refreshLocales || previous.displayName.isBlank()) {
            geocode(appContext, fix.latitude, fix.longitude)
        } else {
            previous.copy(latitude = fix.latitude, longitude = fix.longitude)
        }
        current = resolved
        _locationManagementState.update {
            it.copy(current = LocationRow(LocationRow.CURRENT_LOCATION_ID, resolved))
        }
        if (settings.location.value.isCurrent) {
            settings.setLocation(resolved)
            if (_selected.value?.isCurrent != false) _selected.value = resolved
        }
        _currentLocationRefreshState.value = CurrentLocationRefreshState.AVAILABLE
    }

    private fun requireDao(): LocationDao =
        daoLocations ?: throw IllegalStateException("Saved locations are not loaded")

    private suspend fun requestFix(
        manager: LocationManager,
        providers: List<String>,
    ): android.location.Location? {
        val provider = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .firstOrNull { it in providers } ?: providers.firstOrNull() ?: return null
        return withTimeoutOrNull(FIX_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                try {
                    LocationManagerCompat.getCurrentLocation(
                        manager,
                        provider,
                        null as CancellationSignal?,
                        Executor { it.run() },
                        Consumer<android.location.Location?> { fix ->
                            if (continuation.isActive) continuation.resume(fix)
                        },
                    )
                } catch (e: SecurityException) {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * The place at the given coordinates, named by the Geocoder when it knows one; the time zone
     * is the device's own.
     */
    private suspend fun geocode(context: Context, latitude: Double, longitude: Double): Location {
        val address = withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                if (Geocoder.isPresent()) {
                    Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1)?.firstOrNull()
                } else {
                    null
                }
            } catch (e: IOException) {
                null
            }
        }
        return Location(
            latitude = latitude,
            longitude = longitude,
            displayName = address?.locality ?: address?.subAdminArea ?: address?.adminArea ?: "",
            displayCountry = address?.countryName ?: "",
            countryCode = address?.countryCode ?: "",
            timezone = TimeZone.getDefault().id,
            isCurrent = true,
        )
    }

    private fun Context.isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val MOVED_METERS = 500f
        private const val FIX_TIMEOUT_MILLIS = 10_000L

        var shared: LocationController? = null

        fun sharedOrNull(): LocationController? = shared

        fun initialize(c: LocationController) {
            shared = c
        }

        fun isLocationServicesEnabled(ctx: Context): Boolean {
            val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
            return LocationManagerCompat.isLocationEnabled(manager)
        }
    }
}
