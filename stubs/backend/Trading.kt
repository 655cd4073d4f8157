/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Trading: account types, demo and real trading accounts (leverage, top-up, reset, archive), the
 * order engine (market fills into hedged positions, pending orders that trigger as quotes move,
 * SL / TP / trailing stops, partial close, close-by, close-all, reverse, margin call and stop-out),
 * previews and risk sizing, history and price alerts, with `account:<id>` events.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode
import java.time.Instant
import kotlin.math.abs
import kotlin.math.min

private val LEVERAGES = listOf(1, 2, 5, 10, 20, 30, 50, 100, 200, 300, 400, 500, 1000)
private val MIN_VOLUME = BigDecimal("0.01")
private val STOP_OUT = BigDecimal(50)

/** An account type (AccountTypeDto); [markup] is the spread markup in points, [commission] per lot. */
internal class AccountKind(
    val id: String, val name: String, val description: String, val type: String, val maxLeverage: Int, val defaultLeverage: Int,
    val minFirstDeposit: String, val commission: String, val spreadFrom: String, val markup: Int,
) : Wire {
    val leverageOptions = LEVERAGES.filter { it <= maxLeverage }
    override fun json() = obj(
        "id" to id, "code" to id.uppercase().replace('-', '_'), "name" to name, "description" to description,
        "accountType" to type,
        "platform" to "BUILTIN", "marginMode" to "HEDGING", "currencies" to listOf("USD", "EUR", "GBP"),
        "leverageOptions" to leverageOptions,
        "defaultLeverage" to defaultLeverage, "minFirstDeposit" to minFirstDeposit, "commissionPerLot" to commission,
        "spreadFromPips" to spreadFrom, "swapFree" to false,
    )
}

internal val accountTypes = listOf(
    AccountKind("demo-standard", "Demo", "Practise with virtual money", "DEMO", 1000, 1000, "0", "0.00", "1.0", 10),
    AccountKind("real-standard", "Standard", "No commission, spreads from 1.0 pip", "REAL", 500, 100, "100", "0.00", "1.0", 10),
    AccountKind("real-raw", "Raw Spread", "Raw spreads and 7.00 per lot", "REAL", 500, 100, "500", "7.00", "0.0", 0),
)

/** A balance change that is not a trade (BalanceOperationDto). */
internal class BalanceOp(val id: String, val at: Instant, val amount: BigDecimal, val kind: String) : Wire {
    override fun json() = obj("id" to id, "at" to at, "amount" to money(amount), "kind" to kind)
}

/** A trading account with its balance and credit. */
internal class TradingAccount(
    val id: String, val number: Long, val clientId: String, val kind: AccountKind, val currency: String, var leverage: Int,
    var nickname: String?, val createdAt: Instant,
) {
    val type get() = kind.type
    var status = "ACTIVE"
    var balance: BigDecimal = ZERO
    var credit: BigDecimal = ZERO
    val operations = mutableListOf<BalanceOp>()
    var marginCalled = false
}

/** An order (OrderDto); prices are BigDecimal at the symbol's digits. */
internal class Order(
    val id: String, val number: Long, val account: TradingAccount, val inst: Instrument, val side: String, val type: String,
    var volume: BigDecimal, var price: BigDecimal?, var stopLoss: BigDecimal?, var takeProfit: BigDecimal?,
    var expiresAt: Instant?,
    val clientOrderId: String?,
) : Wire {
    var status = "PENDING"
    var fillPrice: BigDecimal? = null
    var positionId: String? = null
    var rejectReason: String? = null
    val createdAt: Instant = Instant.now()
    var updatedAt: Instant = createdAt
    var filledAt: Instant? = null
    var cancelledAt: Instant? = null
    override fun json() = obj(
        "id" to id, "number" to number, "accountId" to account.id, "symbol" to inst.symbol, "side" to side, "type" to type,
        "status" to status, "volume" to money(volume), "price" to price?.let { px(it, inst.digits) },
        "stopLoss" to stopLoss?.let { px(it, inst.digits) },
        "takeProfit" to takeProfit?.let { px(it, inst.digits) }, "expiresAt" to expiresAt,
        "fillPrice" to fillPrice?.let { px(it, inst.digits) },
        "positionId" to positionId, "clientOrderId" to clientOrderId, "reason" to "CLIENT", "rejectReason" to rejectReason,
        "createdAt" to createdAt, "filledAt" to filledAt, "cancelledAt" to cancelledAt, "updatedAt" to updatedAt,
    )
}

/** A position; [realized] sums its closed parts. */
internal class Position(
    val id: String, val number: Long, val account: TradingAccount, val inst: Instrument, val side: String, var volume: BigDecimal,
    val openPrice: BigDecimal, var stopLoss: BigDecimal?, var takeProfit: BigDecimal?, val commission: BigDecimal,
) {
    val symbol get() = inst.symbol
    val initialVolume = volume
    var trailing: Int? = null
    var status = "OPEN"
    var closePrice: BigDecimal? = null
    var closeReason: String? = null
    val openedAt: Instant = Instant.now()
    var closedAt: Instant? = null
    var realized: BigDecimal = ZERO
    val net get() = realized + commission
}

/** A deal (DealDto). */
internal class Deal(
    val id: String, val number: Long, val position: Position, val orderId: String?, val side: String, val entry: String,
    val volume: BigDecimal, val price: BigDecimal, val profit: BigDecimal, val commission: BigDecimal, val reason: String,
) : Wire {
    val symbol get() = position.symbol
    val executedAt: Instant = Instant.now()
    override fun json() = obj(
        "id" to id, "number" to number, "accountId" to position.account.id, "positionId" to position.id, "orderId" to orderId,
        "symbol" to symbol, "side" to side, "entry" to entry, "volume" to money(volume),
        "price" to px(price, position.inst.digits),
        "profit" to money(profit), "commission" to money(commission), "swap" to "0.00", "reason" to reason,
        "executedAt" to executedAt, "positionNumber" to position.number,
    )
}

/** AccountSummaryDto figures of one account. */
internal class Summary(val account: TradingAccount, val floating: BigDecimal, val margin: BigDecimal, val open: Int,
    val pending: Int) : Wire {
    val equity: BigDecimal = account.balance + account.credit + floating
    val freeMargin: BigDecimal = equity - margin
    val level: BigDecimal? = if (margin.signum() > 0) equity * HUNDRED / margin else null
    override fun json() = obj(
        "accountId" to account.id, "currency" to account.currency, "balance" to money(account.balance),
        "credit" to money(account.credit),
        "equity" to money(equity), "margin" to money(margin), "freeMargin" to money(freeMargin),
        "marginLevel" to level?.let(::money),
        "floatingPnl" to money(floating), "openPositions" to open, "pendingOrders" to pending, "updatedAt" to Instant.now(),
    )
}

