/*
 * Serializable enum that separates instruments into two calculation modes, FOREX and CFD.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class InstrumentCalcMode {
    FOREX,
    CFD,
}
