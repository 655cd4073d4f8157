/*
 * Serializable day, week or month period, written as the constant's name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class MarketPeriod { DAY, WEEK, MONTH }