private fun dir(side: String) = if (side == "BUY") 1 else -1
private fun opposite(side: String) = if (side == "BUY") "SELL" else "BUY"

internal fun State.priceFor(a: TradingAccount, i: Instrument) = market.price(i, a.kind.markup)

/** The price a [side] position closes at now (bid for a buy). */
private fun State.closeSide(p: Position): Double = priceFor(p.account, p.inst).let { if (p.side == "BUY") it.bid else it.ask }

/** Profit of [volume] opened at [open] and closed at [close], in the account currency. */
internal fun State.pnl(a: TradingAccount, i: Instrument, side: String, volume: BigDecimal, open: BigDecimal,
    close: Double): BigDecimal =
    dec(market.convert((close - open.toDouble()) * dir(side) * volume.toDouble() * i.contractSize, i.quote, a.currency))
        .setScale(2, RoundingMode.HALF_UP)

/** Margin for [volume] at [price] with the account's effective leverage. */
internal fun State.marginFor(a: TradingAccount, i: Instrument, volume: BigDecimal, price: Double): BigDecimal {
    val notional = volume.toDouble() * i.contractSize / min(a.leverage, i.maxLeverage)
    val amount = if (i.calcMode == "FOREX") market.convert(notional, i.base!!, a.currency) else market.convert(notional * price,
        i.quote, a.currency)
    return dec(amount).setScale(2, RoundingMode.HALF_UP)
}

private fun State.openOf(a: TradingAccount) = positions.values.filter { it.account == a && it.status == "OPEN" }
private fun State.pendingOf(a: TradingAccount) = orders.values.filter { it.account == a && it.status == "PENDING" }

internal fun State.summaryOf(a: TradingAccount): Summary {
    val open = openOf(a)
    return Summary(a, open.fold(ZERO) { s, p -> s + pnl(a, p.inst, p.side, p.volume, p.openPrice, closeSide(p)) },
        open.fold(ZERO) { s, p -> s + marginFor(a, p.inst, p.volume, p.openPrice.toDouble()) }, open.size, pendingOf(a).size)
}

internal fun State.positionJson(p: Position): JsonObject {
    val open = p.status == "OPEN"
    val digits = p.inst.digits
    return obj(
        "id" to p.id, "number" to p.number, "accountId" to p.account.id, "symbol" to p.symbol, "side" to p.side,
        "volume" to money(p.volume),
        "initialVolume" to money(p.initialVolume), "openPrice" to px(p.openPrice, digits),
        "currentPrice" to if (open) px(closeSide(p), digits) else null,
        "stopLoss" to p.stopLoss?.let { px(it, digits) }, "takeProfit" to p.takeProfit?.let { px(it, digits) },
        "trailingStopPoints" to p.trailing,
        "swap" to "0.00", "commission" to money(p.commission),
        "profit" to money(if (open) pnl(p.account, p.inst, p.side, p.volume, p.openPrice, closeSide(p)) else p.realized),
        "margin" to money(if (open) marginFor(p.account, p.inst, p.volume, p.openPrice.toDouble()) else ZERO),
        "effectiveLeverage" to min(p.account.leverage, p.inst.maxLeverage), "status" to p.status,
        "closePrice" to p.closePrice?.let { px(it, digits) }, "closeReason" to p.closeReason, "openedAt" to p.openedAt,
        "closedAt" to p.closedAt,
    )
}

/** Why an account can't trade, or null. */
private fun State.block(a: TradingAccount): JsonObject? {
    val kyc = client(a.clientId).kyc
    val (reason, message, actions) = when {
        a.status == "ARCHIVED" -> Triple("ACCOUNT_ARCHIVED", "This account is archived", emptyList())
        a.status == "DISABLED" -> Triple("ACCOUNT_DISABLED", "This account is disabled", listOf("CONTACT_SUPPORT"))
        client(a.clientId).status == "BLOCKED" -> Triple("CLIENT_BLOCKED", "Your profile is blocked", listOf("CONTACT_SUPPORT"))
        a.type == "DEMO" || kyc.approved -> return null
        kyc.status == "PENDING_REVIEW" -> Triple("KYC_PENDING", "Your documents are being reviewed", listOf("WAIT_FOR_REVIEW"))
        else -> Triple("KYC_REQUIRED", "Verify your identity to trade on a real account",
            listOf("COMPLETE_PROFILE", "UPLOAD_DOCUMENTS"))
    }
    return obj("reason" to reason, "message" to message, "actions" to actions)
}

internal fun State.accountJson(a: TradingAccount): JsonObject {
    val block = block(a)
    val defaultVolume = client(a.clientId).settings["defaultVolume"] as String?
    return obj(
        "id" to a.id, "number" to a.number, "type" to a.type, "platform" to "BUILTIN", "marginMode" to "HEDGING",
        "accountTypeId" to a.kind.id,
        "accountTypeName" to a.kind.name, "currency" to a.currency, "leverage" to a.leverage, "status" to a.status,
        "nickname" to a.nickname,
        "canTrade" to (block == null), "tradeBlock" to block, "defaultVolume" to (defaultVolume ?: "0.10"),
        "defaultVolumeSource" to if (defaultVolume != null) "CLIENT" else "PLATFORM", "summary" to summaryOf(a),
        "createdAt" to a.createdAt,
        "marginCallLevel" to "100.00", "stopOutLevel" to "50.00",
    )
}

/** Pushes the account and its summary to its subscribers. */
internal fun State.accountChanged(a: TradingAccount) {
    hub.accountEvent(a, "ACCOUNT_UPDATED", obj("account" to accountJson(a)))
    pushSummary(a)
}

private fun State.pushSummary(a: TradingAccount) = hub.accountEvent(a, "SUMMARY", obj("summary" to summaryOf(a),
    "positions" to openOf(a).map { p ->
        obj("positionId" to p.id, "currentPrice" to px(closeSide(p), p.inst.digits),
            "profit" to money(pnl(a, p.inst, p.side, p.volume, p.openPrice, closeSide(p))), "swap" to "0.00")
    }))

