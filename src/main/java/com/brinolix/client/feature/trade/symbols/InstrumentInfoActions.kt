package com.brinolix.client.feature.trade.symbols

/**
 * Колбэки экрана сведений об инструменте; null — действие недоступно.
 */
class InstrumentInfoActions(
    val onChart: ((String) -> Unit)? = null,
    val onNewOrder: ((String) -> Unit)? = null,
    val onOpenPosition: ((String) -> Unit)? = null,
    val onOpenOrder: ((String) -> Unit)? = null,
    val onNewAlert: (String) -> Unit = {},
    val onAllAlerts: (() -> Unit)? = null,
    val onSignIn: () -> Unit = {},
)
