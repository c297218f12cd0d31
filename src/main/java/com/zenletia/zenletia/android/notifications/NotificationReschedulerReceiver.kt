/*
 * Rebuilds scheduled notification work after a boot, an app update, or a clock or time zone
 * change. It does this by passing the Koin-provided AppSettings to NotificationRescheduler on a
 * background coroutine. A null intent or any other action returns at once.
 */
package com.zenletia.zenletia.android.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import zenletia.zenletia.Settings.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext

class NotificationReschedulerReceiver : BroadcastReceiver() {
    private val tag = "NotificationResched"

    @OptIn(KoinInternalApi::class)
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED &&
            action != Intent.ACTION_TIME_CHANGED &&
            action != Intent.ACTION_TIMEZONE_CHANGED
        ) return

        Log.i(tag, "onReceive action=$action")

        // goAsync keeps the broadcast alive after onReceive returns. The finally block calls
        // finish whether the work succeeds, takes the early return or throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                // runCatching turns a Koin context that has not started, or a missing AppSettings
                // binding, into null, so the skip branch below handles it.
                val settings = runCatching {
                    GlobalContext.get().scopeRegistry.rootScope.get<AppSettings>()
                }.getOrNull()

                if (settings == null) {
                    Log.w(tag, "AppSettings unavailable; skip reschedule action=$action")
                    return@launch
                }

                NotificationRescheduler.ensureNotificationsScheduled(
                    context.applicationContext,
                    settings
                )
                Log.i(tag, "ensureNotificationsScheduled ok action=$action")
            } finally {
                pendingResult.finish()
            }
        }
    }
}