/** SNAPSHOT data sent when a socket subscribes to an account. */
internal fun State.snapshot(a: TradingAccount) =
    obj("account" to accountJson(a), "positions" to openOf(a).map { positionJson(it) }, "orders" to pendingOf(a))

internal fun State.openTradingAccount(client: Client, kind: AccountKind, currency: String, leverage: Int?,
    nickname: String?): TradingAccount {
    val a = TradingAccount(id("acc"), 5_000_000L + accounts.size * 37 + 1, client.id, kind, currency,
        leverage ?: kind.defaultLeverage, nickname, Instant.now())
    accounts[a.id] = a
    if (kind.type == "DEMO") fund(a, BigDecimal(10_000), "DEPOSIT")
    return a
}

private fun State.fund(a: TradingAccount, amount: BigDecimal, kind: String) {
    a.balance += amount
    a.operations += BalanceOp(id("bop"), Instant.now(), amount, kind)
}

internal fun Call.account(s: State, name: String = "accountId"): TradingAccount =
    s.accounts[p(name)]?.takeIf { it.clientId == client.id } ?: throw notFound("Trading account")

private fun Body.price(key: String, i: Instrument): BigDecimal? = optDec(key)?.also {
    if (it.signum() <= 0 || it.scale() > i.digits) throw invalid(key, "$key must be a price with up to ${i.digits} decimals",
        "INVALID_PRICE")
}

private fun checkVolume(i: Instrument, volume: BigDecimal, field: String = "volume") {
    if (volume < MIN_VOLUME || volume.stripTrailingZeros().scale() > 2) throw fail("INVALID_VOLUME",
        "Volume must be a multiple of 0.01", Detail(field, "INVALID_VOLUME", "Invalid volume"))
    if (volume > BigDecimal(i.maxVolume)) throw fail("MAX_VOLUME_EXCEEDED", "The maximum is ${i.maxVolume} lots",
        Detail(field, "MAX_VOLUME_EXCEEDED", "Too large"))
}

/** Allowed SL and TP ranges for a [side] trade referenced at [ref]. */
private fun bounds(i: Instrument, side: String, ref: Double): Pair<JsonObject, JsonObject> {
    val gap = i.stopsLevel * i.point
    val below = obj("min" to null, "max" to px(ref - gap, i.digits))
    val above = obj("min" to px(ref + gap, i.digits), "max" to null)
    return if (side == "BUY") below to above else above to below
}

private fun checkStops(i: Instrument, side: String, ref: Double, sl: BigDecimal?, tp: BigDecimal?) {
    val gap = i.stopsLevel * i.point * dir(side)
    if (sl != null && (sl.toDouble() - (ref - gap)) * dir(side) > 1e-9) throw fail("INVALID_STOPS",
        "Stop loss is too close or on the wrong side", Detail("stopLoss", "INVALID_STOPS", "Invalid stop loss"))
    if (tp != null && ((ref + gap) - tp.toDouble()) * dir(side) > 1e-9) throw fail("INVALID_STOPS",
        "Take profit is too close or on the wrong side", Detail("takeProfit", "INVALID_STOPS", "Invalid take profit"))
}

/** Allowed pending price range for a [side] [type] order. */
private fun pendingBounds(i: Instrument, side: String, type: String, p: Price): JsonObject {
    val gap = i.stopsLevel * i.point
    return when (side to type) {
        "BUY" to "LIMIT" -> obj("min" to null, "max" to px(p.ask - gap, i.digits))
        "BUY" to "STOP" -> obj("min" to px(p.ask + gap, i.digits), "max" to null)
        "SELL" to "LIMIT" -> obj("min" to px(p.bid + gap, i.digits), "max" to null)
        else -> obj("min" to null, "max" to px(p.bid - gap, i.digits))
    }
}

private fun State.ensureCanTrade(a: TradingAccount) {
    val block = block(a) ?: return
    throw fail(if (block.s("reason")!!.startsWith("KYC")) "KYC_REQUIRED" else "TRADING_DISABLED", block.s("message")!!)
}

/** Opens a position for [order] at [price] (after the margin check). */
private fun State.fill(order: Order, price: Double): Position {
    val a = order.account
    val margin = marginFor(a, order.inst, order.volume, price)
    if (margin > summaryOf(a).freeMargin) throw fail("NOT_ENOUGH_MARGIN", "Not enough free margin",
        Detail("volume", "NOT_ENOUGH_MARGIN", "Not enough margin"))
    val fillPrice = BigDecimal(price).setScale(order.inst.digits, RoundingMode.HALF_UP)
    val commission = (BigDecimal(a.kind.commission) * order.volume).negate().setScale(2, RoundingMode.HALF_UP)
    val p = Position(id("pos"), number(), a, order.inst, order.side, order.volume, fillPrice, order.stopLoss, order.takeProfit,
        commission)
    positions[p.id] = p
    a.balance += commission
    deals += Deal(id("deal"), number(), p, order.id, order.side, "IN", order.volume, fillPrice, ZERO, commission, "CLIENT")
    order.status = "FILLED"
    order.fillPrice = fillPrice
    order.positionId = p.id
    order.filledAt = Instant.now()
    order.updatedAt = order.filledAt!!
    hub.accountEvent(a, "ORDER_UPDATED", obj("order" to order))
    hub.accountEvent(a, "POSITION_OPENED", obj("position" to positionJson(p)))
    accountChanged(a)
    return p
}

