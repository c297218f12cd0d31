package com.zenletia.zenletia.android.widgets.clock

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.glance.appwidget.updateAll
import com.zenletia.zenletia.android.widgets.now.NowLargeWidget
import com.zenletia.zenletia.android.widgets.now.NowWideWidget
import com.zenletia.zenletia.android.widgets.now.NowWidget
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Alarm-driven receiver that refreshes the Now widgets on every minute
 * boundary so the in-widget clock stays current.
 *
 * Wakeup policy: RTC_WAKEUP with setExactAndAllowWhileIdle when exact alarms
 * may be scheduled, otherwise setAndAllowWhileIdle as the Doze-allowed
 * fallback.
 */
class ClockTickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Re-schedule ourselves first so a failure in the update work
        // doesn't break the loop.
        scheduleNextTick(context)

        // goAsync() keeps the broadcast alive until the widget updates finish.
        val pending = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // The updates run one after another, so if one throws, the later widgets are
                // skipped for this tick.
                NowWidget().updateAll(context)
                NowWideWidget().updateAll(context)
                NowLargeWidget().updateAll(context)
            } catch (_: Throwable) {
                // Swallow — never tear the alarm loop down on updateAll errors.
            } finally {
                // finally releases the async result on success, error or cancellation alike.
                pending.finish()
            }
        }
    }

    /**
     * Schedule the next minute-boundary tick. Always RTC_WAKEUP so the
     * widget keeps ticking even when the device is in Doze.
     */
    private fun scheduleNextTick(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Adding a minute and then zeroing seconds and millis gives the next boundary:
        // 10:15:42.300 becomes 10:16:00.000. A tick that fires slightly early, at 10:15:59.990,
        // still targets 10:16:00.000, only 10 ms ahead.
        val nextFire = Calendar.getInstance().apply {
            add(Calendar.MINUTE, 1)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        // Request code 0 and this explicit Intent match the PendingIntent in beginBroadcast, so
        // each set call replaces the pending alarm instead of starting a second chain. Keep both
        // in step.
        val pi = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, ClockTickReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        // The permission check uses the AlarmManager obtained by class reference.
        val hasExactAlarmPermission =
            canScheduleExactAlarmsCompat(context.getSystemService(AlarmManager::class.java)!!)

        if (hasExactAlarmPermission) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextFire,
                pi,
            )
        } else {
            // Fall back to inexact-but-Doze-friendly.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                nextFire,
                pi,
            )
        }
    }

    companion object {
        /**
         * Start (or restart) the tick chain on the next minute boundary.
         */
        fun beginBroadcast(context: Context) {
            val pi = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, ClockTickReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // First fire on the next exact minute boundary so the widget
            // ticks cleanly.
            val now = Calendar.getInstance()
            val target = Calendar.getInstance().apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // The truncated time is never after the moment it was read, so this normally
                // always adds a minute: 10:15:42 becomes 10:16:00, and exactly 10:15:00.000 also
                // becomes 10:16:00. The add is skipped only if a minute boundary passed between
                // the two getInstance calls.
                if (timeInMillis <= now.timeInMillis) add(Calendar.MINUTE, 1)
            }.timeInMillis

            // The permission check uses the AlarmManager obtained by class reference.
            val alarmManager = context.getSystemService(AlarmManager::class.java)!!
            if (canScheduleExactAlarmsCompat(alarmManager)) {
                am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    target,
                    pi,
                )
            } else {
                am.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    target,
                    pi,
                )
            }
        }

        /**
         * Centralized permission check for exact alarm scheduling.
         * SCHEDULE_EXACT_ALARM only exists as a runtime permission on Android 12+.
         */
        private fun canScheduleExactAlarmsCompat(alarmManager: AlarmManager): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                alarmManager.canScheduleExactAlarms()
            } else {
                // Pre-API-31 has no SCHEDULE_EXACT_ALARM gating — exact always allowed.
                true
            }
        }
    }
}
