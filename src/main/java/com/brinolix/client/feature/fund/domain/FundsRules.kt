/*
 * Maps each payment method category to the payout account type of the same kind. The when is used
 * as a value over an enum, so it must stay exhaustive, and a new category will not compile until
 * it is mapped here.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.PaymentMethodCategory
import com.brinolix.client.core.model.PayoutAccountType

/** The payout account type matching this payment method category, or null when there is none. */
fun PaymentMethodCategory.payoutAccountType(): PayoutAccountType? = when (this) {
    PaymentMethodCategory.CARD -> PayoutAccountType.CARD
    PaymentMethodCategory.BANK_TRANSFER -> PayoutAccountType.BANK_ACCOUNT
    PaymentMethodCategory.E_WALLET -> PayoutAccountType.E_WALLET
    PaymentMethodCategory.CRYPTO -> PayoutAccountType.CRYPTO_WALLET
    // These categories have no payout account type.
    PaymentMethodCategory.LOCAL_AGENT,
    PaymentMethodCategory.QR_PAYMENT -> null
}