/** Places an order from a PlaceOrderRequest body: PlaceOrderResponse. */
private fun State.place(a: TradingAccount, b: Body): JsonObject {
    ensureCanTrade(a)
    val i = market.find(b.str("symbol")) ?: throw invalid("symbol", "Unknown symbol")
    val side = b.enum("side", listOf("BUY", "SELL"))
    val type = b.optEnum("type", listOf("MARKET", "LIMIT", "STOP")) ?: "MARKET"
    val volume = b.dec("volume")
    checkVolume(i, volume)
    val p = priceFor(a, i)
    val sl = b.price("stopLoss", i)
    val tp = b.price("takeProfit", i)
    val expires = b.opt("expiresAt")?.let { parseInstant("expiresAt", it) }
    val order = Order(id("ord"), number(), a, i, side, type, volume, b.price("price", i), sl, tp, expires,
        b.opt("clientKey") ?: b.opt("clientOrderId"))
    if (type == "MARKET") {
        val fillAt = if (side == "BUY") p.ask else p.bid
        b.price("slippagePrice", i)?.let { seen ->
            if (abs(seen.toDouble() - fillAt) > maxOf(50, i.spread * 2) * i.point) throw fail("PRICE_CHANGED",
                "The price moved; check it and try again")
        }
        checkStops(i, side, if (side == "BUY") p.bid else p.ask, sl, tp)
        order.price = null
        val position = fill(order, fillAt)
        orders[order.id] = order
        return obj("order" to order, "position" to positionJson(position))
    }
    val price = order.price ?: throw fail("INVALID_PRICE", "Enter the order price", Detail("price", "REQUIRED", "Price required"))
    val allowed = pendingBounds(i, side, type, p)
    if (allowed.s("min")?.let { price < BigDecimal(it) } == true || allowed.s("max")?.let { price > BigDecimal(it) } == true) {
        throw fail("INVALID_PRICE",
            "A $side $type order must be priced " + (allowed.s("min")?.let { "at or above $it" } ?: "at or below ${allowed.s("max")}"),
            Detail("price", "INVALID_PRICE", "Out of range"))
    }
    if (expires != null && expires <= Instant.now()) throw fail("INVALID_EXPIRATION", "Expiry must be in the future",
        Detail("expiresAt", "INVALID_EXPIRATION", "In the past"))
    checkStops(i, side, price.toDouble(), sl, tp)
    orders[order.id] = order
    hub.accountEvent(a, "ORDER_UPDATED", obj("order" to order))
    pushSummary(a)
    return obj("order" to order, "position" to null)
}

/** Closes [volume] (all when null) of [p] at [at] (the market when null): ClosePositionResponse. */
internal fun State.close(p: Position, volume: BigDecimal?, reason: String, at: Double? = null): JsonObject {
    if (p.status != "OPEN") throw fail("POSITION_NOT_FOUND", "Position is not open")
    val vol = volume ?: p.volume
    checkVolume(p.inst, vol)
    if (vol > p.volume || (vol < p.volume && p.volume - vol < MIN_VOLUME)) throw fail("INVALID_VOLUME",
        "Close up to ${money(p.volume)} lots", Detail("volume", "INVALID_VOLUME", "Too large"))
    val a = p.account
    val price = BigDecimal(at ?: closeSide(p)).setScale(p.inst.digits, RoundingMode.HALF_UP)
    val profit = pnl(a, p.inst, p.side, vol, p.openPrice, price.toDouble())
    a.balance += profit
    p.realized += profit
    p.volume -= vol
    val deal = Deal(id("deal"), number(), p, null, opposite(p.side), "OUT", vol, price, profit, ZERO, reason)
    deals += deal
    if (p.volume.signum() == 0) {
        p.volume = vol
        p.status = "CLOSED"
        p.closePrice = price
        p.closeReason = reason
        p.closedAt = deal.executedAt
        hub.accountEvent(a, "POSITION_CLOSED", obj("position" to positionJson(p), "deal" to deal))
    } else {
        hub.accountEvent(a, "POSITION_UPDATED", obj("position" to positionJson(p)))
    }
    accountChanged(a)
    if (a.type == "REAL") accrueCommission(client(a.clientId), deal)
    return obj("position" to positionJson(p), "deal" to deal)
}

/** One step of the rules: pending orders, SL/TP, trailing stops, stop-out, price alerts and summaries. */
internal fun State.runTrading() {
    val now = Instant.now()
    for (o in orders.values.filter { it.status == "PENDING" }) {
        val p = priceFor(o.account, o.inst)
        val at = if (o.side == "BUY") p.ask else p.bid
        val price = o.price!!.toDouble()
        val hit = when (o.type) { "LIMIT" -> (price - at) * dir(o.side) >= 0; else -> (at - price) * dir(o.side) >= 0 }
        when {
            o.expiresAt?.let { it <= now } == true -> { o.status = "EXPIRED"; o.updatedAt = now; hub.accountEvent(o.account,
                "ORDER_UPDATED", obj("order" to o)) }
            hit -> runCatching { fill(o, at) }.onSuccess {
                notify(client(o.account.clientId), "TRADE", "Order filled",
                    "${o.side} ${money(o.volume)} ${o.inst.symbol} filled at ${px(at, o.inst.digits)}",
                    "/trade/positions/${it.id}")
            }.onFailure { e ->
                o.status = "REJECTED"; o.rejectReason = e.message; o.updatedAt = now
                hub.accountEvent(o.account, "ORDER_UPDATED", obj("order" to o))
            }
        }
    }
    for (p in positions.values.filter { it.status == "OPEN" }) {
        val at = closeSide(p)
        val d = dir(p.side)
        p.trailing?.let { pts ->
            val candidate = BigDecimal(at - pts * p.inst.point * d).setScale(p.inst.digits, RoundingMode.HALF_UP)
            if ((candidate - p.openPrice).signum() == d && (p.stopLoss == null || (candidate - p.stopLoss!!).signum() == d)) {
                p.stopLoss = candidate
                hub.accountEvent(p.account, "POSITION_UPDATED", obj("position" to positionJson(p)))
            }
        }
        val reason = when {
            p.stopLoss?.let { (at - it.toDouble()) * d <= 0 } == true -> "STOP_LOSS"
            p.takeProfit?.let { (at - it.toDouble()) * d >= 0 } == true -> "TAKE_PROFIT"
            else -> continue
        }
        val result = close(p, null, reason)
        notify(client(p.account.clientId), "TRADE", if (reason == "STOP_LOSS") "Stop loss hit" else "Take profit hit",
            "${p.symbol} position #${p.number} closed with ${(result["deal"] as JsonObject).s("profit")} ${p.account.currency}",
            "/trade/positions/${p.id}")
    }
    for (a in accounts.values.filter { openOf(it).isNotEmpty() }) {
        var summary = summaryOf(a)
        val closed = mutableListOf<String>()
        while (summary.level != null && summary.level!! < STOP_OUT) {
            val worst = openOf(a).minByOrNull { pnl(a, it.inst, it.side, it.volume, it.openPrice, closeSide(it)) } ?: break
            close(worst, null, "STOP_OUT")
            closed += worst.id
            summary = summaryOf(a)
        }
        if (closed.isNotEmpty()) hub.accountEvent(a, "STOP_OUT", obj("summary" to summary, "closedPositionIds" to closed))
        val calling = summary.level?.let { it < HUNDRED } == true
        if (calling && !a.marginCalled) hub.accountEvent(a, "MARGIN_CALL", obj("summary" to summary))
        a.marginCalled = calling
        pushSummary(a)
    }
    checkAlerts()
}

