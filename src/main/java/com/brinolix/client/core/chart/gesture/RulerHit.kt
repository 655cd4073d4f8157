package com.brinolix.client.core.chart.gesture

import kotlin.math.abs

/** Pure hit-testing for the ruler's handle point. */
object RulerHit {
    /** True when ([x], [y]) is within [reach] on BOTH axes of the handle at ([pointX], [pointY]). */
    fun nearPoint(x: Float, y: Float, pointX: Float, pointY: Float, reach: Float): Boolean =
        abs(x - pointX) <= reach && abs(y - pointY) <= reach
}
