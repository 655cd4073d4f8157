/*
 * Serializable language list: each constant gives its code both as SerialName and as wire.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SupportedLanguage(val wire: String) {
    @SerialName("en") EN("en"),
    @SerialName("ur") UR("ur")
}
