/*
 * Supplies Fibonacci level sets for retracement and extension drawings and turns a level plus
 * anchor prices into a price. levelsOf uses a drawing's own levels when present and otherwise the
 * defaults for its type. toggled edits a level list picked from choices and returns null when the
 * result matches the defaults, so levelsOf falls back to them.
 */
package com.brinolix.client.core.chartmath.drawing

object FibLevels {

    const val MAX_LEVELS = 16

    val RETRACEMENT_DEFAULT = listOf(0.0, 0.236, 0.382, 0.5, 0.618, 0.786, 1.0)
    val RETRACEMENT_OPTIONAL = listOf(1.618, 2.618)
    val EXTENSION_DEFAULT = listOf(0.0, 0.618, 1.0, 1.272, 1.618, 2.0, 2.618)
    val EXTENSION_OPTIONAL = listOf(0.382, 0.5, 0.786, 3.618, 4.236)

    fun levelsOf(drawing: Drawing): List<Double> = drawing.levels ?: defaults(drawing.type)

    fun defaults(type: DrawingType): List<Double> = when (type) {
        DrawingType.FIB_RETRACEMENT -> RETRACEMENT_DEFAULT
        DrawingType.FIB_EXTENSION -> EXTENSION_DEFAULT
        else -> emptyList()
    }

    fun choices(type: DrawingType): List<Double> = when (type) {
        DrawingType.FIB_RETRACEMENT -> (RETRACEMENT_DEFAULT + RETRACEMENT_OPTIONAL).sorted()
        DrawingType.FIB_EXTENSION -> (EXTENSION_DEFAULT + EXTENSION_OPTIONAL).sorted()
        else -> emptyList()
    }

    /**
     * Adds or removes [level]. An empty result keeps [current]; a result equal to
     * the defaults is returned as null.
     */
    fun toggled(type: DrawingType, current: List<Double>?, level: Double): List<Double>? {
        val base = current ?: defaults(type)
        val isOn = base.any { it == level }
        val next = if (isOn) base.filterNot { it == level } else (base + level).sorted()
        // Removing the last remaining level is refused by returning the input unchanged.
        if (next.isEmpty()) return current
        if (next == defaults(type)) return null
        // The list is sorted, so the cap drops the highest levels first.
        return next.take(MAX_LEVELS)
    }

    /**
     * Example: start 100, end 200, level 0.618 gives 200 - 100 * 0.618 = 138.2; level 0 maps to
     * end and level 1 to start.
     */
    fun retracementPrice(start: Double, end: Double, level: Double): Double = end - (end - start) * level

    fun extensionPrice(a: Double, b: Double, c: Double, level: Double): Double = c + (b - a) * level
}
