/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Content: stories (seen per client), banners, news and analysis articles, trading signals, and an
 * economic calendar generated deterministically per day, with per-client reminders that fire as
 * notifications; the `content/…` routes.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.abs

/** A calendar event template: country, currency, title, impact, unit and typical value. */
private class EventKind(val country: String, val currency: String?, val title: String, val impact: String, val unit: String?,
    val value: Double?)

private val EVENT_KINDS = listOf(
    EventKind("US", "USD", "Non-Farm Payrolls", "HIGH", "K", 180.0),
    EventKind("US", "USD", "CPI y/y", "HIGH", "%", 3.1),
    EventKind("EU", "EUR", "ECB Interest Rate Decision", "HIGH", "%", 4.0),
    EventKind("GB", "GBP", "GDP m/m", "MEDIUM", "%", 0.2),
    EventKind("DE", "EUR", "Ifo Business Climate", "MEDIUM", null, 87.0),
    EventKind("JP", "JPY", "BoJ Press Conference", "HIGH", null, null),
    EventKind("US", "USD", "Initial Jobless Claims", "MEDIUM", "K", 215.0),
    EventKind("CN", null, "Manufacturing PMI", "LOW", null, 50.1),
    EventKind("US", "USD", "Crude Oil Inventories", "LOW", "M", -1.2),
)
private val EVENT_HOURS = listOf(8 * 60 + 30, 13 * 60 + 30, 15 * 60)

/** Stories, banners, articles and signals, built once with generated images. */
internal class Content(private val s: State) {
    private val palette = listOf(0x1E88E5, 0x43A047, 0xF4511E, 0x8E24AA, 0x00897B, 0xFDD835)
    private fun img(name: String) = s.imageUrl(name, palette[abs(name.hashCode()) % palette.size])
    private fun ago(hours: Long) = s.startedAt - Duration.ofHours(hours)

    val stories = listOf(
        "story_start" to ("Getting started" to listOf(
            Triple("Practise first", "Your demo account has 10 000 virtual dollars to try any market.", "/trade"),
            Triple("Fund in minutes", "Deposit by card, bank transfer, crypto or e-wallet.", "/fund"))),
        "story_markets" to ("Markets this week" to listOf(
            Triple("Gold near its highs", "Traders watch the inflation data for the next move.", "/trade/XAUUSD"),
            Triple("EUR/USD in a range", "The pair has held a tight range ahead of the ECB.", "/trade/EURUSD"))),
    ).map { (id, group) ->
        id to obj("id" to id, "title" to group.first, "coverImageUrl" to img(id),
            "slides" to group.second.mapIndexed { n, (title, body, link) ->
                obj("id" to "${id}_$n", "imageUrl" to img("${id}_$n"), "title" to title, "body" to body, "ctaLabel" to "Open",
                    "link" to link, "durationMs" to 5000L)
            })
    }

    val banners = listOf(
        listOf("Get a 20% deposit bonus", "On your first deposits to a real account", "/fund", "HOME", 1),
        listOf("Invite friends", "Earn a commission on every lot they trade", "/referrals", "HOME", 2),
        listOf("Withdrawals within 24 hours", "To your bank, e-wallet or crypto wallet", "/fund/payout-accounts", "FUND", 1),
        listOf("Trade gold", "Spreads from 0.25 on XAU/USD", "/trade/XAUUSD", "TRADE", 1),
        listOf("Economic calendar", "Never miss a market-moving release", "/discover/calendar", "DISCOVER", 1),
    ).mapIndexed { n, (title, subtitle, link, placement, priority) ->
        obj("id" to "ban_$n", "title" to title, "subtitle" to subtitle, "imageUrl" to img("banner_$n"),
            "ctaLabel" to "Learn more",
            "link" to link, "placement" to placement, "priority" to priority)
    }

