/*
 * Outcomes reported from a payout action: deletion, or failure carrying its FundsError.
 */
package com.brinolix.client.feature.fund.payout

import com.brinolix.client.feature.fund.data.FundsError

sealed interface PayoutMessage {
    data object Deleted : PayoutMessage
    data class Failed(val error: FundsError) : PayoutMessage
}
