/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Market data: a handful of instruments, quotes that take a small mean-reverting random walk on
 * each tick (priced per account type's spread markup), candles generated deterministically from a
 * seed per symbol and timeframe (the current candle closes at the live price), sparklines, movers,
 * most traded, sentiment and the `instruments*` / `market/…` routes.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneOffset
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/** One tradable symbol and its contract. [spread] is the raw spread in points; [vol] the daily volatility. */
internal class Instrument(
    val symbol: String, val displayName: String, val description: String, val category: String, val country: String?,
    val base: String?, val quote: String, val digits: Int, val contractSize: Int, val contractUnit: String, val pipSize: String,
    val spread: Int, val maxLeverage: Int, val price: Double, val vol: Double, val popular: Boolean, val calcMode: String,
    val stopsLevel: Int, val maxVolume: String = "100",
) {
    val point = 10.0.pow(-digits)
    val sortOrder get() = INSTRUMENTS.indexOf(this) + 1
    val seed = symbol.hashCode().toLong()
}

internal val INSTRUMENTS = listOf(
    Instrument("EURUSD", "EUR/USD", "Euro vs US Dollar", "FOREX", null, "EUR", "USD", 5, 100_000, "EUR", "0.0001", 6, 500, 1.0850,
        0.005, true, "FOREX", 10),
    Instrument("GBPUSD", "GBP/USD", "British Pound vs US Dollar", "FOREX", null, "GBP", "USD", 5, 100_000, "GBP", "0.0001", 9,
        500, 1.2700, 0.006, true, "FOREX", 10),
    Instrument("USDJPY", "USD/JPY", "US Dollar vs Japanese Yen", "FOREX", null, "USD", "JPY", 3, 100_000, "USD", "0.01", 8, 500,
        151.50, 0.006, false, "FOREX", 10),
    Instrument("XAUUSD", "Gold", "Gold vs US Dollar", "METALS", null, "XAU", "USD", 2, 100, "oz", "0.1", 25, 200, 2350.00, 0.01,
        true, "CFD", 50),
    Instrument("USOIL", "US Crude Oil", "WTI crude oil", "ENERGIES", "US", null, "USD", 2, 1000, "barrels", "0.01", 4, 100, 78.50,
        0.02, false, "CFD", 20),
    Instrument("US500", "US 500", "S&P 500 index", "INDICES", "US", null, "USD", 2, 1, "index", "0.1", 50, 200, 5200.00, 0.01,
        true, "CFD", 100),
    Instrument("AAPL", "Apple", "Apple Inc.", "STOCKS", "US", null, "USD", 2, 1, "shares", "0.01", 4, 20, 190.00, 0.015, false,
        "CFD", 10),
    Instrument("BTCUSD", "Bitcoin", "Bitcoin vs US Dollar", "CRYPTO", null, "BTC", "USD", 2, 1, "BTC", "1", 3000, 20, 65000.00,
        0.03, true, "CFD", 1000, "10"),
)

private val CATEGORY_NAMES = linkedMapOf(
    "FOREX" to "Forex", "STOCKS" to "Stocks", "METALS" to "Metals", "INDICES" to "Indices", "ENERGIES" to "Energies",
    "CRYPTO" to "Crypto", "ETFS" to "ETFs", "FUTURES" to "Futures",
)

/** Bid/ask of one symbol as one account sees it. */
internal class Price(val bid: Double, val ask: Double, val spread: Int)

/** Live state of one symbol: mid price, day open, day range. */
private class Tick(var mid: Double, val anchor: Double, val dayOpen: Double) {
    var high = mid
    var low = mid
    var time = System.currentTimeMillis()
}

private val TF_MINUTES = mapOf("M1" to 1L, "M5" to 5L, "M15" to 15L, "M30" to 30L, "H1" to 60L, "H4" to 240L, "D1" to 1440L,
    "W1" to 10080L, "MN1" to 43200L)
private const val WEEK_OFFSET = 4 * 86_400_000L // 1970-01-05 was a Monday

/** Quotes, candles and the market routes' data. */
internal class Market(private val s: State) {
    private val ticks = INSTRUMENTS.associate { i ->
        val r = Random(i.seed)
        val anchor = i.price * (1 + r.nextDouble(-0.01, 0.01))
        i.symbol to Tick(anchor, anchor, anchor * (1 + r.nextDouble(-0.012, 0.012)))
    }

    fun find(symbol: String) = INSTRUMENTS.firstOrNull { it.symbol.equals(symbol, ignoreCase = true) }
    fun instrument(symbol: String) = find(symbol) ?: throw notFound("Instrument $symbol")

    /** Moves every price one step of its walk (pulled back towards its anchor). */
    fun step() {
        val now = System.currentTimeMillis()
        for (i in INSTRUMENTS) {
            val t = ticks.getValue(i.symbol)
            val gauss = (1..3).sumOf { s.random.nextDouble(-1.0, 1.0) } / 1.5
            t.mid = (t.mid + t.mid * i.vol / 100 * gauss + (t.anchor - t.mid) * 0.01).coerceAtLeast(i.point)
            t.high = max(t.high, t.mid)
            t.low = min(t.low, t.mid)
            t.time = now
        }
    }

    /** Puts [symbol]'s mid price at [mid] (a hook for tests and runs). */
    fun set(symbol: String, mid: Double) {
        val t = ticks.getValue(instrument(symbol).symbol)
        t.mid = mid
        t.high = max(t.high, mid)
        t.low = min(t.low, mid)
        t.time = System.currentTimeMillis()
    }

    fun mid(symbol: String) = ticks.getValue(symbol).mid

    /** Bid/ask with [markup] points added to the raw spread (odd points on the ask, like the app's Pricing). */
    fun price(i: Instrument, markup: Int): Price {
        val mid = ticks.getValue(i.symbol).mid
        val bid = round(mid - i.spread / 2 * i.point - markup / 2 * i.point, i.digits)
        val ask = round(bid + (i.spread + markup) * i.point, i.digits)
        return Price(bid, ask, i.spread + markup)
    }

    /** QuoteDto of [i] for an account with [markup]. */
    fun quote(i: Instrument, markup: Int): JsonObject {
        val t = ticks.getValue(i.symbol)
        val p = price(i, markup)
        val change = round(p.bid - t.dayOpen, i.digits)
        return obj(
            "symbol" to i.symbol, "bid" to p.bid, "ask" to p.ask, "spreadPoints" to p.spread, "digits" to i.digits,
            "high" to round(max(t.high, p.bid), i.digits), "low" to round(min(t.low, p.bid), i.digits), "change" to change,
            "changePercent" to round(change / t.dayOpen * 100, 2), "time" to t.time, "marketOpen" to true, "nextOpenAt" to null,
        )
    }

    /** Converts [amount] in [from] currency to [to] at mid prices. */
    fun convert(amount: Double, from: String, to: String): Double = if (from == to) amount else amount * usd(from) / usd(to)

    private fun usd(ccy: String) = when (ccy) {
        "USD" -> 1.0
        "EUR" -> mid("EURUSD")
        "GBP" -> mid("GBPUSD")
        "JPY" -> 1 / mid("USDJPY")
        else -> 1.0
    }

    private fun minutes(tf: String) = TF_MINUTES[tf] ?: throw invalid("timeframe", "Unknown timeframe")

    /** Index of the candle holding [ms]. */
    private fun index(tf: String, ms: Long): Long = when (tf) {
        "W1" -> Math.floorDiv(ms - WEEK_OFFSET, 7 * 86_400_000L)
        "MN1" -> Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC).let { (it.year - 1970) * 12L + it.monthValue - 1 }
        else -> Math.floorDiv(ms, minutes(tf) * 60_000)
    }

    /** Open time of candle [n]. */
    private fun start(tf: String, n: Long): Long = when (tf) {
        "W1" -> n * 7 * 86_400_000L + WEEK_OFFSET
        "MN1" -> YearMonth.of(1970 + (n / 12).toInt(), (n % 12).toInt() + 1).atDay(1).atStartOfDay().toInstant(ZoneOffset.UTC)
            .toEpochMilli()
        else -> n * minutes(tf) * 60_000
    }

    /** The seeded path's close of candle [n]: a few slow waves plus noise around the anchor. */
    private fun path(i: Instrument, tf: String, n: Long): Double {
        val seed = i.seed * 31 + tf.hashCode()
        val amp = i.vol * sqrt(minutes(tf) / 1440.0)
        val phase = Random(seed).nextDouble(0.0, 6.28)
        val wave = 5 * amp * sin(n * 0.05 + phase) + 2.5 * amp * sin(n * 0.17 + 2 * phase) + amp * noise(seed, n)
        return ticks.getValue(i.symbol).anchor * (1 + wave.coerceIn(-0.3, 0.3))
    }

    private fun noise(seed: Long, n: Long) = Random(seed xor (n * -7046029254386353131L)).nextDouble(-1.0, 1.0)

    /** CandleDto [n]; the current candle ends at [live] (the bid). */
    private fun candle(i: Instrument, tf: String, n: Long, live: Double?): JsonObject {
        val open = path(i, tf, n - 1)
        val close = live ?: path(i, tf, n)
        val r = Random(i.seed * 17 + tf.hashCode() * 7 + n)
        val amp = i.vol * sqrt(minutes(tf) / 1440.0)
        val high = max(open, close) * (1 + amp * 0.4 * r.nextDouble())
        val low = min(open, close) * (1 - amp * 0.4 * r.nextDouble())
        return obj(
            "time" to start(tf, n), "open" to round(open, i.digits), "high" to round(high, i.digits),
            "low" to round(low, i.digits),
            "close" to round(close, i.digits), "volume" to (100 + r.nextInt(900)).toLong(),
        )
    }

    /** CandlesResponse for the `from` / `to` (exclusive) / `limit` query. */
    fun candles(i: Instrument, tf: String, from: Long?, to: Long?, limit: Int): JsonObject {
        val now = System.currentTimeMillis()
        val current = index(tf, now)
        val last = min(current, if (to != null) index(tf, to - 1) else current)
        val first = from?.let { f -> index(tf, f).let { if (start(tf, it) < f) it + 1 else it } }
        val range = if (first != null) first..min(last, first + limit - 1) else (last - limit + 1)..last
        val bid = price(i, 0).bid
        return obj("symbol" to i.symbol, "timeframe" to tf, "digits" to i.digits,
            "candles" to range.map { candle(i, tf, it, if (it == current) bid else null) })
    }

    /** Change of [i] over [period] (DAY from the day open, else from the week's / month's candle open). */
    private fun change(i: Instrument, period: String): Pair<Double, Double> {
        val bid = price(i, 0).bid
        val open = when (period) {
            "WEEK" -> path(i, "W1", index("W1", System.currentTimeMillis()) - 1)
            "MONTH" -> path(i, "MN1", index("MN1", System.currentTimeMillis()) - 1)
            else -> ticks.getValue(i.symbol).dayOpen
        }
        return round(bid - open, i.digits) to round((bid - open) / open * 100, 2)
    }

    /** Share of buyers: a seeded crowd of ten plus the stand-in's own open positions. */
    private fun buyPercent(i: Instrument): Int {
        val open = s.positions.values.filter { it.symbol == i.symbol && it.status == "OPEN" }
        return ((abs(i.seed) % 7 + 2 + open.count { it.side == "BUY" }) * 100.0 / (10 + open.size)).roundToLong().toInt()
    }

    /** SentimentDto of [i]. */
    fun sentiment(i: Instrument): JsonObject = buyPercent(i).let {
        obj("symbol" to i.symbol, "buyPercent" to it, "sellPercent" to 100 - it, "sufficient" to true,
            "updatedAt" to System.currentTimeMillis())
    }

    fun listItem(i: Instrument): Map<String, Any?> = linkedMapOf(
        "id" to "ins_${i.symbol}", "symbol" to i.symbol, "displayName" to i.displayName, "description" to i.description,
        "category" to i.category, "country" to i.country, "baseCurrency" to i.base, "quoteCurrency" to i.quote,
        "digits" to i.digits,
        "logoUrl" to null, "isPopular" to i.popular, "tags" to listOfNotNull(i.category.lowercase(),
            "popular".takeIf { i.popular }),
        "tradeMode" to "FULL", "sortOrder" to i.sortOrder,
    )

    /** InstrumentDetailDto; [account] sets the effective leverage and commission. */
    fun detail(i: Instrument, account: TradingAccount?): JsonObject = js(listItem(i) + mapOf(
        "calcMode" to i.calcMode, "marginCurrency" to (if (i.calcMode == "FOREX") i.base else i.quote),
        "profitCurrency" to i.quote,
        "contractSize" to i.contractSize.toString(), "contractUnit" to i.contractUnit, "pointSize" to px(i.point, i.digits),
        "pipSize" to i.pipSize, "minVolume" to "0.01", "maxVolume" to i.maxVolume, "volumeStep" to "0.01",
        "maxTotalVolume" to (i.maxVolume.toInt() * 5).toString(), "stopsLevelPoints" to i.stopsLevel, "swapType" to "POINTS",
        "swapLong" to "-2.5", "swapShort" to "0.8", "tripleSwapDay" to 3, "maxLeverage" to i.maxLeverage,
        "effectiveLeverage" to account?.let { min(it.leverage, i.maxLeverage) }, "commissionPerLot" to account?.kind?.commission,
        "tradingHours" to obj("timezone" to "UTC", "holidays" to emptyList<Any>(),
            "days" to (1..7).map { obj("dayOfWeek" to it, "sessions" to listOf(obj("open" to "00:00", "close" to "24:00"))) }),
        "marketStatus" to obj("open" to true, "nextOpenAt" to null, "nextCloseAt" to null),
    )) as JsonObject

    /** Closes of the last candles for a sparkline, ending at the live bid. */
    fun sparkline(i: Instrument, period: String): List<Double> {
        val (tf, count) = when (period) { "WEEK" -> "H4" to 42; "MONTH" -> "D1" to 30; else -> "M30" to 48 }
        val current = index(tf, System.currentTimeMillis())
        return ((current - count + 1) until current).map { round(path(i, tf, it), i.digits) } + price(i, 0).bid
    }

    fun movers(direction: String, period: String, category: String?, limit: Int): List<JsonObject> =
        INSTRUMENTS.filter { category == null || it.category == category }.map { it to change(it, period) }
            .filter { (_, ch) -> direction == "BOTH" || (direction == "UP") == (ch.first > 0) }
            .sortedByDescending { abs(it.second.second) }.take(limit).map { (i, ch) ->
                obj("symbol" to i.symbol, "displayName" to i.displayName, "category" to i.category, "digits" to i.digits,
                    "price" to price(i, 0).bid, "change" to ch.first, "changePercent" to ch.second, "period" to period)
            }

    fun mostTraded(period: String, category: String?, limit: Int): List<JsonObject> {
        val factor = when (period) { "WEEK" -> 5; "MONTH" -> 21; else -> 1 }
        return INSTRUMENTS.filter { category == null || it.category == category }
            .map { i -> i to (abs(i.seed) % 4000 + 500) * factor + s.deals.count { it.symbol == i.symbol } }
            .sortedByDescending { it.second }.take(limit).mapIndexed { n, (i, count) ->
                obj("rank" to n + 1, "symbol" to i.symbol, "displayName" to i.displayName, "category" to i.category,
                    "tradesCount" to count, "buyPercent" to buyPercent(i).toDouble())
            }
    }

    fun categories() = CATEGORY_NAMES.entries.mapIndexedNotNull { n, (code, name) ->
        INSTRUMENTS.count { it.category == code }.takeIf { it > 0 }
            ?.let { obj("code" to code, "name" to name, "sortOrder" to n + 1, "instrumentCount" to it) }
    }
}

