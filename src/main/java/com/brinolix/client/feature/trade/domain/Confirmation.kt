package com.brinolix.client.feature.trade.domain

/**
 * Какое подтверждение нужно для конкретного тапа/дропа в данной ситуации. Решение принимает
 * [ConfirmPolicy.decide].
 */
enum class Confirmation {
    /** Сразу, без подтверждения. */
    NONE,

    /** Кнопка не выполняет действие, а переводит в Ticket. */
    OPEN_TICKET,

    /** One-tap ON: объём выше обычного и ещё не подтверждён — спросить. */
    ASK_ABOVE_DEFAULT,

    /**
     * Реальный счёт, объём не меньше обычного × [ConfirmPolicy.TAP_AGAIN_FACTOR]: действие
     * подтверждается повторным тапом в течение [ConfirmPolicy.TAP_AGAIN_WINDOW_MS].
     */
    TAP_AGAIN,

    /** chartTradeConfirmation ON: drag уровня на графике → чип confirm. */
    CONFIRM_CHIP,

    /** Drag алерта на графике → undo. */
    UNDO,

    /** Диалог: закрытие позиции/отмена ордера без quickClosing, Reverse. */
    DIALOG,

    /** Close All → BottomSheet. */
    CLOSE_ALL_SHEET,

    /** BottomSheet: закрытие с графика при chartTradeConfirmation ON, кнопки закрытия/отмены в строке. */
    OPEN_SHEET,
}
