/*
 * Serializable choice between a real account and a demo one.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class AccountType { REAL, DEMO }
