package com.brinolix.client.core.chart

/**
 * Состояние подгрузки истории. [loadingOlder] — идёт запрос старой порции; [reachedStart] —
 * история по инструменту исчерпана; [reachedLimit] — достигнут максимум баров.
 */
data class HistoryState(
    val loadingOlder: Boolean,
    val reachedStart: Boolean,
    val reachedLimit: Boolean = false,
)
