/*
 * Lists the history screen's period presets. MENU sets which presets the period menu offers and in
 * what order, which differs from the order declared here.
 */
package com.brinolix.client.feature.trade.domain

/** The header period quick-ranges. */
enum class HistoryPreset {
    TODAY,
    CURRENT_WEEK,
    CURRENT_MONTH,
    LAST_WEEK,
    LAST_MONTH,
    LAST_3_MONTHS,
    CUSTOM,

    ;

    companion object {
        /** The period menu: quick ranges plus the custom period last. */
        val MENU: List<HistoryPreset> = listOf(
            TODAY,
            LAST_WEEK,
            LAST_MONTH,
            LAST_3_MONTHS,
            CUSTOM,
        )
    }
}
