/*
 * Registers one notification channel per Channel entry as soon as an instance is built, and can
 * delete every channel the app has registered.
 */
package com.zenletia.zenletia.android.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import notifications.Channel

class NotificationChannels(private val context: Context) {
    
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    
    init {
        create()
    }
    
    fun create() {
        Channel.entries.forEach { ch ->
            val channel = NotificationChannel(ch.id, ch.title, ch.importance)
            channel.description = ch.description
            // Badges are turned off only explicitly, so channels that show badges keep the system
            // default.
            if (!ch.showBadge) {
                channel.setShowBadge(false)
            }
            manager.createNotificationChannel(channel)
        }
    }
    
    fun clear() {
        manager.notificationChannels.forEach { manager.deleteNotificationChannel(it.id) }
    }
    
    companion object
}