/** A price alert (PriceAlertDto). */
internal class PriceAlert(
    val id: String, val clientId: String, var inst: Instrument, var condition: String, var side: String, var target: BigDecimal,
    var note: String?, var expiresAt: Instant?,
) : Wire {
    var status = "ACTIVE"
    var triggeredAt: Instant? = null
    var triggeredPrice: Double? = null
    val createdAt: Instant = Instant.now()
    override fun json() = obj(
        "id" to id, "symbol" to inst.symbol, "condition" to condition, "priceSide" to side,
        "targetPrice" to px(target, inst.digits),
        "status" to status, "note" to note, "expiresAt" to expiresAt, "triggeredAt" to triggeredAt,
        "triggeredPrice" to triggeredPrice?.let { px(it, inst.digits) }, "createdAt" to createdAt,
    )
}

private fun State.checkAlerts() {
    val now = Instant.now()
    for (al in alerts.values.filter { it.status == "ACTIVE" }) {
        if (al.expiresAt?.let { it <= now } == true) { al.status = "EXPIRED"; continue }
        val p = market.price(al.inst, 0)
        val at = if (al.side == "ASK") p.ask else p.bid
        if ((al.condition == "ABOVE" && at >= al.target.toDouble()) || (al.condition == "BELOW" && at <= al.target.toDouble())) {
            al.status = "TRIGGERED"
            al.triggeredAt = now
            al.triggeredPrice = at
            hub.event(al.clientId, "notifications", "PRICE_ALERT_TRIGGERED", obj("alert" to al), alsoAccounts = true)
            notify(client(al.clientId), "PRICE_ALERT",
                "${al.inst.displayName} ${al.condition.lowercase()} ${px(al.target, al.inst.digits)}",
                al.note ?: "${al.inst.symbol} is at ${px(at, al.inst.digits)}", "/trade/${al.inst.symbol}",
                mapOf("symbol" to al.inst.symbol, "alertId" to al.id))
        }
    }
}

private fun Body.stopsPatch(p: Instrument, key: String, current: BigDecimal?): BigDecimal? = if (has(key)) price(key,
    p) else current

