/*
 * Models the messages the client serializes onto the websocket: kotlinx.serialization writes each
 * subclass's SerialName into the op field next to that subclass's own properties.
 */
package com.brinolix.client.core.model.ws

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

// Frames sent by the client, told apart by the `op` discriminator. Each frame
// may carry an optional correlation `id`.
@Serializable
@JsonClassDiscriminator("op")
sealed interface WsClientFrame {
    val id: String?

    @Serializable
    @SerialName("auth")
    data class Auth(val token: String, override val id: String? = null) : WsClientFrame

    /**
     * Subscribe and Unsubscribe have the same shape, so only the op value tells them apart.
     */
    @Serializable
    @SerialName("subscribe")
    data class Subscribe(val channels: List<String>, override val id: String? = null) : WsClientFrame

    @Serializable
    @SerialName("unsubscribe")
    data class Unsubscribe(val channels: List<String>, override val id: String? = null) : WsClientFrame

    /**
     * accountId has no default, so callers must pass it explicitly, even when it is null.
     */
    @Serializable
    @SerialName("pricing")
    data class Pricing(
        val accountId: String?,
        override val id: String? = null,
    ) : WsClientFrame

    @Serializable
    @SerialName("ping")
    data class Ping(
        val ts: Long? = null,
        override val id: String? = null,
    ) : WsClientFrame
}
