/*
 * Serializable set of five chat topics, with OTHER covering anything else.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable enum class ChatTopic { ACCOUNT, DEPOSIT, WITHDRAWAL, TRADING, OTHER }
