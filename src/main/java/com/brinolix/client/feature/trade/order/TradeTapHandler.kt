/*
 * Turns a buy or sell tap on a symbol into either an immediately placed market order or an outcome
 * the caller acts on: sign-in, account needed, a confirmation prompt, an order ticket or a
 * failure. `onTap` first claims the symbol in a shared gate. `decide` then reads the session,
 * account, settings, quote and instrument to settle a volume and build a fixed order. `execute`
 * sends that order and records whether its result is in doubt. The gate and the in-doubt store
 * live in this singleton, so their state carries over from one tap to the next, and `gate.exit`
 * always runs after both steps.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.OrderPreviewRequest
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PlaceOrderRequest
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.TradeMode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.data.blocksAccount
import com.brinolix.client.feature.trade.domain.ConfirmContext
import com.brinolix.client.feature.trade.domain.ConfirmPolicy
import com.brinolix.client.feature.trade.domain.Confirmation
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.RiskTools
import com.brinolix.client.feature.trade.domain.TradeAction
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.domain.toPriceString
import com.brinolix.client.feature.trade.ui.TradeMessage
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Handles a trade tap: either sends a one-tap market order or falls back to an order ticket.
 *
 * A singleton, so every caller shares the same per-symbol gate and in-doubt orders.
 */
