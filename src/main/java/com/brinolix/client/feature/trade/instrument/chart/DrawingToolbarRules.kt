package com.brinolix.client.feature.trade.instrument.chart

/**
 * The drawing toolbar's effective expanded/collapsed state: a stored override wins; otherwise
 * landscape defaults to collapsed and portrait defaults to expanded.
 */
object DrawingToolbarRules {

    /** `true` = expanded panel, `false` = collapsed. */
    fun expanded(stored: Boolean?, landscape: Boolean): Boolean = stored ?: !landscape
}
