/*
 * Serializable count of support messages the client has not read yet.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SupportUnreadDto(val count: Int)
