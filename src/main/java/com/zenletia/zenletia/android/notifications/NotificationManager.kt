/*
 * Turns notification choices into WorkManager jobs through a NotificationScheduler and shows
 * short-lived toasts through a StateFlow. initialize must run once with a Context before any
 * schedule or unschedule call, because that is what sets the scheduler. schedule sends
 * precipitation, warning and temperature types to fixed recurring checks. It sends subscriptions
 * to their own alarm time and other types to a recurring timer at the summary's hour and minute.
 */
package com.zenletia.zenletia.android.notifications

import Settings.NotificationSummary
import Subscription.Subscription_2
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import notifications.Channel
import notifications.NotificationType
import notifications.Timer

class NotificationManager : ViewModel() {
    /**
     * Set only by lateInit. Any schedule or unschedule call made before initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scheduler: NotificationScheduler

    /**
     * Holds the toast now on screen, or null when there is none. Only show writes it, and toast
     * exposes it read-only.
     */
    private val _toast = MutableStateFlow<Toast?>(null)
    private var toastJob: Job? = null
    val toast = _toast.asStateFlow()

    fun lateInit(context: Context) {
        scheduler = NotificationScheduler(context)
        NotificationChannels(context)
    }

    fun schedule(
        type: NotificationType,
        subscription: Subscription_2? = null,
        summary: NotificationSummary? = null
    ) {
        // Some combinations do nothing: SUBSCRIPTION with a null subscription, or any other type
        // with a null summary, neither enqueues nor cancels work.
        when (type) {
            NotificationType.PRECIPITATION_INCOMING -> {
                periodicPrecipitationChecks()
            }
            NotificationType.WARNING_ALERT -> {
                periodicSevereWeatherChecks()
            }
            NotificationType.CURRENT_TEMPERATURE -> {
                periodicCurrentTemperatureChecks()
            }
            NotificationType.SUBSCRIPTION -> subscription?.let { schedule(it) }
            else -> {
                // The channel and tag come from the type, while the hour and minute come from the
                // summary's sendAt.
                summary?.let {
                    scheduler.enqueue(
                        channel = type.getChannel(),
                        tag = type.tag,
                        timer = Timer.Recurring(
                            hour = it.sendAt.hour,
                            minute = it.sendAt.minute
                        )
                    )
                }
            }
        }
    }

    fun schedule(subscription: Subscription_2) {
        // If hasAlarm is true but alarm is null, neither branch acts, so any work already queued
        // under this subscription's tag stays as it was.
        if (subscription.scheduler.hasAlarm) {
            subscription.scheduler.alarm?.let {
                scheduler.enqueue(
                    channel = Channel.SUBSCRIPTION,
                    tag = subscription.tag,
                    timer = Timer.Recurring(
                        hour = it.hour,
                        minute = it.minute
                    )
                )
            }
        } else {
            unschedule(subscription)
        }
    }

    fun show(toast: Toast, duration: Long = 3000) {
        // Cancelling the old job restarts the timer for each new toast. Example: toast A is shown,
        // then B 1000 ms later; B stays for the full 3000 ms, whereas A's job would otherwise
        // clear B after 2000 ms.
        toastJob?.cancel()
        toastJob = viewModelScope.launch {
            _toast.value = toast
            delay(duration)
            _toast.value = null
        }
    }

    fun unschedule(subscription: Subscription_2) {
        scheduler.cancel(channel = Channel.SUBSCRIPTION, tag = subscription.tag)
    }

    fun unschedule(type: NotificationType) {
        // Subscription work is tagged per subscription rather than with the type's tag, so it is
        // cancelled only through unschedule(subscription).
        if (type == NotificationType.SUBSCRIPTION) return
        scheduler.cancel(channel = type.getChannel(), tag = type.tag)
    }

    fun periodicPrecipitationChecks() {
        scheduler.enqueue(
            channel = Channel.PRECIPITATION,
            tag = NotificationType.PRECIPITATION_INCOMING.tag,
            timer = Timer.Recurring(30L, null, null, 0L)
        )
    }

    fun periodicSevereWeatherChecks() {
        scheduler.enqueue(
            channel = Channel.SEVERE_WEATHER,
            tag = NotificationType.WARNING_ALERT.tag,
            timer = Timer.Recurring(30L, null, null, 0L)
        )
    }

    fun periodicCurrentTemperatureChecks() {
        scheduler.enqueue(
            channel = Channel.CURRENT_TEMPERATURE,
            tag = NotificationType.CURRENT_TEMPERATURE.tag,
            timer = Timer.Recurring(30L, null, null, 0L)
        )
    }

    companion object {
        private var _shared: NotificationManager? = null
        var shared: NotificationManager? = null
            get() {
                return _shared
                    ?: throw IllegalStateException("NotificationManager instance is not initialized")
            }

        fun initialize(instance: NotificationManager, context: Context) {
            // The first registered instance wins. Later calls return before lateInit, so their own
            // scheduler is never set.
            _shared?.let { return }
            instance.lateInit(context)
            this._shared = instance
        }

        fun shared(): NotificationManager {
            return _shared
                ?: throw IllegalStateException("NotificationManager instance is not initialized")
        }
    }
}
