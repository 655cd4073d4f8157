/*
 * Serializable enum with exactly two values, IN and OUT.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class MoneyDirection { IN, OUT }
