package com.zenletia.zenletia.android.di

import com.zenletia.zenletia.android.notifications.NotificationManager
import notifications.NotificationHistory
import org.koin.dsl.module

/**
 * The notification manager; its scheduler is set up when the manager is initialized with a
 * context. The notification history is what the precipitation notifications compare against.
 */
val notificationModule = module {
    single { NotificationManager() }
    single { NotificationHistory() }
}
