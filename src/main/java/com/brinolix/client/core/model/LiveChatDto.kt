package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Живой чат поддержки (kotlinx.serialization DTO).
 */
@Serializable
data class LiveChatDto(
    /** Чат с сообщениями; может быть null. */
    val chat: SupportTicketDetailDto?,
)
