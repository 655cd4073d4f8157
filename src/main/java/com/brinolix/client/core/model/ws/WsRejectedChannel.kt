/*
 * Serializable channel that the server refused in an ack, with the error code and reason.
 */
package com.brinolix.client.core.model.ws

import kotlinx.serialization.Serializable

@Serializable
data class WsRejectedChannel(
    val channel: String,
    val code: String,
    val message: String? = null,
)
