package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.feature.trade.ui.TradeMessage
import java.math.BigDecimal

/** Результат попытки изменения. */
internal sealed interface ChangeOutcome {
    /** Изменение принято: сообщение и применённая цена, если она есть. */
    data class Applied(val message: TradeMessage, val appliedPrice: BigDecimal?) : ChangeOutcome

    /** Изменение отклонено с текстом причины. */
    data class Refused(val text: String) : ChangeOutcome
}
