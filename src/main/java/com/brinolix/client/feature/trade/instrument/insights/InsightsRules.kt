/*
 * Holds pure, stateless rules for the analytics widget, each computed only from its arguments,
 * with the current time supplied by the caller. Event times are parsed through
 * TradeFormat.parseInstant, and events whose time cannot be parsed are dropped rather than treated
 * as an error.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.model.TradeMode
import com.brinolix.client.feature.trade.format.TradeFormat

/** Чистые правила виджета аналитики. */
object InsightsRules {

    /** Сколько ближайших событий показываем по умолчанию. */
    const val MAX_EVENTS: Int = 4

    /**
     * Окно (24 ч) до начала события, в котором для него показывается
     * таймер «через …».
     */
    const val COUNTDOWN_WINDOW_MS: Long = 24L * 60L * 60L * 1000L

    /**
     * This is the angle for a total of ±1; e.g. 0.5 maps to 45 and -2 is clamped to -90.
     */
    private const val MAX_ANGLE = 90.0

    private const val PERCENT = 100

    /**
     * Ближайшие события: только будущие (`scheduledAt >= now`), отсортированы
     * по времени, не больше [max]. Неразбираемые `scheduledAt` выкидываем.
     */
    fun upcomingEvents(
        events: List<EconomicEventDto>,
        nowMs: Long,
        max: Int = MAX_EVENTS,
    ): List<EconomicEventDto> =
        events
            .mapNotNull { event -> TradeFormat.parseInstant(event.scheduledAt)?.toEpochMilli()?.to(event) }
            .filter { (at, _) -> at >= nowMs }
            .sortedBy { (at, _) -> at }
            .take(max)
            .map { (_, event) -> event }

    /**
     * Событие, для которого показываем «через …»: первое по порядку списка,
     * которое ещё не наступило на момент [nowMs] и начнётся не позже чем через
     * [COUNTDOWN_WINDOW_MS]. null — такого нет.
     */
    fun countdownEventId(events: List<EconomicEventDto>, nowMs: Long): String? =
        events
            .firstNotNullOfOrNull { event ->
                val at = TradeFormat.parseInstant(event.scheduledAt)?.toEpochMilli()
                    ?: return@firstNotNullOfOrNull null
                // Both bounds are inclusive: with now = 0, an event at 0 or exactly 24 h qualifies
                // and one a millisecond past either bound does not. List order decides, so the
                // earliest qualifying event is found only when the list is sorted, as
                // upcomingEvents returns it.
                if (at >= nowMs && at - nowMs <= COUNTDOWN_WINDOW_MS) event.id else null
            }

    /**
     * Делёная полоска настроений — проценты ДОЛЖНЫ дать в сумме 100, иначе
     * индикатор врёт. Полоска валидна только при `sufficient`, покупках в
     * 0..100 и сумме 100; иначе возвращается нейтральная пустая полоска.
     */
    fun sentimentBar(sentiment: SentimentDto): SentimentBar {
        val buy = sentiment.buyPercent
        val sell = sentiment.sellPercent
        // sell is not range-checked on its own, because buy in 0..100 with a sum of 100 already
        // keeps it in 0..100.
        if (sentiment.sufficient &&
            buy != null && sell != null &&
            buy in 0..PERCENT && buy + sell == PERCENT
        ) {
            // The sell share is passed first; e.g. buy 60 and sell 40 give SentimentBar(40, 60,
            // true), while buy 70 and sell 40 give the empty bar.
            return SentimentBar(sell, buy, true)
        }
        return SentimentBar(0, 0, false)
    }

    /**
     * Статус рынка для шапки. Режим «только закрытие» важнее открытости рынка;
     * для закрытого рынка передаётся [nextOpenAtMs].
     */
    fun headerStatus(
        tradeMode: TradeMode,
        marketOpen: Boolean,
        nextOpenAtMs: Long?,
    ): HeaderStatus = when {
        // This is checked first, so a close-only instrument never reports Closed and its
        // nextOpenAtMs is dropped.
        tradeMode == TradeMode.CLOSE_ONLY -> HeaderStatus.CloseOnly
        marketOpen -> HeaderStatus.Open
        else -> HeaderStatus.Closed(nextOpenAtMs)
    }

    /**
     * Угол стрелки дуги: [total] ограничивается [-1..1] и переводится
     * в ±90° от «прямо вверх».
     */
    fun needleAngle(total: Double): Float = (total.coerceIn(-1.0, 1.0) * MAX_ANGLE).toFloat()
}
