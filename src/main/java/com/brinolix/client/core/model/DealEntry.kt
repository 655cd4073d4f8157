/*
 * Serializable two-valued enum marking a deal as IN or OUT.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class DealEntry { IN, OUT }
