/*
 * Serializable status change entry: status, time text, optional note, actor type.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class StatusEventDto(
    val status: String,
    val at: String,
    val note: String?,
    val actorType: ActorType
)
