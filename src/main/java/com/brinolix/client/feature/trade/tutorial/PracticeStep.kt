/*
 * Enumerates the walkthrough's stages from INTRO to DONE, with declaration order fixing each
 * stage's ordinal.
 */
package com.brinolix.client.feature.trade.tutorial

/**
 * Steps of the "First paper trade" walkthrough, in order.
 */
enum class PracticeStep {
    INTRO,
    SELL_BUY,
    SET_LOT,
    OPEN_TICKET,
    SET_SL_TP,
    PLACE,
    WATCH_PNL,
    CLOSE,
    DONE,
}
