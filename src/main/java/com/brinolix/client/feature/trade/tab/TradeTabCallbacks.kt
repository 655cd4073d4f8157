package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.order.TradeEvent

/**
 * Callbacks Trade-экрана, собранные в один aggregate.
 */
class TradeTabCallbacks(
    val onOpenInstrument: (String) -> Unit,
    val onOpenAlerts: () -> Unit,
    val onOpenDiscover: () -> Unit,
    val onOpenFund: () -> Unit,
    /** Открыть экран настроек Trading-аккаунта. */
    val onOpenTradingSettings: () -> Unit,
    /** Переход к входу в аккаунт. */
    val onSignIn: () -> Unit,
    /** Обработчик следующего шага [NextStep]. */
    val onNextStep: (NextStep) -> Unit,
    /** Открыть добавление символа. */
    val onOpenAddSymbol: () -> Unit = {},
    /** Открыть редактирование списка символов. */
    val onOpenEditSymbols: () -> Unit = {},
    /** Callbacks меню шапки. */
    val menu: ProMenuCallbacks = ProMenuCallbacks(),
    val onOpenChart: (String) -> Unit = onOpenInstrument,
    val onOpenNewOrder: ((TradeEvent.OpenNewOrder) -> Unit)? = null,
    /** Дневник сделок. */
    val onOpenJournal: () -> Unit = {},
    /** Performance dashboard. */
    val onOpenPerformance: () -> Unit = {},
    /** Полный список котировок. */
    val onOpenQuotes: () -> Unit = {},
)
