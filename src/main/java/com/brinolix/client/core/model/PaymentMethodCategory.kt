/*
 * Enumerates payment method categories; kotlinx.serialization encodes each constant by its name.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PaymentMethodCategory {
    CARD,
    BANK_TRANSFER,
    E_WALLET,
    CRYPTO,
    LOCAL_AGENT,
    QR_PAYMENT
}