/** The `trading-accounts*` routes. */
internal fun Routes.trading(s: State) {
    get("trading-accounts") { c -> s.accounts.values.filter { it.clientId == c.client.id &&
        (c.q("type") == null || it.type == c.q("type")) }.map { s.accountJson(it) } }
    get("trading-accounts/types") { c -> accountTypes.filter { c.q("type") == null || it.type == c.q("type") } }
    post("trading-accounts", idempotent = true) { c ->
        val b = c.body
        val kind = accountTypes.firstOrNull { it.id == b.str("accountTypeId") }
            ?: throw invalid("accountTypeId", "Unknown account type")
        val client = c.client
        if (kind.type == "REAL" && !client.kyc.approved) throw fail("KYC_REQUIRED", "Verify your identity to open a real account")
        if (s.accounts.values.count { it.clientId == client.id && it.type == kind.type && it.status != "ARCHIVED" } >= 5) {
            throw fail("ACCOUNT_LIMIT_REACHED", "You can have up to 5 ${kind.type.lowercase()} accounts")
        }
        val currency = b.enum("currency", listOf("USD", "EUR", "GBP"))
        val leverage = b.optInt("leverage") ?: kind.defaultLeverage
        if (leverage !in kind.leverageOptions) throw fail("LEVERAGE_NOT_ALLOWED", "Choose one of ${kind.leverageOptions}",
            Detail("leverage", "LEVERAGE_NOT_ALLOWED", "Not offered"))
        if (leverage > kind.defaultLeverage && b.optBool("confirmRisk") != true) throw fail("RISK_CONFIRMATION_REQUIRED",
            "Confirm that you understand the risk of high leverage")
        s.accountJson(s.openTradingAccount(client, kind, currency, leverage, b.opt("nickname")?.trim()?.take(40)))
    }
    get("trading-accounts/{id}") { c -> s.accountJson(c.account(s, "id")) }
    get("trading-accounts/{id}/summary") { c -> s.summaryOf(c.account(s, "id")) }
    patch("trading-accounts/{id}") { c ->
        val a = c.account(s, "id")
        a.nickname = c.body.opt("nickname")?.trim()?.ifEmpty { null }
            ?.also { if (it.length > 40) throw invalid("nickname", "Up to 40 characters", "TOO_LONG") }
        s.accountChanged(a)
        s.accountJson(a)
    }
    put("trading-accounts/{id}/leverage") { c ->
        val a = c.account(s, "id")
        val leverage = c.body.int("leverage")
        if (leverage !in a.kind.leverageOptions) throw fail("LEVERAGE_NOT_ALLOWED", "Choose one of ${a.kind.leverageOptions}",
            Detail("leverage", "LEVERAGE_NOT_ALLOWED", "Not offered"))
        if (leverage > a.leverage && c.body.optBool("confirmRisk") != true) throw fail("RISK_CONFIRMATION_REQUIRED",
            "Confirm that you understand the risk of higher leverage")
        val old = a.leverage
        a.leverage = leverage
        if (s.summaryOf(a).freeMargin.signum() < 0) { a.leverage = old; throw fail("NOT_ENOUGH_MARGIN",
            "Open positions need more margin at that leverage") }
        s.accountChanged(a)
        s.accountJson(a)
    }
    post("trading-accounts/{id}/archive") { c ->
        val a = c.account(s, "id")
        if (s.openOf(a).isNotEmpty() || s.pendingOf(a).isNotEmpty()) throw fail("CONFLICT", "Close positions and orders first")
        a.status = "ARCHIVED"
        s.accountChanged(a)
        null
    }
    post("trading-accounts/{id}/demo-top-up") { c ->
        val a = c.account(s, "id")
        if (a.type != "DEMO") throw fail("DEMO_ONLY", "Only demo accounts can be topped up")
        val amount = c.body.dec("amount")
        if (amount.signum() <= 0 || amount > BigDecimal(100_000)) throw fail("AMOUNT_ABOVE_MAX", "Top up between 0 and 100000",
            Detail("amount", "AMOUNT_ABOVE_MAX", "Out of range"))
        s.fund(a, amount, "DEPOSIT")
        s.accountChanged(a)
        s.summaryOf(a)
    }
    post("trading-accounts/{id}/demo-reset") { c ->
        val a = c.account(s, "id")
        if (a.type != "DEMO") throw fail("DEMO_ONLY", "Only demo accounts can be reset")
        s.openOf(a).forEach { it.status = "DELETED"; it.closedAt = Instant.now() }
        s.pendingOf(a).forEach { it.status = "CANCELLED"; it.cancelledAt = Instant.now() }
        a.balance = ZERO
        a.credit = ZERO
        a.operations.clear()
        s.fund(a, BigDecimal(10_000), "DEPOSIT")
        s.hub.accountEvent(a, "SNAPSHOT", s.snapshot(a))
        s.accountJson(a)
    }

    get("trading-accounts/{accountId}/orders") { c ->
        val a = c.account(s)
        s.orders.values.filter { it.account == a && (c.q("status") == null || it.status == c.q("status")) }.reversed()
    }
    post("trading-accounts/{accountId}/orders", idempotent = true) { c -> s.place(c.account(s), c.body) }
    fun order(c: Call) = s.orders[c.p("orderId")]?.takeIf { it.account == c.account(s) }
        ?: throw notFound("Order", "ORDER_NOT_FOUND")
    patch("trading-accounts/{accountId}/orders/{orderId}") { c ->
        val o = order(c)
        if (o.status != "PENDING") throw fail("INVALID_STATUS_TRANSITION", "Only pending orders can change")
        val b = c.body
        val price = if (b.has("price")) b.price("price", o.inst) ?: throw invalid("price", "Price is required") else o.price!!
        val p = s.priceFor(o.account, o.inst)
        val allowed = pendingBounds(o.inst, o.side, o.type, p)
        if (allowed.s("min")?.let { price < BigDecimal(it) } == true ||
            allowed.s("max")?.let { price > BigDecimal(it) } == true) {
            throw fail("INVALID_PRICE", "The price is on the wrong side of the market",
                Detail("price", "INVALID_PRICE", "Out of range"))
        }
        val sl = b.stopsPatch(o.inst, "stopLoss", o.stopLoss)
        val tp = b.stopsPatch(o.inst, "takeProfit", o.takeProfit)
        checkStops(o.inst, o.side, price.toDouble(), sl, tp)
        val expires = if (b.has("expiresAt")) b.opt("expiresAt")?.let { parseInstant("expiresAt", it) } else o.expiresAt
        if (expires != null && expires <= Instant.now()) throw fail("INVALID_EXPIRATION", "Expiry must be in the future")
        o.price = price; o.stopLoss = sl; o.takeProfit = tp; o.expiresAt = expires; o.updatedAt = Instant.now()
        s.hub.accountEvent(o.account, "ORDER_UPDATED", obj("order" to o))
        o
    }
    delete("trading-accounts/{accountId}/orders/{orderId}") { c ->
        val o = order(c)
        if (o.status != "PENDING") throw fail("INVALID_STATUS_TRANSITION", "Only pending orders can be cancelled")
        o.status = "CANCELLED"
        o.cancelledAt = Instant.now()
        o.updatedAt = o.cancelledAt!!
        s.hub.accountEvent(o.account, "ORDER_UPDATED", obj("order" to o))
        s.pushSummary(o.account)
        o
    }
    get("trading-accounts/{accountId}/positions") { c ->
        s.openOf(c.account(s)).filter { c.q("symbol") == null || it.symbol == c.q("symbol") }.map { s.positionJson(it) }
    }
    fun position(c: Call, id: String = c.p("positionId")) =
        s.positions[id]?.takeIf { it.account == c.account(s) } ?: throw notFound("Position", "POSITION_NOT_FOUND")
    get("trading-accounts/{accountId}/positions/{positionId}") { c -> s.positionJson(position(c)) }
    patch("trading-accounts/{accountId}/positions/{positionId}") { c ->
        val p = position(c)
        if (p.status != "OPEN") throw fail("POSITION_NOT_FOUND", "Position is not open")
        val b = c.body
        val sl = b.stopsPatch(p.inst, "stopLoss", p.stopLoss)
        val tp = b.stopsPatch(p.inst, "takeProfit", p.takeProfit)
        checkStops(p.inst, p.side, s.closeSide(p), sl, tp)
        if (b.has("trailingStopPoints")) p.trailing = b.optInt("trailingStopPoints")?.also {
            if (it < p.inst.stopsLevel || it > 100_000) throw invalid("trailingStopPoints",
                "Between ${p.inst.stopsLevel} and 100000 points")
        }
        p.stopLoss = sl
        p.takeProfit = tp
        s.hub.accountEvent(p.account, "POSITION_UPDATED", obj("position" to s.positionJson(p)))
        s.positionJson(p)
    }
    post("trading-accounts/{accountId}/positions/{positionId}/close", idempotent = true) { c ->
        s.close(position(c), c.body.optDec("volume"), "CLIENT")
    }
    post("trading-accounts/{accountId}/positions/close-all", idempotent = true) { c ->
        val a = c.account(s)
        val b = c.body
        val filter = b.optEnum("filter", listOf("ALL", "PROFITABLE", "LOSING")) ?: "ALL"
        val chosen = s.openOf(a).filter { p ->
            val profit = s.pnl(a, p.inst, p.side, p.volume, p.openPrice, s.closeSide(p))
            (b.opt("symbol") == null || p.symbol == b.opt("symbol")) && (b.opt("side") == null || p.side == b.opt("side")) &&
                (filter == "ALL" || (filter == "PROFITABLE") == (profit.signum() > 0))
        }
        val closed = mutableListOf<JsonObject>()
        val failed = mutableListOf<JsonObject>()
        for (p in chosen) {
            try { closed += s.close(p, null, "CLIENT") } catch (e: ApiException) { failed += obj("positionId" to p.id,
                "error" to e.body()) }
        }
        obj("closed" to closed, "failed" to failed)
    }
    post("trading-accounts/{accountId}/positions/{positionId}/reverse", idempotent = true) { c ->
        val p = position(c)
        val closed = s.close(p, null, "CLIENT")
        val opened = s.place(p.account, Body(obj("symbol" to p.symbol, "side" to opposite(p.side), "type" to "MARKET",
            "volume" to money(p.volume),
            "clientOrderId" to c.body.opt("clientOrderId"))))
        obj("closed" to closed, "opened" to opened)
    }
    post("trading-accounts/{accountId}/positions/{positionId}/close-by", idempotent = true) { c ->
        val p = position(c)
        val by = position(c, c.body.str("byPositionId"))
        if (by.status != "OPEN" || by.symbol != p.symbol || by.side == p.side) throw invalid("byPositionId",
            "Pick an opposite open position on ${p.symbol}")
        val volume = p.volume.min(by.volume)
        val at = by.openPrice.toDouble()
        obj("closed" to s.close(p, volume, "CLIENT", at), "closedBy" to s.close(by, volume, "CLIENT", at))
    }
    post("trading-accounts/{accountId}/orders/preview") { c -> s.preview(c.account(s), c.body) }
    post("trading-accounts/{accountId}/orders/size-by-risk") { c -> s.sizeByRisk(c.account(s), c.body) }

    get("trading-accounts/{accountId}/history/deals") { c ->
        val a = c.account(s)
        c.page(c.inRange(s.deals.filter { it.position.account == a && (c.q("symbol") == null || it.symbol == c.q("symbol")) }
            .reversed()) { it.executedAt })
    }
    get("trading-accounts/{accountId}/history/orders") { c ->
        val a = c.account(s)
        c.page(c.inRange(s.orders.values.filter { it.account == a && it.status != "PENDING" &&
            (c.q("symbol") == null || it.inst.symbol == c.q("symbol")) }.reversed()) { it.updatedAt })
    }
    get("trading-accounts/{accountId}/history/positions") { c ->
        val a = c.account(s)
        val closed = c.inRange(s.positions.values.filter { it.account == a && it.status == "CLOSED" &&
            (c.q("symbol") == null || it.symbol == c.q("symbol")) }
            .sortedByDescending { it.closedAt }) { it.closedAt }
        val ops = c.inRange(a.operations.reversed()) { it.at }
        val profit = closed.fold(ZERO) { t, p -> t + p.realized }
        val commission = closed.fold(ZERO) { t, p -> t + p.commission }
        c.page(closed, mapOf(
            "summary" to obj("from" to (c.qInstant("from") ?: a.createdAt), "to" to (c.qInstant("to") ?: Instant.now()),
                "closedPositions" to closed.size,
                "profit" to money(profit), "commission" to money(commission), "swap" to "0.00",
                "netProfit" to money(profit + commission),
                "deposit" to money(ops.filter { it.amount.signum() > 0 }.fold(ZERO) { t, o -> t + o.amount }),
                "withdrawal" to money(ops.filter { it.amount.signum() < 0 }.fold(ZERO) { t, o -> t - o.amount }),
                "balance" to money(a.balance)),
            "balanceOperations" to ops,
        )) { s.positionJson(it) }
    }

    get("price-alerts") { c ->
        c.page(s.alerts.values.filter { it.clientId == c.client.id && (c.q("status") == null || it.status == c.q("status")) &&
            (c.q("symbol") == null || it.inst.symbol == c.q("symbol")) }.reversed())
    }
    post("price-alerts") { c ->
        val b = c.body
        val inst = s.market.find(b.str("symbol")) ?: throw invalid("symbol", "Unknown symbol")
        if (s.alerts.values.count { it.clientId == c.client.id &&
            it.status == "ACTIVE" } >= 50) throw fail("PRICE_ALERT_LIMIT_REACHED", "You can keep up to 50 active alerts")
        val alert = PriceAlert(s.id("alr"), c.client.id, inst, b.enum("condition", listOf("ABOVE", "BELOW")),
            b.optEnum("priceSide", listOf("BID", "ASK")) ?: "BID",
            b.price("targetPrice", inst) ?: throw invalid("targetPrice", "Enter the target price", "REQUIRED"),
            b.opt("note")?.take(140), b.opt("expiresAt")?.let { parseInstant("expiresAt", it) })
        s.alerts[alert.id] = alert
        alert
    }
    fun alert(c: Call) = s.alerts[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Price alert")
    patch("price-alerts/{id}") { c ->
        val al = alert(c)
        val b = c.body
        b.optEnum("condition", listOf("ABOVE", "BELOW"))?.let { al.condition = it }
        b.optEnum("priceSide", listOf("BID", "ASK"))?.let { al.side = it }
        b.price("targetPrice", al.inst)?.let { al.target = it }
        if (b.has("note")) al.note = b.opt("note")?.take(140)
        if (b.has("expiresAt")) al.expiresAt = b.opt("expiresAt")?.let { parseInstant("expiresAt", it) }
        b.optEnum("status", listOf("ACTIVE", "CANCELLED"))
            ?.let { al.status = it; if (it == "ACTIVE") { al.triggeredAt = null; al.triggeredPrice = null } }
        al
    }
    delete("price-alerts/{id}") { c -> s.alerts.remove(alert(c).id); null }
}

/** OrderPreviewDto for a would-be order. */
private fun State.preview(a: TradingAccount, b: Body): JsonObject {
    val i = market.find(b.str("symbol")) ?: throw invalid("symbol", "Unknown symbol")
    val side = b.enum("side", listOf("BUY", "SELL"))
    val type = b.optEnum("type", listOf("MARKET", "LIMIT", "STOP")) ?: "MARKET"
    val volume = b.dec("volume")
    val p = priceFor(a, i)
    val price = b.price("price", i)?.toDouble()?.takeIf { type != "MARKET" } ?: if (side == "BUY") p.ask else p.bid
    val errors = mutableListOf<Detail>()
    block(a)?.let { errors += Detail(null, it.s("reason"), it.s("message")!!) }
    runCatching { checkVolume(i, volume) }.onFailure { errors += (it as ApiException).details }
    val summary = summaryOf(a)
    val margin = marginFor(a, i, volume, price)
    val freeAfter = summary.freeMargin - margin
    if (freeAfter.signum() < 0) errors += Detail("volume", "NOT_ENOUGH_MARGIN", "Not enough free margin")
    val levelAfter = (summary.margin + margin).takeIf { it.signum() > 0 }?.let { summary.equity * HUNDRED / it }
    val ref = if (type == "MARKET") (if (side == "BUY") p.bid else p.ask) else price
    val (slBounds, tpBounds) = bounds(i, side, ref)
    fun cash(x: Double) = money(dec(market.convert(x, i.quote, a.currency)))
    val perUnit = volume.toDouble() * i.contractSize
    val sl = b.price("stopLoss", i)
    val tp = b.price("takeProfit", i)
    val loss = sl?.let { pnl(a, i, side, volume, BigDecimal(price), it.toDouble()) }
    val gain = tp?.let { pnl(a, i, side, volume, BigDecimal(price), it.toDouble()) }
    val usage = if (summary.freeMargin.signum() > 0) margin * HUNDRED / summary.freeMargin else null
    val warnings = buildList {
        if (sl == null) add(obj("code" to "NO_STOP_LOSS", "level" to "WARNING",
            "message" to "No stop loss: losses are not limited"))
        if (levelAfter != null && levelAfter < BigDecimal(150)) add(obj("code" to "MARGIN_LEVEL_NEAR_CALL", "level" to "DANGER",
            "message" to "Margin level would be near the margin call"))
        else if (levelAfter != null && levelAfter < BigDecimal(200)) add(obj("code" to "MARGIN_LEVEL_LOW", "level" to "WARNING",
            "message" to "Margin level would be low"))
        if (usage != null && usage > BigDecimal(50)) add(obj("code" to "HIGH_MARGIN_USAGE", "level" to "WARNING",
            "message" to "This uses over half of your free margin"))
    }
    return obj(
        "symbol" to i.symbol, "side" to side, "type" to type, "volume" to money(volume), "price" to px(price, i.digits),
        "notional" to cash(perUnit * price), "requiredMargin" to money(margin), "freeMarginAfter" to money(freeAfter),
        "marginLevelAfter" to levelAfter?.let { money(it) }, "effectiveLeverage" to min(a.leverage, i.maxLeverage),
        "pipValue" to cash(perUnit * i.pipSize.toDouble()), "commission" to money(BigDecimal(a.kind.commission) * volume),
        "swapPerDay" to "0.00",
        "spreadCost" to cash(perUnit * p.spread * i.point), "stopsLevelPoints" to i.stopsLevel, "stopLossBounds" to slBounds,
        "takeProfitBounds" to tpBounds, "pendingPriceBounds" to if (type == "MARKET") null else pendingBounds(i, side, type, p),
        "estimatedProfitAtTakeProfit" to gain?.let(::money), "estimatedLossAtStopLoss" to loss?.let(::money),
        "canPlace" to errors.isEmpty(),
        "errors" to errors.map { obj("field" to it.field, "code" to it.code, "message" to it.message) },
        "equity" to money(summary.equity), "freeMargin" to money(summary.freeMargin),
        "marginLevel" to summary.level?.let { money(it) },
        "marginCallLevel" to "100.00", "stopOutLevel" to "50.00", "marginIncrease" to money(margin),
        "freeMarginUsagePercent" to usage?.let { money(it) },
        "lossAtStopLossPercent" to loss?.takeIf { summary.equity.signum() > 0 }
            ?.let { money(it.abs() * HUNDRED / summary.equity) },
        "profitAtTakeProfitPercent" to gain?.takeIf { summary.equity.signum() > 0 }?.let { money(it * HUNDRED / summary.equity) },
        "riskWarnings" to warnings,
    )
}

/** RiskSizeDto: the volume that loses the chosen risk at the stop loss. */
private fun State.sizeByRisk(a: TradingAccount, b: Body): JsonObject {
    val i = market.find(b.str("symbol")) ?: throw invalid("symbol", "Unknown symbol")
    val side = b.enum("side", listOf("BUY", "SELL"))
    val type = b.optEnum("type", listOf("MARKET", "LIMIT", "STOP")) ?: "MARKET"
    val p = priceFor(a, i)
    val entry = b.price("price", i)?.toDouble()?.takeIf { type != "MARKET" } ?: if (side == "BUY") p.ask else p.bid
    val pip = i.pipSize.toDouble()
    val stop = b.price("stopLoss", i)?.toDouble() ?: b.optDec("stopLossPips")?.let { entry - it.toDouble() * pip * dir(side) }
    val summary = summaryOf(a)
    val errors = mutableListOf<JsonObject>()
    if (stop == null || (entry - stop) * dir(side) <= 0) errors += obj("field" to "stopLoss", "code" to "REQUIRED",
        "message" to "Set a stop loss below a buy or above a sell")
    val riskPercent = b.optDec("riskPercent")
    val risk = b.optDec("riskAmount") ?: riskPercent?.let { summary.equity * it / HUNDRED } ?: BigDecimal.ONE.also {
        errors += obj("field" to "riskPercent", "code" to "REQUIRED", "message" to "Enter the risk as a percent or an amount")
    }
    val distance = stop?.let { abs(entry - it) } ?: 0.0
    val lossPerLot = dec(market.convert(distance * i.contractSize, i.quote, a.currency)).setScale(2, RoundingMode.HALF_UP)
    val raw = if (lossPerLot.signum() > 0) risk.divide(lossPerLot, 4, RoundingMode.DOWN) else ZERO
    val marginPerLot = marginFor(a, i, BigDecimal.ONE, entry)
    val byMargin = if (marginPerLot.signum() > 0) summary.freeMargin.max(ZERO).divide(marginPerLot, 2, RoundingMode.DOWN) else raw
    var volume = raw.setScale(2, RoundingMode.DOWN)
    val limit = when {
        volume < MIN_VOLUME -> "MIN_VOLUME".also { volume = MIN_VOLUME }
        volume > BigDecimal(i.maxVolume) -> "MAX_VOLUME".also { volume = BigDecimal(i.maxVolume) }
        volume > byMargin -> "FREE_MARGIN".also { volume = byMargin }
        else -> "NONE"
    }
    val ok = errors.isEmpty() && volume >= MIN_VOLUME
    val loss = lossPerLot * volume
    return obj(
        "symbol" to i.symbol, "side" to side, "type" to type, "entryPrice" to px(entry, i.digits),
        "stopLoss" to stop?.let { px(it, i.digits) }.orEmpty(),
        "stopLossPips" to money(dec(distance / pip)), "equity" to money(summary.equity), "riskAmount" to money(risk),
        "riskPercent" to (riskPercent ?: if (summary.equity.signum() > 0) risk * HUNDRED / summary.equity else null)
            ?.let(::money),
        "lossPerLot" to money(lossPerLot), "rawVolume" to raw.setScale(4, RoundingMode.DOWN).toPlainString(),
        "volume" to if (ok) money(volume) else null,
        "lossAtStopLoss" to if (ok) money(loss) else null,
        "lossAtStopLossPercent" to if (ok && summary.equity.signum() > 0) money(loss * HUNDRED / summary.equity) else null,
        "requiredMargin" to if (ok) money(marginPerLot * volume) else null, "freeMargin" to money(summary.freeMargin),
        "limitedBy" to limit,
        "explanation" to if (!ok) "" else
            "Risking ${money(risk)} ${a.currency} with the stop ${money(dec(distance / pip))} pips away gives ${money(volume)} lots.",
        "errors" to errors,
    )
}
