package com.brinolix.client.core.chart

/** Режим ценовой шкалы. */
enum class PriceScaleMode {
    /** Автомасштаб. */
    AUTO,

    /** Свободный диапазон. */
    FREE,
}
