package com.brinolix.client.core.model

/**
 * Лимиты живого чата поддержки.
 */
object LiveChat {
    /** Максимум файлов во вложениях чата. */
    const val MAX_ATTACHMENTS: Int = 5

    /** Максимум длины тела сообщения. */
    const val MAX_BODY_LENGTH: Int = 5_000

    /** Лимит сообщений в минуту. */
    const val MAX_MESSAGES_PER_MINUTE: Int = 30

    /** Время жизни признака «печатает» (мс). */
    const val TYPING_TTL_MS: Long = 6_000L

    /** Минимальный интервал между отправками «печатает» (мс). */
    const val TYPING_SEND_INTERVAL_MS: Long = 3_000L
}
