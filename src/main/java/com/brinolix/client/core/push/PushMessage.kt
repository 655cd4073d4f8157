/*
 * Normalises a push data map or a backend notification row into one message, from which the
 * channel, tap route and tray id are derived on every read. fromData trims each field, treats
 * blanks as absent and rejects payloads with neither title nor body; fromNotification applies no
 * such check.
 */
package com.brinolix.client.core.push

import com.brinolix.client.core.model.NotificationDto

data class PushMessage(
    val type: String,
    val key: String?,
    val title: String,
    val body: String,
    val link: String?,
    val notificationId: String?,
    val sentAtMs: Long?,
) {
    /**
     * Looked up through PushChannel.forType on each read rather than stored.
     */
    val channel: PushChannel get() = PushChannel.forType(type)

    /** In-app route the tapped notification must open (inbox when no link). */
    val tapLink: String get() = link ?: INBOX_LINK

    /**
     * System-tray id: the supplied notification id when present,
     * else a content hash, so an identical duplicate replaces instead of
     * stacking.
     */
    val systemId: Int
        get() = (notificationId ?: "$key|$link|$sentAtMs|$title").hashCode()

    companion object {
        const val INBOX_LINK = "/notifications"

        /** Builds a message from the push `data` map; null if nothing renderable. */
        fun fromData(data: Map<String, String>): PushMessage? {
            val title = data["title"]?.trim().orEmpty()
            val body = data["body"]?.trim().orEmpty()
            if (title.isEmpty() && body.isEmpty()) return null
            return PushMessage(
                type = data["type"]?.trim()?.ifEmpty { null } ?: "SYSTEM",
                key = data["key"]?.trim()?.ifEmpty { null },
                title = title,
                body = body,
                link = data["link"]?.trim()?.ifEmpty { null },
                notificationId = data["notificationId"]?.trim()?.ifEmpty { null },
                sentAtMs = data["sentAt"]?.toLongOrNull(),
            )
        }

        /** Builds a message from a backend notification row. */
        fun fromNotification(notification: NotificationDto): PushMessage = PushMessage(
            type = notification.type.name,
            key = null,
            title = notification.title,
            body = notification.body,
            link = notification.link?.trim()?.ifEmpty { null },
            notificationId = notification.id,
            sentAtMs = null,
        )
    }
}
