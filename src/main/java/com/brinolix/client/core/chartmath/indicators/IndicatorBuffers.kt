/*
 * Holds per-plot and auxiliary double arrays for an indicator, grown together to one capacity with
 * NaN padding. Bar indices map to buffer positions through indexShift. Callers run ensureCapacity
 * before writing through plot or aux.
 */
package com.brinolix.client.core.chartmath.indicators

/**
 * Буферы плотов и вспомогательных рядов индикатора, в индексах баров со сдвигом [indexShift].
 */
class IndicatorBuffers(plotCount: Int, auxCount: Int) {
    private val plots = Array(plotCount) { DoubleArray(0) }
    private val auxes = Array(auxCount) { DoubleArray(0) }

    /** Сдвиг индекса буфера относительно индекса бара. */
    var indexShift: Int = 0
        internal set

    val plotCount: Int get() = plots.size
    val auxCount: Int get() = auxes.size

    fun plot(index: Int): DoubleArray = plots[index]

    fun aux(index: Int): DoubleArray = auxes[index]

    /** Растит буферы до [size] (не меньше чем в полтора раза и не меньше 64); новые ячейки — NaN. */
    fun ensureCapacity(size: Int) {
        // All arrays share one size, so checking the first plot and the first aux is enough.
        if (!plots.isEmpty() && plots[0].size >= size && (auxes.isEmpty() || auxes[0].size >= size)) return
        val current = when {
            plots.isNotEmpty() -> plots[0].size
            auxes.isNotEmpty() -> auxes[0].size
            else -> 0
        }
        if (current >= size) return
        // Growth example: current 100 and size 101 give 150; from empty, size 10 gives 64.
        val capacity = maxOf(size, maxOf(current + current / 2, 64))
        for (i in plots.indices) plots[i] = grow(plots[i], capacity)
        for (i in auxes.indices) auxes[i] = grow(auxes[i], capacity)
    }

    /** Значение плота на индексе бара; вне буфера — NaN. */
    fun valueAt(plotIndex: Int, barIndex: Int): Double {
        val buffer = plots[plotIndex]
        // With indexShift 5, bar 7 reads position 2.
        val position = barIndex - indexShift
        return if (position in buffer.indices) buffer[position] else Double.NaN
    }

    private fun grow(array: DoubleArray, capacity: Int): DoubleArray {
        val grown = array.copyOf(capacity)
        // copyOf pads with zeros, so the new tail is refilled with NaN.
        grown.fill(Double.NaN, array.size, capacity)
        return grown
    }
}
