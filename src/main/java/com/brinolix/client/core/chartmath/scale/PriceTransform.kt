package com.brinolix.client.core.chartmath.scale

/**
 * **Режим ценовой шкалы.** LOG меняет геометрию ([PriceMapping]) и тики ([PriceTicks]);
 * PERCENT/INDEXED_100 меняют только подписи.
 */
@Suppress("MagicNumber")
enum class PriceTransform {
    /** Линейное ценовое пространство (дефолт). */
    LINEAR,
    /** Логарифмическое: равные отрезки ценовой шкалы = равный % изменения. */
    LOG,
    /** Ось в % изменения от базовой цены. */
    PERCENT,
    /** Ось = цена / базовая цена × 100. */
    INDEXED_100,
}
