/*
 * Holds the complete state of a new-order ticket: the loaded instrument detail and rules, the
 * trading account, the live quote, the user's input and its check result, the order preview, and
 * the submission status. Getters derive values from these fields, such as display digits, market
 * prices and the starting volume, plus a single blocker that gates sending; canSend then adds a
 * per-side check. After the rules, account or ownTradeSize change, withStartingVolume should be
 * reapplied so the volume field follows them.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.TradeMode
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.NewOrderCheck
import com.brinolix.client.feature.trade.domain.NewOrderInput
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.domain.OwnTradeSize
import com.brinolix.client.feature.trade.domain.RiskSizeUi
import com.brinolix.client.feature.trade.domain.Tick
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.ui.TradeMessage

/** טיקט מסחר חדש — מצב מלא */
data class NewOrderUiState(
    val symbol: String = "",
    val phase: TicketPhase = TicketPhase.LOADING,
    val loadError: TradeError? = null,
    val detail: InstrumentDetailDto? = null,
    val rules: InstrumentRules? = null,
    val account: TradingAccountDto? = null,
    val quote: QuoteDto? = null,
    /** שדות הקלט */
    val input: NewOrderInput = NewOrderInput(NewOrderType.MARKET, ""),
    val check: NewOrderCheck? = null,
    /** המשתמש ערך את הנפח בעצמו */
    val volumeEdited: Boolean = false,
    val ownTradeSize: OwnTradeSize = OwnTradeSize.Unknown,
    val preview: OrderPreviewDto? = null,
    val previewKey: PreviewKey? = null,
    val currentKey: PreviewKey? = null,
    val submitting: OrderSide? = null,
    val submitError: TradeError? = null,
    val result: TradeMessage? = null,
    val demoAccount: TradingAccountDto? = null,
    val ticks: List<Tick> = emptyList(),
    val riskSize: RiskSizeUi = RiskSizeUi(),
) {
    /** digits: מ-detail, אחר כך מה-quote; ברירת מחדל 5 */
    val digits: Int get() = detail?.digits ?: quote?.digits ?: DEFAULT_DIGITS

    /**
     * False when the account is missing or its canTrade is null, not only when it is false.
     */
    val canTrade: Boolean get() = account?.canTrade == true

    /**
     * Null while no quote has loaded.
     */
    val market: MarketPrices? get() = quote?.let { MarketPrices.of(it) }

    /** נפח התחלתי לפי כללי הנפח וגודל המסחר האישי */
    val startingVolume: String? get() = rules?.volume?.let { vol ->
        vol.format(TradeSize.initial(TradeSize.effectiveDefault(account, ownTradeSize), vol)) }

    /** ממלא את הנפח ההתחלתי כל עוד המשתמש לא ערך את הנפח ואין שליחה פעילה */
    fun withStartingVolume(): NewOrderUiState {
        // A user edit or an active submission freezes the volume text, so a reload never
        // overwrites what the user typed or the volume being sent.
        if (volumeEdited || submitting != null) return this
        val starting = startingVolume ?: return this
        // Returning the same instance when the text already matches avoids a needless state copy.
        if (starting == input.volumeText) return this
        return copy(input = input.copy(volumeText = starting))
    }

    /** ה-preview רק כשהמפתח שלו תואם למפתח הנוכחי */
    val currentPreview get() = preview?.takeIf { previewKey != null && previewKey == currentKey }

    /**
     * The first matching branch wins. A valid input on a closed market reports MARKET_CLOSED, and
     * pending order types skip the market-open check.
     */
    val blocker: NewOrderBlocker? get() = when {
        // A null account is reported as LOADING here, which lets the next branch read
        // account.canTrade without a null check.
        phase != TicketPhase.READY || account == null -> NewOrderBlocker.LOADING
        !account.canTrade -> NewOrderBlocker.ACCOUNT_BLOCKED
        detail?.tradeMode == TradeMode.CLOSE_ONLY -> NewOrderBlocker.CLOSE_ONLY
        quote == null -> NewOrderBlocker.NO_QUOTE
        !input.type.pending && !marketOpen -> NewOrderBlocker.MARKET_CLOSED
        // The input counts as invalid only when neither side passes the check; one valid side is
        // enough to clear this branch.
        check == null || OrderSide.entries.none { check.canSend(input.type, it) } -> NewOrderBlocker.INVALID_INPUT
        // A rejected preview blocks only while its key matches the current key, so a stale preview
        // is ignored.
        currentPreview?.canPlace == false -> NewOrderBlocker.PREVIEW_REJECTED
        else -> null
    }

    /** מ-quote, אחר כך מסטטוס השוק ב-detail; ברירת מחדל פתוח */
    val marketOpen: Boolean get() = quote?.marketOpen ?: detail?.marketStatus?.open ?: true

    /**
     * Because the blocker needs only one valid side, the side is checked again here. If buy passes
     * and sell fails, canSend(BUY) is true and canSend(SELL) is false.
     */
    fun canSend(side: OrderSide): Boolean = blocker == null && submitting == null && check?.canSend(input.type, side) == true

    /**
     * Fallback for digits when neither detail nor quote supplies a value.
     */
    private companion object { const val DEFAULT_DIGITS = 5 }
}
