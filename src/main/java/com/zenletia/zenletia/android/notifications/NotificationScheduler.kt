/*
 * Wraps WorkManager so notification jobs run NotificationWorker only while a network connection is
 * available. enqueue builds tagged periodic or one-time work from a Timer and first cancels
 * anything under the same tag. push queues a single untagged notification carrying its own text.
 * Callers coordinate through tag strings: cancel and anyScheduled look work up by the same tag
 * that enqueue attached.
 */
package com.zenletia.zenletia.android.notifications

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.zenletia.zenletia.android.MainActivity
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import notifications.Action
import notifications.Channel
import notifications.Timer
import notifications.getDelay
import varStrings.localizationProvider
import varStrings.upperFirst

class NotificationScheduler(private val context: Context) {
    private fun notificationWorkConstraints(): Constraints =
        Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

    fun cancel(channel: Channel, tag: String) {
        // Removes every job carrying this tag, whatever its state.
        WorkManager.getInstance(context).cancelAllWorkByTag(tag)
    }

    fun enqueue(
        channel: Channel,
        tag: String,
        timer: Timer
    ) {
        // Cancelling first means a repeated enqueue with the same tag replaces the earlier job
        // instead of adding a second one.
        cancel(channel = channel, tag = tag)
        val data = workDataOf(
            "channel_id" to channel.id,
            "tag" to tag,
            "action_label" to localizationProvider.getString("details").upperFirst(),
            "action_intent_class" to MainActivity::class.java.name
        )
        // A null delay becomes 0 below, so the first run may start as soon as the network
        // constraint is met.
        val delay = timer.getDelay()
        val constraints = notificationWorkConstraints()
        when (timer) {
            is Timer.Recurring -> {
                val request = PeriodicWorkRequestBuilder<NotificationWorker>(
                    maxOf(timer.intervalMinutes, 15L),
                    TimeUnit.MINUTES,
                )
                    .setConstraints(constraints)
                    .setInitialDelay(
                        delay ?: 0L,
                        TimeUnit.MILLISECONDS
                    )
                    .setInputData(data)
                    .addTag(tag)
                    .build()

                WorkManager.getInstance(context).enqueue(request)
            }
            is Timer.Single -> {
                val request = OneTimeWorkRequestBuilder<NotificationWorker>()
                    .setInputData(data)
                    .addTag(tag)
                    .setConstraints(constraints)
                    .setInitialDelay(delay ?: 0L, TimeUnit.MILLISECONDS)
                    .build()
                WorkManager.getInstance(context).enqueue(request)
            }
        }
    }

    fun push(
        channel: Channel,
        icon: Int,
        title: String,
        message: String,
        timer: Timer.Single,
        action: Action? = null
    ) {
        // No tag is added here, so cancel and anyScheduled cannot find this work. The action
        // fields are null when no action is given.
        val data = workDataOf(
            "title" to title,
            "message" to message,
            "channel_id" to channel.id,
            "small_icon" to icon,
            "action_label" to action?.label,
            "action_intent_class" to action?.intent
        )

        val delay = timer.getDelay()
        val request = OneTimeWorkRequestBuilder<NotificationWorker>()
            .setInputData(data)
            .setConstraints(notificationWorkConstraints())
            .setInitialDelay(delay ?: 0L, TimeUnit.MILLISECONDS)
            .build()

        WorkManager.getInstance(context)
            .enqueue(request)
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun anyScheduled(with: String): Boolean {
        // get() blocks the calling thread until WorkManager returns the list. Only ENQUEUED or
        // RUNNING work counts as scheduled; blocked, succeeded, failed or cancelled work does not.
        val statuses = WorkManager.getInstance(context)
            .getWorkInfosByTag(with)
            .get()

        return statuses.any {
            it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING
        }
    }
}
