/*
 * Serializable ticket channels: with no SerialName, each is encoded by its constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class TicketChannel { APP, WEB, EMAIL, CHAT }
