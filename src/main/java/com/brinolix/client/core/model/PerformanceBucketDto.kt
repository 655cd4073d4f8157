/*
 * Carries a bucket's trade, win and loss counts, with net profit as a string.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceBucketDto(
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val netProfit: String
)
