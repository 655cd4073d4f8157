/*
 * Groups glossary terms into fixed, ordered lists for the order ticket, account and performance
 * contexts. A term may sit in several lists, and each list keeps the order written here.
 */
package com.brinolix.client.core.designsystem.component

object GlossarySets {
    val ORDER_TICKET = listOf(
        GlossaryTerm.LOT, GlossaryTerm.PIP, GlossaryTerm.SPREAD,
        GlossaryTerm.STOP_LOSS, GlossaryTerm.TAKE_PROFIT,
        GlossaryTerm.MARGIN, GlossaryTerm.FREE_MARGIN,
        GlossaryTerm.LEVERAGE, GlossaryTerm.SWAP,
    )
    /**
     * MARGIN_LEVEL appears only in this list.
     */
    val ACCOUNT = listOf(
        GlossaryTerm.MARGIN, GlossaryTerm.FREE_MARGIN, GlossaryTerm.MARGIN_LEVEL,
        GlossaryTerm.LEVERAGE, GlossaryTerm.STOP_OUT,
    )
    val PERFORMANCE = listOf(
        GlossaryTerm.LOT, GlossaryTerm.PIP, GlossaryTerm.SPREAD, GlossaryTerm.SWAP,
        GlossaryTerm.STOP_LOSS, GlossaryTerm.TAKE_PROFIT, GlossaryTerm.STOP_OUT,
    )
}
