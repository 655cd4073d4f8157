/*
 * Serializable deposit bonus offer, with the amounts kept as decimal strings in USD.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * A deposit of at least [minDepositUsd] earns [percent] of it as bonus, up to the [remainingUsd]
 * still open to the client; [terms] is the offer's conditions as shown beside the claim.
 */
@Serializable
data class BonusOfferDto(
    val available: Boolean,
    val percent: String,
    val minDepositUsd: String,
    val remainingUsd: String,
    val terms: String = "",
)
