/*
 * Serializable choice among four chart styles: candles, bars, line or area.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable enum class ChartType { CANDLES, BARS, LINE, AREA }
