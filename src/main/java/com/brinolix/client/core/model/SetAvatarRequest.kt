/*
 * Serializable request body whose only field is the fileId string for an avatar.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable data class SetAvatarRequest(val fileId: String)
