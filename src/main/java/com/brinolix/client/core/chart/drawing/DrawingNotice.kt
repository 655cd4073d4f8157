/*
 * Records one rejected drawing action, its kind and its time.
 */
package com.brinolix.client.core.chart.drawing

/**
 * A transient overlay notice: what kind of rejection happened ([kind]) and when ([at]).
 */
internal class DrawingNotice(
    val kind: Kind,
    val at: Long,
) {
    enum class Kind { LIMIT }
}
