/*
 * Serializable three-way direction value, encoded by its constant name since none has @SerialName.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class MoverDirection {
    BOTH,
    UP,
    DOWN
}
