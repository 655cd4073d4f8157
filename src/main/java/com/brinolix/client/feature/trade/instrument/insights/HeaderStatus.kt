package com.brinolix.client.feature.trade.instrument.insights

/**
 * Статус рынка в шапке страницы (строка рядом с тикером).
 */
sealed interface HeaderStatus {
    /** Рынок открыт. */
    data object Open : HeaderStatus

    /** Режим «только закрытие». */
    data object CloseOnly : HeaderStatus

    /**
     * Рынок закрыт. [nextOpenAtMs] — `unix ms` открытия следующей сессии
     * (`null` — неизвестно).
     */
    data class Closed(val nextOpenAtMs: Long?) : HeaderStatus
}
