package com.zenletia.zenletia.android.notifications

import android.content.Context
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import billing.BillingPurchase
import billing.BillingStandIn
import dependencies.StoreManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import location.Location
import networking.WeatherClient
import networking.createHttpClient
import networking.sources.Cache
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.stopKoin
import stubs.server.StandInServer
import zenletia.zenletia.Settings.getSettings

/**
 * What the background-work and widget tests share: the stand-in server the app is pointed at, a
 * test WorkManager, a paid membership through the billing stand-in, and a forecast pulled from
 * the stand-in.
 */
object ShellTestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    val oslo = Location(
        latitude = 59.91,
        longitude = 10.75,
        displayName = "Oslo",
        displayCountry = "Norway",
        countryCode = "NO",
        timezone = "Europe/Oslo",
    )

    private var server: StandInServer? = null

    fun start() {
        server = StandInServer().start().pointApp()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder()
                .setWorkerFactory(KoinWorkerFactory())
                .setExecutor(SynchronousExecutor())
                .setMinimumLoggingLevel(Log.DEBUG)
                .build()
        )
    }

    fun stop() {
        server?.stop()
        server = null
        BillingStandIn.purchases.clear()
        stopKoin()
    }

    /** Records a Plus membership and lets the store apply it to the settings. */
    fun pay() {
        BillingStandIn.purchases += BillingPurchase("plus_yearly", System.currentTimeMillis(), null)
        runBlocking { StoreManager(getSettings()).restorePurchases() }
    }

    /** The stand-in's forecast of [location] as the JSON the widgets keep. */
    fun cachedForecastJson(location: Location = oslo): String = runBlocking {
        val cache = WeatherClient(createHttpClient()).fetch(location, getSettings().source.value)!!
        Json.encodeToString(Cache.serializer(), cache)
    }

    fun uniqueWork(name: String): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    fun taggedWork(tag: String): List<WorkInfo> =
        WorkManager.getInstance(context).getWorkInfosByTag(tag).get()

    /** Waits up to [millis] for [condition], which background coroutines make true. */
    fun waitFor(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < deadline) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(50)
        }
        return condition()
    }
}