    val articles = listOf(
        listOf("NEWS", "Forex", "Dollar steadies ahead of inflation data", listOf("EURUSD", "USDJPY"), 2L),
        listOf("NEWS", "Metals", "Gold holds near record as yields ease", listOf("XAUUSD"), 5L),
        listOf("NEWS", "Crypto", "Bitcoin swings widen after ETF flows", listOf("BTCUSD"), 9L),
        listOf("NEWS", "Stocks", "Apple shares edge up before earnings", listOf("AAPL"), 20L),
        listOf("NEWS", "Energies", "Oil slips as inventories build", listOf("USOIL"), 30L),
        listOf("ANALYSIS", "Forex", "EUR/USD: the range holds, for now", listOf("EURUSD"), 4L),
        listOf("ANALYSIS", "Indices", "US 500 weekly outlook", listOf("US500"), 26L),
        listOf("EDUCATION", "Forex", "What is a pip, and what is it worth?", listOf("EURUSD"), 72L),
        listOf("VIDEO", "Forex", "Placing your first trade", emptyList<String>(), 96L),
    ).mapIndexed { n, (kind, category, title, symbols, hours) ->
        val slug = (title as String).lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        obj("id" to "art_$n", "slug" to slug, "kind" to kind, "title" to title,
            "summary" to "$title — what it means for traders.",
            "imageUrl" to if (n % 2 == 0) img(slug) else null, "source" to "Stand-in Research", "category" to category,
            "symbols" to symbols,
            "publishedAt" to ago(hours as Long),
            "body" to "## $title\n\nPrices moved on the latest data. Watch the levels shown on the chart and size positions " +
                "for the risk you accept.",
            "author" to "Market desk", "videoUrl" to if (kind == "VIDEO") "https://example.com/videos/first-trade" else null)
    }

    val signals = listOf(
        listOf("EURUSD", "BUY", "INTRADAY", 0.004), listOf("XAUUSD", "BUY", "SHORT_TERM", 0.012),
        listOf("USDJPY", "SELL", "INTRADAY", 0.005),
        listOf("BTCUSD", "SELL", "MEDIUM_TERM", 0.05), listOf("US500", "BUY", "SHORT_TERM", 0.015),
    ).mapIndexed { n, (symbol, direction, horizon, move) ->
        val i = s.market.instrument(symbol as String)
        val entry = s.market.price(i, 0).bid
        val d = if (direction == "BUY") 1 else -1
        obj("id" to "sig_$n", "symbol" to i.symbol, "displayName" to i.displayName, "category" to i.category,
            "direction" to direction,
            "horizon" to horizon,
            "title" to "${i.displayName}: ${(direction as String).lowercase()} towards " + px(entry * (1 + d * (move as Double)), i.digits),
            "summary" to "Momentum favours a ${direction.lowercase()} while the price holds the stop.",
            "body" to "Entry near ${px(entry, i.digits)}; the set-up fails below the stop.",
            "entryPrice" to px(entry, i.digits), "targetPrice" to px(entry * (1 + d * move), i.digits),
            "stopPrice" to px(entry * (1 - d * move / 2), i.digits),
            "imageUrl" to null, "source" to "Stand-in Research", "publishedAt" to ago(n + 1L),
            "expiresAt" to s.startedAt + Duration.ofDays(2))
    }

    /** The calendar's events of [day], the same on every call. */
    fun eventsOn(day: LocalDate): List<Pair<String, JsonObject>> {
        if (day.dayOfWeek.value > 5) return emptyList()
        val n = day.toEpochDay()
        return (0..1).map { k ->
            val kind = EVENT_KINDS[((n * 3 + k * 5) % EVENT_KINDS.size).toInt()]
            val at = day.atStartOfDay().toInstant(ZoneOffset.UTC) + Duration.ofMinutes(EVENT_HOURS[((n + k) % EVENT_HOURS.size)
                .toInt()].toLong())
            fun v(shift: Int) = kind.value?.let { "%.1f".format(java.util.Locale.ROOT, it + ((n + shift) % 5 - 2) * 0.1) }
            "evt_${n}_$k" to obj("id" to "evt_${n}_$k", "title" to kind.title, "countryCode" to kind.country,
                "currency" to kind.currency,
                "impact" to kind.impact, "scheduledAt" to at, "previous" to v(1), "forecast" to v(0),
                "actual" to if (at < Instant.now()) v(3) else null,
                "unit" to kind.unit, "description" to "${kind.title} for ${kind.country}.")
        }
    }

    fun event(id: String): JsonObject? = id.split('_').getOrNull(1)?.toLongOrNull()
        ?.let { eventsOn(LocalDate.ofEpochDay(it)).toMap()[id] }
}

/** Adds the caller's reminder to an EconomicEventDto. */
private fun withReminder(e: JsonObject,
    client: Client?) = JsonObject(e + ("reminderMinutesBefore" to js(client?.reminders?.get(e.s("id")))))

