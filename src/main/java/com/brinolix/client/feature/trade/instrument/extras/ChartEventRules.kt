/*
 * Turns fetched economic calendar entries into chart overlay events. range gives the fetch window
 * of fourteen days either side of now. filter narrows the entries to that same window, keeps only
 * the wanted impacts and currencies, and pairs each one with its parsed epoch milliseconds.
 * toChartEvents maps those pairs to ChartEvent, taking both description lines from an EventTexts.
 * Passing filter's output straight to toChartEvents means each event's time is parsed only once.
 */
package com.brinolix.client.feature.trade.instrument.extras

import com.brinolix.client.core.chart.overlay.ChartEvent
import com.brinolix.client.core.chart.overlay.ChartEventImpact
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.EventImpact
import java.time.Instant
import java.util.Locale

object ChartEventRules {

    /**
     * Fourteen days in milliseconds, 14 × 86,400,000 = 1,209,600,000.
     */
    const val PAST_MS = 14L * 24 * 60 * 60 * 1000

    const val FUTURE_MS = 14L * 24 * 60 * 60 * 1000

    val IMPACTS: Set<EventImpact> = setOf(EventImpact.HIGH, EventImpact.MEDIUM)

    /**
     * Comma-joined names sorted by descending ordinal, so the query string is the same whatever
     * order the set iterates in.
     */
    val IMPACT_QUERY: String = IMPACTS.sortedByDescending { it.ordinal }.joinToString(",") { it.name }

    /**
     * Both bounds are inclusive in filter. For example, nowMs = 2,000,000,000,000 gives
     * 1,998,790,400,000 to 2,001,209,600,000.
     */
    fun range(nowMs: Long): Pair<Instant, Instant> =
        Instant.ofEpochMilli(nowMs - PAST_MS) to Instant.ofEpochMilli(nowMs + FUTURE_MS)

    fun filter(events: List<EconomicEventDto>, currencies: Collection<String>, nowMs: Long): List<Pair<Long, EconomicEventDto>> {
        // With no currencies nothing can match, so the result is empty before any parsing.
        if (currencies.isEmpty()) return emptyList()
        // Codes are trimmed and uppercased in the root locale, so " eur" matches "EUR". An event
        // with a null currency maps to null, which is never in this set.
        val codes = currencies.mapTo(HashSet()) { it.trim().uppercase(Locale.ROOT) }
        return events
            .asSequence()
            .filter { it.impact in IMPACTS }
            .filter { it.currency?.trim()?.uppercase(Locale.ROOT) in codes }
            // Events with an unparsable schedule are dropped.
            .mapNotNull { event -> runCatching { Instant.parse(event.scheduledAt).toEpochMilli() }.getOrNull()?.let { it to event } }
            .filter { (epochMs, _) -> epochMs >= nowMs - PAST_MS && epochMs <= nowMs + FUTURE_MS }
            .distinctBy { (_, event) -> event.id }
            .sortedWith(compareBy({ it.first }, { -it.second.impact.ordinal }))
            .toList()
    }

    /**
     * Each description holds two lines: the time with currency and impact, then actual, forecast
     * and previous, each with the event's unit applied.
     */
    fun toChartEvents(events: List<Pair<Long, EconomicEventDto>>, texts: EventTexts): List<ChartEvent> =
        events.map { (epochMs, event) ->
            ChartEvent(
                id = id(event.id),
                timeMs = epochMs,
                impact = when (event.impact) {
                    EventImpact.HIGH -> ChartEventImpact.HIGH
                    EventImpact.MEDIUM -> ChartEventImpact.MEDIUM
                    EventImpact.LOW -> ChartEventImpact.LOW
                },
                title = event.title,
                lines = listOf(
                    texts.whenAndImpact(Instant.ofEpochMilli(epochMs), event.currency, event.impact),
                    texts.values(
                        actual = event.actual.withUnit(event.unit),
                        forecast = event.forecast.withUnit(event.unit),
                        previous = event.previous.withUnit(event.unit),
                    ),
                ),
            )
        }

    /**
     * Prefixes the id to keep event overlay ids apart, for example "42" becomes "event:42".
     */
    fun id(eventId: String): String = EVENT_PREFIX + eventId

    // Appends the unit unless the value is blank or already ends with it.
    private fun String?.withUnit(unit: String?): String? {
        val value = this?.trim().orEmpty()
        if (value.isEmpty()) return null
        val suffix = unit?.trim().orEmpty()
        // For example, "2.5" with "%" gives "2.5%", while "2.5%" stays unchanged.
        return if (suffix.isEmpty() || value.endsWith(suffix)) value else "$value$suffix"
    }

    private const val EVENT_PREFIX = "event:"
}
