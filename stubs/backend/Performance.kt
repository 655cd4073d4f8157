/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Trading performance of one account over a period, computed from its closed positions, deals and
 * balance operations in the caller's time zone: summary, per symbol / day / weekday / hour, long
 * versus short, the balance curve and one day's trades.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

private fun zone(c: Call): ZoneId = c.q("tz")?.let { runCatching { ZoneId.of(it) }.getOrNull() } ?: ZoneOffset.UTC

private fun ratio(a: BigDecimal, b: BigDecimal) = if (b.signum() == 0) null else money(a.divide(b, 4, RoundingMode.HALF_UP))

private fun total(list: List<Position>) = list.fold(ZERO) { t, p -> t + p.net }

/** trades / wins / losses / netProfit of [list]. */
private fun bucket(list: List<Position>): Map<String, Any?> = linkedMapOf(
    "trades" to list.size, "wins" to list.count { it.net.signum() > 0 }, "losses" to list.count { it.net.signum() < 0 },
    "netProfit" to money(total(list)),
)

private fun ref(p: Position) = obj("positionId" to p.id, "number" to p.number, "symbol" to p.symbol, "side" to p.side,
    "volume" to money(p.initialVolume), "netProfit" to money(p.net), "closedAt" to p.closedAt)

private fun trade(p: Position) = obj(
    "positionId" to p.id, "number" to p.number, "symbol" to p.symbol, "side" to p.side, "volume" to money(p.initialVolume),
    "openPrice" to px(p.openPrice, p.inst.digits), "closePrice" to p.closePrice?.let { px(it, p.inst.digits) },
    "stopLoss" to p.stopLoss?.let { px(it, p.inst.digits) }, "takeProfit" to p.takeProfit?.let { px(it, p.inst.digits) },
    "profit" to money(p.realized), "swap" to "0.00", "commission" to money(p.commission), "netProfit" to money(p.net),
    "closeReason" to p.closeReason, "openedAt" to p.openedAt, "closedAt" to p.closedAt,
)

/** Longest run of wins (or losses) in closing order. */
private fun streak(list: List<Position>, sign: Int) = list.fold(0 to 0) { (best, run), p ->
    val r = if (p.net.signum() == sign) run + 1 else 0
    maxOf(best, r) to r
}.first

private fun State.closedIn(a: TradingAccount, from: Instant, to: Instant) =
    positions.values.filter { it.account == a && it.status == "CLOSED" && it.closedAt!! >= from && it.closedAt!! < to }
        .sortedBy { it.closedAt }

/** Balance changes of [a] in time order: trade results, commissions and balance operations. */
private fun State.balanceEvents(a: TradingAccount): List<Triple<Instant, BigDecimal, Boolean>> =
    (deals.filter { it.position.account == a }.map { Triple(it.executedAt, it.profit + it.commission, false) } +
        a.operations.map { Triple(it.at, it.amount, true) }).sortedBy { it.first }