/** Fires due event reminders as notifications. */
internal fun State.fireReminders(content: Content) {
    val now = Instant.now()
    for (c in clients.values) for ((id, minutes) in c.reminders) {
        if (id in c.remindersFired) continue
        val e = content.event(id) ?: continue
        if (Instant.parse(e.s("scheduledAt")) - Duration.ofMinutes(minutes.toLong()) <= now) {
            c.remindersFired += id
            notify(c, "ECONOMIC_EVENT", "${e.s("title")} in $minutes min", "${e.s("countryCode")} · ${e.s("impact")} impact",
                "/discover/calendar/$id")
        }
    }
}

/** The `content/…` routes. */
internal fun Routes.content(s: State, content: Content) {
    get("content/stories", public = true) { c ->
        content.stories.map { (id, g) -> JsonObject(g + ("seen" to js(c.clientOrNull?.storiesSeen?.contains(id) == true))) }
    }
    post("content/stories/{id}/seen") { c ->
        if (content.stories.none { it.first == c.p("id") }) throw notFound("Story")
        c.client.storiesSeen += c.p("id")
        null
    }
    get("content/banners", public = true) { c -> content.banners.filter { it.s("placement") == c.q("placement") } }
    get("content/news", public = true) { c ->
        val q = c.q("q")?.lowercase()
        c.page(content.articles.filter { a ->
            (c.q("kind") == null || a.s("kind") == c.q("kind")) &&
                (c.q("category") == null || a.s("category").equals(c.q("category"), true)) &&
                c.q("symbol")?.let { "\"$it\"" in a["symbols"].toString() } != false &&
                (q == null || q in a.s("title")!!.lowercase() || q in a.s("summary")!!.lowercase())
        }) { JsonObject(it - "body" - "author" - "videoUrl") }
    }
    get("content/news/{slug}", public = true) { c -> content.articles.firstOrNull { it.s("slug") == c.p("slug") }
        ?: throw notFound("Article") }
    get("content/signals") { c ->
        c.page(content.signals.filter { sg -> listOf("category", "symbol", "horizon")
            .all { c.q(it) == null || sg.s(it) == c.q(it) } })
    }
    get("content/signals/{id}") { c -> content.signals.firstOrNull { it.s("id") == c.p("id") } ?: throw notFound("Signal") }
    get("content/economic-events", public = true) { c ->
        val from = c.qInstant("from") ?: throw invalid("from", "from is required", "REQUIRED")
        val to = c.qInstant("to") ?: throw invalid("to", "to is required", "REQUIRED")
        if (Duration.between(from, to) > Duration.ofDays(62)) throw invalid("to", "The range is limited to 62 days")
        fun set(name: String) = c.q(name)?.split(',')?.map { it.trim() }?.toSet()
        val day = from.atZone(ZoneOffset.UTC).toLocalDate()
        generateSequence(day) { it.plusDays(1) }.takeWhile { !it.atStartOfDay().toInstant(ZoneOffset.UTC).isAfter(to) }
            .flatMap { content.eventsOn(it) }.map { it.second }
            .filter { e ->
                val at = Instant.parse(e.s("scheduledAt"))
                at >= from && at <= to && set("impact")?.contains(e.s("impact")) != false &&
                    set("countries")?.contains(e.s("countryCode")) != false &&
                        set("currencies")?.contains(e.s("currency")) != false
            }.map { withReminder(it, c.clientOrNull) }.toList()
    }
    get("content/economic-events/{id}", public = true) { c -> withReminder(content.event(c.p("id")) ?: throw notFound("Event"),
        c.clientOrNull) }
    put("content/economic-events/{id}/reminder") { c ->
        val e = content.event(c.p("id")) ?: throw notFound("Event")
        val minutes = c.body.int("minutesBefore")
        if (minutes !in listOf(5, 15, 30, 60)) throw invalid("minutesBefore", "Choose 5, 15, 30 or 60 minutes")
        if (Instant.parse(e.s("scheduledAt")) <= Instant.now()) throw fail("CONFLICT", "This event has already started")
        c.client.reminders[e.s("id")!!] = minutes
        c.client.remindersFired -= e.s("id")!!
        withReminder(e, c.client)
    }
    delete("content/economic-events/{id}/reminder") { c ->
        c.client.reminders.remove(c.p("id")) ?: throw notFound("Reminder")
        null
    }
}
