/*
 * Serializable chart timeframes, with ordinals rising in declared order from M1 to MN1.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class Timeframe { M1, M5, M15, M30, H1, H4, D1, W1, MN1 }
