/*
 * Enumerates the four states a client account can hold.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * State of a client account.
 *
 * kotlinx.serialization matches enum constants by name.
 */
@Serializable
enum class ClientStatus {
    /**
     * Renaming any constant changes the name it is serialized under.
     */
    ACTIVE,
    BLOCKED,
    PENDING_CLOSURE,
    CLOSED,
}
