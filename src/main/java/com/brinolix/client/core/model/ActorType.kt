package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Types of actors who can perform actions.
 */
@Serializable
enum class ActorType {
    /** A client user */
    CLIENT,

    /** A staff user */
    STAFF,

    /** The system itself */
    SYSTEM
}
