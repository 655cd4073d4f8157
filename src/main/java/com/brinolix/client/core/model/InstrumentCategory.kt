/*
 * Serializable enum that sorts instruments into eight categories, from FOREX through FUTURES.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class InstrumentCategory {
    FOREX,
    METALS,
    ENERGIES,
    INDICES,
    STOCKS,
    ETFS,
    CRYPTO,
    FUTURES,
}