@Singleton class TradeTapHandler @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val accounts: TradeAccountRepository,
    private val settings: TradingSettingsRepository,
    private val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
    private val trading: TradingRepository,
) {
    /**
     * The per-symbol gate uses the one-second cooldown and the monotonic clock below.
     */
    private val gate = TapGate(COOLDOWN_MS, ::monotonicMs)
    /**
     * In-doubt orders expire after the TTL, measured on the same monotonic clock as the gate.
     */
    private val unconfirmed = UnconfirmedOrders(UNCONFIRMED_TTL_MS, ::monotonicMs)

    /**
     * Publishes the gate's busy symbols; `decide` adds a symbol through `markSending` before the
     * instrument call.
     */
    val busySymbols: StateFlow<Set<String>> = gate.sending

    /**
     * Callers re-tap with `aboveDefaultConfirmed` or `marginRiskConfirmed` set to true after the
     * matching prompt outcome, which skips that check.
     */
    suspend fun onTap(
        symbol: String,
        side: OrderSide,
        source: TradeSource,
        volumeOverride: BigDecimal? = null,
        aboveDefaultConfirmed: Boolean = false,
        marginRiskConfirmed: Boolean = false,
    ): TradeTapOutcome {
        // A tap on a symbol that is busy or cooling down is ignored.
        if (!gate.tryEnter(symbol)) return TradeTapOutcome.Ignored

        // `orderSent` tells `TapGate` whether the cooldown starts now: it is set as soon as an
        // order is about to be sent, so a send that throws still starts the cooldown.
        var orderSent = false
        // The finally block runs on every path: early `Done` returns, a normal send, and
        // exceptions thrown by `decide` or `execute`.
        return try {
            when (val decision = decide(symbol, side, source, volumeOverride,
                aboveDefaultConfirmed, marginRiskConfirmed)) {
                is Decision.Done -> decision.outcome
                is Decision.OneTap -> {
                    // The flag is set before `execute`, so if `placeOrder` throws, the finally
                    // block still reports that a send was attempted.
                    orderSent = true
                    execute(decision)
                }
            }
        } finally {
            // Every `Done` outcome, prompts included, passes false here, so a tap that sent
            // nothing never triggers the cooldown.
            gate.exit(symbol, orderSent)
        }
    }

    private suspend fun decide(
        symbol: String,
        side: OrderSide,
        source: TradeSource,
        volumeOverride: BigDecimal?,
        aboveDefaultConfirmed: Boolean,
        marginRiskConfirmed: Boolean,
    ): Decision {
        // `first()` waits for the session flow's first value and ignores any later ones.
        if (!sessionRepository.isSignedIn().first()) {
            return Decision.Done(TradeTapOutcome.SignInRequired)
        }
        // This reads a snapshot of the live account; a null entry or a null account gives
        // `AccountRequired`.
        val account = accounts.live.value?.account ?: return Decision.Done(TradeTapOutcome.AccountRequired)
        val prefs = settings.current()
        val quote = quotes.quotes.value[symbol]
        // A missing quote counts as an open market for the ticket flag; the one-tap check below
        // still rejects a null quote.
        val marketOpen = quote?.marketOpen ?: true
        // The ticket is built once so every fallback below returns the same one; its third
        // argument is true only when the quote says the market is closed.
        val openTicket = TradeTapOutcome.OpenTicket(TicketRequest.create(symbol, side, !marketOpen))

        // One-tap needs the setting on, a tradeable account and an open market with a quote.
        if (!prefs.oneTapTrading || !account.canTrade || quote == null || !marketOpen) {
            return Decision.Done(openTicket)
        }

        // The symbol shows as busy while the instrument details load; sizing needs the
        // volume step the broker serves.
        gate.markSending(symbol)
        // A failed instrument request returns `Failed` rather than the ticket; the busy mark stays
        // until `gate.exit`.
        val instrument = when (val result = marketData.instrument(symbol, account.id)) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure -> return Decision.Done(TradeTapOutcome.Failed(TradeError.of(result)))
        }
        // Instruments without usable rules fall back to the ticket.
        val rules = InstrumentRules.of(instrument) ?: return Decision.Done(openTicket)
        // Only fully tradeable instruments take a one-tap order; otherwise the ticket opens.
        if (instrument.tradeMode != TradeMode.FULL) return Decision.Done(openTicket)

        // Resolve the volume from the account's current default, preferring the live account
        // when it is still the same one.
        val liveAccount = accounts.live.value?.account?.takeIf { it.id == account.id } ?: account
        // The settings and the live account are read again after the suspending instrument call,
        // so a default changed in the meantime is used; if the account id changed or the account
        // is gone, the earlier account is kept.
        val defaultVolume = settings.current().defaultVolumeFor(liveAccount)
        // An explicit volume is floored to the step; for example, 1.239 with a step of 0.01
        // becomes 1.23.
        val volume = if (volumeOverride != null) {
            // Rounded down to the volume step, never up.
            val floored = rules.volume.normalize(volumeOverride, RoundingMode.FLOOR)
            val confirm = ConfirmPolicy.decide(
                TradeAction.TRADE_BAR,
                ConfirmContext(
                    oneTapTrading = prefs.oneTapTrading,
                    quickClosing = prefs.quickClosing,
                    volume = floored,
                    defaultVolume = defaultVolume,
                    aboveDefaultConfirmed = aboveDefaultConfirmed,
                ),
            )
            // Only `ASK_ABOVE_DEFAULT` stops the tap. The prompt carries both volumes formatted to
            // the step, and any other decision goes on with the floored volume.
            if (confirm == Confirmation.ASK_ABOVE_DEFAULT) {
                return Decision.Done(
                    TradeTapOutcome.ConfirmAboveDefault(rules.volume.format(floored), rules.volume.format(defaultVolume)),
                )
            }
            floored
        } else {
            // A null result from `oneTap` means no usable default volume, so the ticket opens
            // instead.
            TradeSize.oneTap(defaultVolume, rules.volume) ?: return Decision.Done(openTicket)
        }

        // The intent holds the volume as a step-formatted string, which the in-doubt lookup and
        // the preview both use.
        val intent = OneTapIntent(account.id, symbol, side, rules.volume.format(volume))
        // An identical in-doubt order is re-sent as it was, without a new margin check.
        val order = unconfirmed.find(intent) ?: run {
            // This `return` exits `decide`, not just `run`. A preview that fails or has no margin
            // warnings returns null, and the new order goes ahead.
            if (!marginRiskConfirmed) marginRisk(intent)?.let { return Decision.Done(it) }
            newOrder(intent, quote, rules)
        }
        // `digits` is kept so `execute` can format prices in the result message.
        return Decision.OneTap(intent, order, rules.digits, openTicket)
    }

    /**
     * The preview is advisory: any non-success result returns null and never blocks the order.
     */
    private suspend fun marginRisk(intent: OneTapIntent): TradeTapOutcome.ConfirmMarginRisk? {
        val result = trading.preview(
            intent.accountId,
            OrderPreviewRequest(intent.symbol, intent.side, OrderType.MARKET, intent.volume),
        )
        val preview = when (result) {
            is ApiResult.Success -> result.data
            else -> null
        } ?: return null
        // Warnings are computed as if no order were pending and then filtered to margin warnings;
        // an empty list means no prompt.
        val caution = RiskTools.marginWarnings(RiskTools.warnings(preview, stopLossSet = false))
        return if (caution.isEmpty()) null
        else TradeTapOutcome.ConfirmMarginRisk(intent.symbol, intent.side, intent.volume, caution, preview)
    }

    /**
     * The slippage price is the quote's opening price for the side, formatted to the instrument's
     * digits.
     */
    private fun newOrder(intent: OneTapIntent, quote: QuoteDto, rules: InstrumentRules): FrozenOrder {
        // Each new order gets a fresh random key; a re-sent in-doubt order reuses the
        // `FrozenOrder` stored with its original key.
        val key = UUID.randomUUID().toString()
        val request = PlaceOrderRequest(
            symbol = intent.symbol,
            side = intent.side,
            type = OrderType.MARKET,
            volume = intent.volume,
            clientKey = key,
            slippagePrice = MarketPrices.of(quote).openPrice(intent.side).toPriceString(rules.digits),
        )
        return FrozenOrder(key, request)
    }

    private suspend fun execute(decision: Decision.OneTap): TradeTapOutcome {
        val intent = decision.intent
        val order = decision.order
        // The idempotency key is passed alongside the request, so a re-send carries the same key
        // as the first send.
        return when (val result = trading.placeOrder(intent.accountId, order.idempotencyKey, order.request)) {
            is ApiResult.Success -> {
                // The broker answered, whatever it answered.
                unconfirmed.forget(intent.symbol)
                TradeTapOutcome.Executed(TradeMessage.of(result.data, decision.digits))
            }
            is ApiResult.Failure -> {
                // `ofOrder` classifies the failure; only `Unconfirmed` keeps the order for a
                // re-send.
                val error = TradeError.ofOrder(result)
                when {
                    error is TradeError.Unconfirmed -> {
                        // The in-doubt record lets a re-tap send the same order again instead
                        // of a second one.
                        unconfirmed.remember(intent, order)
                        // Account state is resynced because the in-doubt order may or may not have
                        // been placed.
                        accounts.resync()
                        TradeTapOutcome.Failed(error)
                    }
                    else -> {
                        // A definite refusal: nothing was placed, so a later identical tap
                        // must be a fresh order.
                        unconfirmed.forget(intent.symbol)
                        // Errors that block the account send the trader to the ticket built in
                        // `decide` instead of showing a failure.
                        if (error.blocksAccount) decision.ticket
                        else TradeTapOutcome.Failed(error)
                    }
                }
            }
        }
    }

    /**
     * Keeping the decision apart from the send lets `onTap` set `orderSent` only when a `OneTap`
     * is actually sent.
     */
    private sealed interface Decision {
        /** Nothing to send; the outcome is already decided. */
        data class Done(val outcome: TradeTapOutcome) : Decision

        /** A fully resolved order, ready to hand to the broker. */
        data class OneTap(
            val intent: OneTapIntent,
            val order: FrozenOrder,
            val digits: Int,
            /** Where the trader lands if the account turned out to be unusable after all. */
            val ticket: TradeTapOutcome.OpenTicket,
        ) : Decision
    }

    /**
     * `nanoTime` is divided down to milliseconds, so 1_500_000_000 ns gives 1500 ms; being
     * monotonic, wall-clock changes never shorten or extend the cooldown or the in-doubt TTL.
     */
    private companion object {
        /** Per-symbol cooldown after a sent order. */
        const val COOLDOWN_MS: Long = 1_000

        /** How long an in-doubt order stays re-sendable as it was. */
        const val UNCONFIRMED_TTL_MS: Long = 120_000

        /** Monotonic milliseconds, from `System.nanoTime`. */
        fun monotonicMs(): Long = System.nanoTime() / 1_000_000
    }
}
