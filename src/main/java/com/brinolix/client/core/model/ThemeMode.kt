/*
 * Serializable theme modes: with no SerialName, each one is encoded by its constant name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class ThemeMode { DARK, LIGHT, SYSTEM }
