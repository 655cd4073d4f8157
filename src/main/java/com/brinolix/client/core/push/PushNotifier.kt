/*
 * Turns a PushMessage into a tray notification: show checks permission, recreates the channels,
 * builds a private notification with a title-only lock-screen copy, and posts it under a fixed tag
 * and systemId. A tap relaunches the launcher activity with the link and id as extras. show checks
 * canNotify but never isChannelEnabled.
 */
package com.brinolix.client.core.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Renders system-tray notifications on this client's own channels. */
@Singleton
class PushNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val manager = NotificationManagerCompat.from(context)

    /** Idempotently (re)creates this app's channels. Safe to call on every launch. */
    fun ensureChannels() {
        // With no NotificationManager nothing is created.
        val system = context.getSystemService(NotificationManager::class.java) ?: return
        system.createNotificationChannels(
            PushChannel.entries.map { channel ->
                NotificationChannel(channel.id, context.getString(channel.title), channel.importance).apply {
                    description = context.getString(channel.description)
                }
            },
        )
    }

    /** False when notifications are disabled or POST_NOTIFICATIONS is not granted. */
    fun canNotify(): Boolean {
        if (!manager.areNotificationsEnabled()) return false
        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that, enabled
        // notifications suffice.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    /** False when the user disabled even this app's channel in system settings. */
    fun isChannelEnabled(channel: PushChannel): Boolean =
        manager.getNotificationChannel(channel.id)
            ?.let { it.importance != NotificationManager.IMPORTANCE_NONE } ?: true

    /**
     * Drops the message silently when canNotify is false; a user-blocked channel is left to the
     * system to suppress.
     */
    fun show(message: PushMessage) {
        if (!canNotify()) return
        // Guarantees the channel id exists even if startup setup never ran.
        ensureChannels()
        val channel = message.channel
        val brand = ContextCompat.getColor(context, R.color.push_notification_accent)

        // Lock-screen version: title only, the body stays hidden.
        val public = NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(brand)
            .setContentTitle(message.title)
            .build()

        val builder = NotificationCompat.Builder(context, channel.id)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColor(brand) // accent colour
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
            .setCategory(categoryOf(channel))
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(public)
        // Without sentAt the tray shows the post time instead of the send time.
        message.sentAtMs?.let { builder.setWhen(it).setShowWhen(true) }
        // A null intent leaves the notification with no tap action.
        builder.setContentIntent(tapIntent(message))

        // The permission may be revoked after the check above; a failed notify() is ignored.
        try {
            // Tag plus systemId identify the entry, so a repeated id replaces the earlier
            // notification.
            manager.notify(TAG, message.systemId, builder.build())
        } catch (e: SecurityException) {
        }
    }

    /** Launch intent carrying the tap link and notification id; null when the app has none. */
    private fun tapIntent(message: PushMessage): PendingIntent? {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return null
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity instead of stacking
        // another.
        launch.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
        )
            .putExtra("com.brinolix.client.push.LINK", message.tapLink)
        // Content-hash messages carry no id extra, so readers must treat it as optional.
        message.notificationId?.let { launch.putExtra("com.brinolix.client.push.NOTIFICATION_ID", it) }
        // systemId as request code keeps each message's PendingIntent distinct;
        // FLAG_UPDATE_CURRENT refreshes extras when that id recurs.
        return PendingIntent.getActivity(
            context,
            message.systemId,
            launch,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * The exhaustive when fails to compile if a channel is added without a category.
     */
    private fun categoryOf(channel: PushChannel): String = when (channel) {
        PushChannel.TRADING -> NotificationCompat.CATEGORY_STATUS
        PushChannel.ACCOUNT -> NotificationCompat.CATEGORY_STATUS
        PushChannel.SUPPORT -> NotificationCompat.CATEGORY_MESSAGE
        PushChannel.PRICE_ALERTS -> NotificationCompat.CATEGORY_REMINDER
        PushChannel.NEWS -> NotificationCompat.CATEGORY_RECOMMENDATION
    }

    private companion object {
        /**
         * Shared by every notification posted here, pairing with systemId in notify.
         */
        const val TAG = "tx_push"
    }
}
