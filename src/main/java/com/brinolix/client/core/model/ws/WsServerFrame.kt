/*
 * Models the frames a server sends over a WebSocket as one sealed type, decoded with
 * kotlinx.serialization. The JSON "type" field picks the subclass. Because the interface is
 * sealed, a when over its subclasses can be exhaustive.
 */
package com.brinolix.client.core.model.ws

import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.QuoteDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement

/**
 * The value under the "type" key must equal a subclass's SerialName, such as "auth_ok", for that
 * class to be chosen.
 */
@Serializable
@JsonClassDiscriminator("type")
sealed interface WsServerFrame {

    /**
     * Every field lacks a default, so a welcome frame missing any of them fails to decode.
     */
    @Serializable
    @SerialName("welcome")
    data class Welcome(
        val connectionId: String,
        val serverTime: Long,
        val heartbeatMs: Long,
        val authTimeoutMs: Long,
    ) : WsServerFrame

    @Serializable
    @SerialName("auth_ok")
    data class AuthOk(
        val id: String? = null,
        val actorType: ActorType,
        val subjectId: String,
        val expiresAt: String,
    ) : WsServerFrame

    @Serializable
    @SerialName("ack")
    data class Ack(
        val id: String? = null,
        val op: String,
        val channels: List<String>,
        val rejected: List<WsRejectedChannel>,
    ) : WsServerFrame

    /**
     * Only serverTime is required; a pong without id or ts still decodes, with those fields set to
     * null.
     */
    @Serializable
    @SerialName("pong")
    data class Pong(
        val id: String? = null,
        val ts: Long? = null,
        val serverTime: Long,
    ) : WsServerFrame

    /**
     * channel defaults to null when the frame omits it.
     */
    @Serializable
    @SerialName("error")
    data class Error(
        val id: String? = null,
        val code: String,
        val message: String,
        val channel: String? = null,
    ) : WsServerFrame

    /** `quotes` — an array of quotes on one envelope (NOT a single-quote object). */
    @Serializable
    @SerialName("quotes")
    data class Quotes(
        val data: List<QuoteDto>,
    ) : WsServerFrame

    /** `event` — an envelope carrying a raw JSON [data] payload. */
    @Serializable
    @SerialName("event")
    data class Event(
        val channel: String,
        val event: String,
        val data: JsonElement,
        val ts: Long,
    ) : WsServerFrame
}
