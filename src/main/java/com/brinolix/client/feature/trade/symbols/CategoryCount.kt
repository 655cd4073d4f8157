package com.brinolix.client.feature.trade.symbols

import com.brinolix.client.core.model.InstrumentCategory

/** Категория инструментов: сколько добавлено и сколько всего. */
data class CategoryCount(
    val category: InstrumentCategory,
    val added: Int,
    val total: Int,
)