internal fun round(x: Double, digits: Int): Double = 10.0.pow(digits).let { floor(abs(x) * it + 0.5) / it * if (x < 0) -1 else 1 }

/** The `instruments*` and `market/…` routes. */
internal fun Routes.market(s: State) {
    val m = s.market
    /** Spread markup of the `accountId` query (the caller's own account), else none. */
    fun markup(c: Call) = c.q("accountId")?.let { id -> s.accounts[id]?.takeIf { it.clientId == c.clientOrNull?.id }
        ?.kind?.markup } ?: 0
    fun symbols(c: Call, name: String) = c.q(name)?.split(',')?.mapNotNull { m.find(it.trim()) } ?: INSTRUMENTS

    get("market/quotes", public = true) { c -> symbols(c, "symbols").map { m.quote(it, markup(c)) } }
    get("market/quotes/{symbol}", public = true) { c -> m.quote(m.instrument(c.p("symbol")), markup(c)) }
    get("market/candles/{symbol}", public = true) { c ->
        val tf = c.q("timeframe") ?: throw invalid("timeframe", "timeframe is required", "REQUIRED")
        m.candles(m.instrument(c.p("symbol")), tf, c.qLong("from"), c.qLong("to"), (c.qInt("limit") ?: 300).coerceIn(1, 1000))
    }
    get("instruments/categories", public = true) { m.categories() }
    get("instruments", public = true) { c ->
        val q = c.q("q")?.lowercase()
        val ccy = c.q("currency")
        INSTRUMENTS.filter { i ->
            (c.q("category") == null || i.category == c.q("category")) && (c.qBool("popular") != true || i.popular) &&
                (q == null || q in i.symbol.lowercase() || q in i.displayName.lowercase() || q in i.description.lowercase()) &&
                (c.q("country") == null || i.country == c.q("country")) && (ccy == null || i.base == ccy || i.quote == ccy)
        }.map { m.listItem(it) }
    }
    get("instruments/{symbol}", public = true) { c ->
        m.detail(m.instrument(c.p("symbol")), c.q("accountId")
            ?.let { id -> s.accounts[id]?.takeIf { it.clientId == c.clientOrNull?.id } })
    }
    get("market/sentiment", public = true) { c -> symbols(c, "symbols").take(50).map { m.sentiment(it) } }
    get("market/sentiment/{symbol}", public = true) { c -> m.sentiment(m.instrument(c.p("symbol"))) }
    get("market/sparklines", public = true) { c ->
        val period = c.q("period") ?: "DAY"
        symbols(c, "symbols").map { obj("symbol" to it.symbol, "period" to period, "points" to m.sparkline(it, period)) }
    }
    get("market/movers", public = true) { c ->
        m.movers(c.q("direction") ?: "BOTH", c.q("period") ?: "DAY", c.q("category"), c.qInt("limit") ?: 10)
    }
    get("market/most-traded", public = true) { c -> m.mostTraded(c.q("period") ?: "DAY", c.q("category"), c.qInt("limit") ?: 10) }
}
