/*
 * Builds the list a support chat screen renders by joining the server transcript with messages
 * still held in the local outgoing queue. build turns each server message into a bubble or a
 * system row and each unconfirmed queue entry into a local bubble. It then inserts a day header at
 * every calendar-day change in the given zone. All state comes from the arguments, so the result
 * can be rebuilt freely from new snapshots.
 */
package com.brinolix.client.feature.profile.support.chat

import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.feature.auth.data.parseInstant
import com.brinolix.client.feature.profile.data.OutgoingMessage
import com.brinolix.client.feature.profile.data.OutgoingState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Merges the server-confirmed transcript with the local outgoing queue into the
 * chronological timeline the screen renders.
 */
object ChatTimeline {

    /**
     * @param messages the server transcript.
     * @param queue the local outgoing messages.
     * @param progress upload fraction per `clientMessageId`, for messages still sending.
     * @param zone the zone used for day grouping.
     *
     * De-duplication: once the server transcript carries a queued message's
     * `clientMessageId`, the queue row is dropped and the single bubble comes from
     * [messages] (showing read/sent status). Until then the queue row renders it, ordered
     * by creation time with its status.
     */
    fun build(
        messages: List<SupportMessageDto>,
        queue: List<OutgoingMessage>,
        progress: Map<String, Float>,
        zone: ZoneId,
    ): List<ChatItem> {
        // Collected before internal messages are filtered out, so an internal message that carries
        // a clientMessageId still hides the matching queue row.
        val confirmedIds = messages.mapNotNullTo(HashSet()) { it.clientMessageId }

        val serverItems = messages
            .filterNot { it.isInternal }
            .map { dto -> fromServer(dto) }
            .sortedBy { it.timeOf() }

        // A queue row survives only while no server message has its clientMessageId. Once one
        // does, the queue row drops out in the same build.
        val queueItems = queue
            .filter { it.clientMessageId !in confirmedIds }
            .sortedBy { it.createdAt }
            .map { fromQueue(it, progress) }

        // Merged by time; the stable sort keeps server items ahead of queue bubbles on equal times.
        val ordered = (serverItems + queueItems).sortedBy { it.timeOf() }

        // Insert a day header whenever the calendar day changes.
        val out = ArrayList<ChatItem>(ordered.size + 4)
        // Starting at null makes the first item always emit a header, and an empty input returns
        // an empty list.
        var lastDay: LocalDate? = null
        for (item in ordered) {
            // Example: with items at 23:50 and 00:10 local time, the days differ, so two Day
            // headers are emitted.
            val day = item.timeOf().atZone(zone).toLocalDate()
            if (day != lastDay) {
                out += ChatItem.Day(day)
                lastDay = day
            }
            out += item
        }
        return out
    }

    /** Delivery state of a server-confirmed bubble. */
    fun deliveryOf(message: SupportMessageDto): Delivery =
        if (message.readAt != null) Delivery.READ else Delivery.SENT

    private fun fromServer(dto: SupportMessageDto): ChatItem {
        // An unparsable createdAt falls back to the epoch, so that item sorts first and gets its
        // own 1970 day header.
        val time = parseInstant(dto.createdAt) ?: Instant.EPOCH
        if (dto.authorType == ActorType.SYSTEM) {
            return ChatItem.System(dto.id, dto.body, time)
        }
        val mine = dto.authorType == ActorType.CLIENT
        // Server attachments have no local URI, so the last field is null. Size and id come
        // straight from the DTO.
        val files = dto.attachments.map { ChatFile(it.fileName, it.mimeType, it.sizeBytes, it.id, null) }
        return ChatItem.Bubble(
            key = dto.id,
            mine = mine,
            authorName = dto.authorName,
            body = dto.body,
            files = files,
            time = time,
            delivery = if (mine) deliveryOf(dto) else null,
        )
    }

    /**
     * Sizes and ids stay null for files not yet uploaded, and the local URI is kept so the file
     * can still be shown.
     */
    private fun fromQueue(message: OutgoingMessage, progress: Map<String, Float>): ChatItem.Bubble {
        val files = message.attachments.map { a ->
            ChatFile(a.fileName, a.mimeType, a.uploaded?.sizeBytes, a.uploaded?.id, a.localUri)
        }
        // Progress is shown only while at least one file is not yet uploaded.
        val uploadFraction = progress[message.clientMessageId]
            ?.takeIf { message.attachments.any { a -> a.uploaded == null } }
        // Key is "local-" plus clientMessageId, so the bubble's key changes to dto.id once the
        // server copy replaces it.
        return ChatItem.Bubble(
            key = "local-${message.clientMessageId}",
            mine = true,
            authorName = "",
            body = message.body,
            files = files,
            time = Instant.ofEpochMilli(message.createdAt),
            delivery = when (message.state) {
                OutgoingState.QUEUED -> Delivery.QUEUED
                OutgoingState.SENDING -> Delivery.SENDING
                // A failed-but-retryable send still shows as queued; otherwise it shows
                // the failed state.
                OutgoingState.FAILED -> if (message.failure?.retryable == true) Delivery.QUEUED else Delivery.FAILED
            },
            progress = uploadFraction,
            failure = message.failure,
            failureMessage = message.failureMessage,
            clientMessageId = message.clientMessageId,
        )
    }

    /**
     * Day yields the epoch only to keep the when exhaustive. ordered never contains Day items.
     */
    private fun ChatItem.timeOf(): Instant = when (this) {
        is ChatItem.Bubble -> time
        is ChatItem.System -> time
        is ChatItem.Day -> Instant.EPOCH
    }
}
