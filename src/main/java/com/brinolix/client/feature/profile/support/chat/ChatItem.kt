/*
 * Models the entries a chat list shows: day separators, message bubbles and system notices, each
 * carrying a key meant to tell entries apart.
 */
package com.brinolix.client.feature.profile.support.chat

import com.brinolix.client.feature.profile.data.OutgoingFailure
import java.time.Instant
import java.time.LocalDate

/**
 * Элементы чата: пузыри сообщений, разделители дней и системные сообщения.
 */
sealed interface ChatItem {
    /** Уникальный ключ элемента. */
    val key: String

    data class Day(val date: LocalDate) : ChatItem {
        /**
         * Derived from the date alone, so two Day items for the same date get the same key.
         */
        override val key: String get() = "day-$date"
    }

    /**
     * One message; progress and failure default to null, meaning no send indicator and no failure.
     */
    data class Bubble(
        override val key: String,
        val mine: Boolean,
        val authorName: String,
        val body: String,
        val files: List<ChatFile>,
        val time: Instant,
        val delivery: Delivery?,
        /** Прогресс отправки; `null` — без индикатора. */
        val progress: Float? = null,
        /** Причина неудачной отправки; `null`, если её нет. */
        val failure: OutgoingFailure? = null,
        val failureMessage: String? = null,
        val clientMessageId: String? = null
    ) : ChatItem

    /** Системное сообщение. */
    data class System(
        override val key: String,
        val text: String,
        val time: Instant
    ) : ChatItem
}