private fun State.performance(a: TradingAccount, period: String, c: Call): JsonObject {
    val zone = zone(c)
    val today = LocalDate.now(zone)
    fun date(name: String) = c.q(name)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: throw invalid(name, "$name must be yyyy-MM-dd")
    val start = when (period) {
        "TODAY" -> today
        "WEEK" -> today.with(DayOfWeek.MONDAY)
        "MONTH" -> today.withDayOfMonth(1)
        "THREE_MONTHS" -> today.minusMonths(3).plusDays(1)
        "YEAR" -> today.withDayOfYear(1)
        "ALL" -> a.createdAt.atZone(zone).toLocalDate()
        "CUSTOM" -> date("from")
        else -> throw invalid("period", "Unknown period")
    }
    val end = if (period == "CUSTOM") date("to") else today
    if (end < start) throw invalid("to", "The end is before the start")
    val from = start.atStartOfDay(zone).toInstant()
    val to = end.plusDays(1).atStartOfDay(zone).toInstant()
    val trades = closedIn(a, from, to)
    val events = balanceEvents(a)
    val startBalance = a.balance - events.filter { it.first >= from }.fold(ZERO) { t, e -> t + e.second }
    val inRange = events.filter { it.first >= from && it.first < to }
    val ops = inRange.filter { it.third }.map { it.second }
    val wins = trades.filter { it.net.signum() > 0 }
    val losses = trades.filter { it.net.signum() < 0 }
    val grossProfit = total(wins)
    val grossLoss = total(losses)
    var peak = startBalance
    var balance = startBalance
    var drawdown = ZERO
    var drawdownPercent: BigDecimal? = null
    for (p in trades) {
        balance += p.net
        peak = peak.max(balance)
        if (peak - balance > drawdown) {
            drawdown = peak - balance
            drawdownPercent = if (peak.signum() > 0) drawdown * HUNDRED / peak else null
        }
    }
    val bySymbol = trades.groupBy { it.symbol }
    fun side(side: String) = trades.filter { it.side == side }.let { list ->
        js(bucket(list) + mapOf("side" to side, "winRate" to ratio(BigDecimal(list.count { it.net.signum() > 0 }) * HUNDRED,
            BigDecimal(list.size)),
            "grossProfit" to money(total(list.filter { it.net.signum() > 0 })),
            "grossLoss" to money(total(list.filter { it.net.signum() < 0 }))))
    }
    val days = generateSequence(maxOf(start, end.minusDays(399))) { it.plusDays(1) }.takeWhile { it <= end }.toList()
    var running = startBalance + events.filter { it.first >= from && it.first < days.first().atStartOfDay(zone).toInstant() }
        .fold(ZERO) { t, e -> t + e.second }
    val curve = days.map { d ->
        val dayEvents = events.filter { it.first.atZone(zone).toLocalDate() == d }
        running += dayEvents.fold(ZERO) { t, e -> t + e.second }
        obj("date" to d.toString(), "balance" to money(running),
            "netProfit" to money(dayEvents.filter { !it.third }.fold(ZERO) { t, e -> t + e.second }),
            "deposit" to money(dayEvents.filter { it.third }.fold(ZERO) { t, e -> t + e.second }))
    }
    val local = { p: Position -> p.closedAt!!.atZone(zone) }
    return obj(
        "accountId" to a.id, "accountNumber" to a.number.toInt(), "accountType" to a.type, "currency" to a.currency,
        "period" to period,
        "timeZone" to zone.id, "startDate" to start.toString(), "endDate" to end.toString(), "from" to from, "to" to to,
        "summary" to obj(
            "trades" to trades.size, "wins" to wins.size, "losses" to losses.size,
            "breakeven" to trades.size - wins.size - losses.size,
            "netProfit" to money(total(trades)), "grossProfit" to money(grossProfit), "grossLoss" to money(grossLoss),
            "profit" to money(trades.fold(ZERO) { t, p -> t + p.realized }),
            "commission" to money(trades.fold(ZERO) { t, p -> t + p.commission }),
            "swap" to "0.00", "winRate" to ratio(BigDecimal(wins.size) * HUNDRED, BigDecimal(trades.size)),
            "profitFactor" to ratio(grossProfit, grossLoss.abs()),
            "averageWin" to ratio(grossProfit, BigDecimal(wins.size)), "averageLoss" to ratio(grossLoss, BigDecimal(losses.size)),
            "averageTrade" to ratio(total(trades), BigDecimal(trades.size)), "averageR" to null,
            "tradesWithStopLoss" to trades.count { it.stopLoss != null },
            "largestWin" to wins.maxByOrNull { it.net }?.let(::ref), "largestLoss" to losses.minByOrNull { it.net }?.let(::ref),
            "longestWinStreak" to streak(trades, 1), "longestLossStreak" to streak(trades, -1), "maxDrawdown" to money(drawdown),
            "maxDrawdownPercent" to drawdownPercent?.let(::money), "bestSymbol" to bySymbol.maxByOrNull { total(it.value) }?.key,
            "worstSymbol" to bySymbol.minByOrNull { total(it.value) }?.key,
            "deposit" to money(ops.filter { it.signum() > 0 }.fold(ZERO, BigDecimal::add)),
            "withdrawal" to money(ops.filter { it.signum() < 0 }.fold(ZERO) { t, x -> t - x }),
            "startBalance" to money(startBalance),
            "endBalance" to money(startBalance + inRange.fold(ZERO) { t, e -> t + e.second }),
        ),
        "bySymbol" to bySymbol.map { (symbol, list) -> js(bucket(list) + mapOf("symbol" to symbol,
            "volume" to money(list.fold(ZERO) { t, p -> t + p.initialVolume }))) },
        "byDay" to trades.groupBy { local(it).toLocalDate() }.map { (d, list) -> js(bucket(list) + ("date" to d.toString())) },
        "byWeekday" to trades.groupBy { local(it).dayOfWeek.value }.toSortedMap()
            .map { (d, list) -> js(bucket(list) + ("weekday" to d)) },
        "byHour" to trades.groupBy { local(it).hour }.toSortedMap().map { (h, list) -> js(bucket(list) + ("hour" to h)) },
        "long" to side("BUY"), "short" to side("SELL"), "balanceCurve" to curve,
    )
}

/** The `performance` routes. */
internal fun Routes.performance(s: State) {
    get("trading-accounts/{accountId}/performance") { c -> s.performance(c.account(s),
        c.q("period") ?: throw invalid("period", "period is required", "REQUIRED"), c) }
    get("trading-accounts/{accountId}/performance/day") { c ->
        val a = c.account(s)
        val zone = zone(c)
        val day = c.q("date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
            ?: throw invalid("date", "date must be yyyy-MM-dd")
        val trades = s.closedIn(a, day.atStartOfDay(zone).toInstant(), day.plusDays(1).atStartOfDay(zone).toInstant())
        obj("date" to day.toString(), "timeZone" to zone.id, "currency" to a.currency, "trades" to trades.take(500).map(::trade),
            "summary" to js(bucket(trades)), "truncated" to (trades.size > 500))
    }
}
