/*
 * Lists the states of an outgoing message; OutgoingMessage starts as QUEUED by default.
 */
package com.brinolix.client.feature.profile.data

import kotlinx.serialization.Serializable

@Serializable
enum class OutgoingState { QUEUED, SENDING, FAILED }
