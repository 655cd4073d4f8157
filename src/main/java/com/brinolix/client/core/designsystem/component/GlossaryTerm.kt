/*
 * Pairs each glossary term with two Android string resource IDs, one for its title and one for its
 * body text. The ints are resource IDs rather than text, so callers must resolve them through
 * resources before display.
 */
package com.brinolix.client.core.designsystem.component

import com.brinolix.client.core.designsystem.R

/**
 * Declaration order sets each constant's ordinal and the order returned by entries, independent of
 * any GlossarySets list order.
 */
enum class GlossaryTerm(val title: Int, val body: Int) {
    MARGIN(R.string.glossary_margin_title, R.string.glossary_margin_body),
    FREE_MARGIN(R.string.glossary_free_margin_title, R.string.glossary_free_margin_body),
    MARGIN_LEVEL(R.string.glossary_margin_level_title, R.string.glossary_margin_level_body),
    LEVERAGE(R.string.glossary_leverage_title, R.string.glossary_leverage_body),
    PIP(R.string.glossary_pip_title, R.string.glossary_pip_body),
    SPREAD(R.string.glossary_spread_title, R.string.glossary_spread_body),
    LOT(R.string.glossary_lot_title, R.string.glossary_lot_body),
    SWAP(R.string.glossary_swap_title, R.string.glossary_swap_body),
    STOP_OUT(R.string.glossary_stop_out_title, R.string.glossary_stop_out_body),
    STOP_LOSS(R.string.glossary_stop_loss_title, R.string.glossary_stop_loss_body),
    TAKE_PROFIT(R.string.glossary_take_profit_title, R.string.glossary_take_profit_body),
}
