package com.brinolix.client.feature.fund.deposit

import com.brinolix.client.feature.fund.data.FundsError

/** A one-shot message about a deposit request. */
sealed interface DepositMessage {
    /** The request is in. */
    data object Confirmed : DepositMessage

    /** The request did not go through. */
    data class Failed(val error: FundsError) : DepositMessage

    /** The request was cancelled. */
    data object Cancelled : DepositMessage
}
