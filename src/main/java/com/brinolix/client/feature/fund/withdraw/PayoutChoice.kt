/*
 * Sealed, so a when over a payout choice must cover both a saved account id and new details.
 */
package com.brinolix.client.feature.fund.withdraw

/** What the user picked as the payout destination. */
sealed interface PayoutChoice {
    data class Saved(val payoutAccountId: String) : PayoutChoice
    data object NewDetails : PayoutChoice
}
