/*
 * Holds one pane's mapping between pixel y and price, either linear or logarithmic and either
 * upright or inverted. set stores the geometry and the price range and precomputes the log bounds
 * once. y, price and pricePerPixel then read that state, so set must run before them.
 */
package com.brinolix.client.core.chartmath.scale

import kotlin.math.exp
import kotlin.math.ln

/**
 * **Кэш ценового мэппинга пана**: один источник правды «y↔цена» на пане; логарифмы границ
 * для лог-шкалы считаются один раз в [set], а не при каждом пересчёте.
 */
class PriceMapping {

    /** Верх/низ геометрии шкалы в пикселях. */
    var top = 0f
        private set
    var bottom = 1f
        private set

    var low = 0.0      // нижняя цена шкалы (на лог-шкале — > 0)
            private set
    var high = 1.0
            private set
    /** Лог-мэппинг y↔цена: доля считается в ln-пространстве. */
    var log = false
            private set

    /** Инверсная ось: цены возрастают ВНИЗ, y = top + frac·h. */
    var inverted = false
            private set
    private var lnLow = 0.0
    private var lnHigh = 1.0

    /** Лог-мэппинг включается, только если [log], `low > 0` и `high > low`; при `high ≤ low`
     *  верхняя цена = `low + 1`. */
    fun set(top: Float, bottom: Float, low: Double, high: Double, log: Boolean = false, inverted: Boolean = false) {
        this.top = top
        this.bottom = bottom
        // Log mode needs a positive low and a real range. Otherwise the mapping is linear and
        // lnLow and lnHigh are not read.
        val logOk = log && low > 0.0 && high > low
        this.low = low
        // When high is at or below low the range becomes one price unit wide, so low 50 gives
        // 50..51.
        this.high = if (high > low) high else low + 1.0
        this.log = logOk
        this.inverted = inverted
        if (logOk) {
            lnLow = ln(low)
            lnHigh = ln(this.high)
        }
    }

    fun fraction(price: Double): Double =
        if (log) {
            if (price <= 0.0) Double.NEGATIVE_INFINITY
            else (ln(price) - lnLow) / (lnHigh - lnLow)
        } else (price - low) / (high - low)

    fun y(price: Double): Float {
        val f = fraction(price)
        val h = bottom - top
        // Example: top 0, bottom 100 and range 10..20 map price 15 to fraction 0.5 and y 50. Price
        // 12 maps to y 80 upright and to y 20 inverted.
        return (if (inverted) top + h * f else bottom - h * f).toFloat()
    }

    fun price(y: Float): Double {
        val h = bottom - top
        if (h <= 0f) return low
        val f = (if (inverted) y - top else bottom - y).toDouble() / h
        return if (log) exp(lnLow + (lnHigh - lnLow) * f) else low + (high - low) * f
    }

    /** Масштаб «цена/пиксель» у [price] на вертикали; 0 при вырожденной (h<=0). */
    fun pricePerPixel(price: Double): Double {
        val h = (bottom - top).toDouble()
        if (h <= 0.0) return 0.0
        // In log mode this is the derivative of price with respect to y, so it grows with price.
        return if (log) price * (lnHigh - lnLow) / h else (high - low) / h
    }
}
