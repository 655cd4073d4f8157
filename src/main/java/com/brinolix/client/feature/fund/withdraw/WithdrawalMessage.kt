/*
 * One-off outcomes of a cancel request, each shown once, then cleared by messageShown.
 */
package com.brinolix.client.feature.fund.withdraw

import com.brinolix.client.feature.fund.data.FundsError

sealed interface WithdrawalMessage {
    data object Cancelled : WithdrawalMessage
    data class Failed(val error: FundsError) : WithdrawalMessage
}
