/*
 * Serializable dated balance snapshot, with balance, net profit and deposit kept as unparsed
 * strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BalancePointDto(
    val date: String,
    val balance: String,
    val netProfit: String,
    val deposit: String,
)
