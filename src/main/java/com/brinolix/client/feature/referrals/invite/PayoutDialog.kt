/*
 * Models the payout dialog's two states: Confirm carries the amount and currency to show, and Done
 * carries the finished payout record.
 */
package com.brinolix.client.feature.referrals.invite

import com.brinolix.client.core.model.ReferralPayoutDto
import java.math.BigDecimal

/**
 * The two states the Payout dialog moves between: confirming an amount, and the finished payout.
 */
sealed interface PayoutDialog {
    data class Confirm(val amount: BigDecimal, val currency: String) : PayoutDialog
    data class Done(val payout: ReferralPayoutDto) : PayoutDialog
}
