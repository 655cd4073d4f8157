/*
 * Serializable device platform values, encoded by constant name through kotlinx serialization.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class DevicePlatform { ANDROID, IOS, WEB }
