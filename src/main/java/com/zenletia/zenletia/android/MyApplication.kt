package com.zenletia.zenletia.android

import android.app.Application
import android.util.Log

import androidx.work.Configuration
import androidx.work.WorkManager

import com.zenletia.zenletia.android.di.notificationModule
import com.zenletia.zenletia.android.location.MotionActivityTransitionMonitor
import com.zenletia.zenletia.android.notifications.PeriodicPullScheduler
import com.zenletia.zenletia.android.widgets.WeatherWidgetRefresher

import dependencies.AppViewModel
import dependencies.EndpointController
import dependencies.LocalizationProvider
import dependencies.SubscriptionManager

import di.networkModule
import di.platformModule
import di.sharedModule

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.factory.KoinWorkerFactory
import org.koin.core.context.startKoin

import zenletia.zenletia.Settings.getSettings

class MyApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        // Set first because the LocalizationProvider below reads it. Reading instance before
        // onCreate throws UninitializedPropertyAccessException.
        instance = this

        startKoin {
            androidContext(this@MyApplication)
            modules(sharedModule, platformModule, notificationModule, networkModule)
        }

        val provider = LocalizationProvider(context = instance)
        LocalizationProvider.initialize(provider)

        // Set up a placeholder AppViewModel when no shared instance exists yet.
        if (AppViewModel.shared == null) {
            // Any failure while building the placeholder is logged and startup continues, with
            // AppViewModel.shared left null.
            try {
                val vm = AppViewModel()
                vm.placeholder = true
                vm.applicationContext = applicationContext
                vm.localize(provider)
                vm.createHttpClient()
                AppViewModel.initialize(vm)
            } catch (e: Throwable) {
                Log.e("MyApplication", "Failed to initialize placeholder AppViewModel", e)
            }
        }

        // Make sure a shared EndpointController exists.
        if (EndpointController.shared == null) {
            EndpointController.initialize(EndpointController())
        }

        // Placed widgets are redrawn when the tier changes, since below its tier a widget shows
        // only a note, and when the followed hours change, which the Subscription widgets show.
        MainScope().launch {
            getSettings().tier.drop(1).collect { WeatherWidgetRefresher.refreshAll(this@MyApplication) }
        }
        MainScope().launch {
            SubscriptionManager.shared().calendar.timeblocks.drop(1).collect { WeatherWidgetRefresher.refreshAll(this@MyApplication) }
        }

        // Initialize WorkManager with the Koin worker factory.
        try {
            // Any throw here, such as WorkManager already being initialized, is swallowed so the
            // remaining startup steps still run.
            WorkManager.initialize(this@MyApplication, workManagerConfiguration)
        } catch (e: Throwable) {
            // Failures are ignored.
        }

        // Make sure the periodic weather pull is scheduled whenever the process starts.
        try {
            // Runs on every process start. A failure is only logged and does not stop the motion
            // monitor step.
            PeriodicPullScheduler.reconcile(this@MyApplication)
        } catch (e: Throwable) {
            Log.w("MyApplication", "Failed to schedule periodic weather pull", e)
        }

        // Reconcile motion activity transition monitoring.
        try {
            MotionActivityTransitionMonitor.reconcile(this@MyApplication)
        } catch (e: Throwable) {
            // Failures are ignored.
        }
    }

    /**
     * Workers are created through Koin, and WorkManager logs only INFO and above. Each read builds
     * a new Configuration.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(KoinWorkerFactory())
            .setMinimumLoggingLevel(Log.INFO)
            .build()

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
