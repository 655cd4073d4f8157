/*
 * Accumulates on-balance volume from 0: a rising close adds the bar's volume, a falling close
 * subtracts it, and a flat close carries the total over.
 */
package com.brinolix.client.core.chartmath.indicators

import com.brinolix.client.core.chartmath.series.Bars

class ObvCalculator : IndicatorKernel(auxCount = 0) {
    override fun computeFrom(
        bars: Bars,
        from: Int,
        out: IndicatorBuffers,
    ) {
        val obv = out.plot(0)
        // Each value builds on obv[i - 1], which for i == from must survive from an earlier call.
        for (i in from until bars.size) {
            obv[i] =
                if (i == 0) {
                    0.0
                } else {
                    val change = bars.close(i) - bars.close(i - 1)
                    when {
                        change > 0 -> obv[i - 1] + bars.volume(i)
                        change < 0 -> obv[i - 1] - bars.volume(i)
                        else -> obv[i - 1]
                    }
                }
        }
    }
}
