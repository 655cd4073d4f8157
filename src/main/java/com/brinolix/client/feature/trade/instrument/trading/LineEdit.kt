package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.overlay.ConfirmChipModel

/**
 * Состояние правки линии: текущая цена, цена-призрак, чип подтверждения и признак отправки.
 */
data class LineEdit(
    val price: Double,
    val ghostPrice: Double?,
    val confirm: ConfirmChipModel? = null,
    val busy: Boolean = false,
)
