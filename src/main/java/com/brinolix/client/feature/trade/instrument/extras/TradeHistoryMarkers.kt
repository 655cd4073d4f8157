/*
 * Turns an account's deals and open positions into chart marker overlays for one symbol. build
 * first filters the deals to the symbol, drops duplicate ids and unparsable times, and sorts the
 * rest by time, then by number. It then sums the closing profit per position. Next it asks
 * TradeMarkers.marker for each deal's marker and replaces the bottom text: the position result on
 * entries and the close time on exits. Open positions without an entry marker then get an extra
 * entry arrow. The deal loop fills entryPositionIds, which the open-position loop reads, so the
 * deal loop must run first.
 */
package com.brinolix.client.feature.trade.instrument.extras

import com.brinolix.client.core.chart.overlay.MarkerKind
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.DealEntry
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.instrument.trading.MarkerTexts
import com.brinolix.client.feature.trade.instrument.trading.OverlayIds
import com.brinolix.client.feature.trade.instrument.trading.TradeMarkers
import java.math.BigDecimal
import java.time.Instant

/**
 * Маркеры истории сделок на свечах — чистое преобразование [DealDto] +
 * открытых [PositionDto] в [MarkerOverlay] для текущего инструмента.
 *
 * Две смысловые фазы одной линии по `positionId`:
 *  - вход (`DealEntry.IN`)  → маркер входа с текстом результата (сумма profit
 *    закрывающих сделок позиции; если их нет — без текста);
 *  - выход (`DealEntry.OUT`) → маркер выхода с текстом времени закрытия.
 *
 * Плюс, для открытых позиций без маркера входа, — та же стрелка входа
 * BUY_IN/SELL_IN с текстом «Открыт …». Локализованные строки передаёт
 * вызывающий через [MarkerTexts].
 */
object TradeHistoryMarkers {

    /**
     * Every id string passed to OverlayIds.marker by openMarker starts with this prefix followed
     * by the position id.
     */
    private const val OPEN_PREFIX = "open-"

    /**
     * @param deals сделки аккаунта (можно передать все — отфильтруем по [symbol]).
     * @param openPositions открытые позиции для стрелок «Открыт …» по открытому
     *   времени. Те, у которых есть маркер входа из [deals], пропускаем (иначе дублир.).
     * @param symbol текущий инструмент.
     * @param digits точность цены чарта.
     * @param currency код валюты депозита для суффикса результата.
     * @param texts локализованные шаблоны.
     */
    fun build(
        deals: Collection<DealDto>,
        openPositions: List<PositionDto>,
        symbol: String,
        digits: Int,
        currency: String,
        texts: MarkerTexts,
    ): List<MarkerOverlay> {
        // Сделки инструмента, уникализированы, без неразбираемого времени и стабильно отсортированы (время → номер).
        val own = deals
            .asSequence()
            .filter { it.symbol == symbol }
            .distinctBy { it.id }
            .mapNotNull { deal -> instantOf(deal.executedAt)?.let { it to deal } }
            .sortedWith(compareBy({ it.first }, { it.second.number }))
            .map { it.second }
            .toList()

        // Накопленный результат по позиции — сумма profit только её закрывающих сделок.
        val resultByPos = HashMap<String, BigDecimal>()
        // Only OUT deals add to the sum, so a position with no closing deal has no key here and
        // its entry marker gets no bottom text; an unparsable profit counts as zero, e.g. profits
        // "12.5" and "-2" give 10.5.
        for (d in own) {
            if (d.entry == DealEntry.OUT) {
                resultByPos[d.positionId] = (resultByPos[d.positionId] ?: BigDecimal.ZERO)
                    .add(d.profit.toDecimalOrNull() ?: BigDecimal.ZERO)
            }
        }

        // The capacity is the upper bound: at most one marker per deal plus one per open position.
        val markers = ArrayList<MarkerOverlay>(own.size + openPositions.size)
        // Holds the positions that actually received an entry marker; the open-position loop below
        // skips these.
        val entryPositionIds = HashSet<String>()

        for (d in own) {
            // A deal with no marker is skipped entirely; if it is an IN deal, its position is not
            // recorded, so an open position may get an "opened" arrow instead.
            val marker = TradeMarkers.marker(d, digits, currency, texts) ?: continue
            // Every entry value other than IN goes to the exit branch below.
            if (d.entry == DealEntry.IN) {
                entryPositionIds.add(d.positionId)
                markers.add(
                    marker.copy(detail = resultByPos[d.positionId]?.let { texts.result(it, currency) }),
                )
            } else {
                // The close-time text uses the marker's own timeMs, not the raw executedAt string.
                val time = Instant.ofEpochMilli(marker.timeMs)
                markers.add(marker.copy(detail = texts.time(time)))
            }
        }

        // Открытые позиции без маркера входа → «Открыт …».
        for (p in openPositions) {
            // An open position is matched against deals by comparing its id with the deals'
            // positionId.
            if (p.symbol == symbol && p.id !in entryPositionIds) {
                openMarker(p, digits, texts)?.let(markers::add)
            }
        }

        return markers
    }

    /**
     * Returns null when the open price or the open time does not parse, so that position simply
     * gets no marker.
     */
    private fun openMarker(p: PositionDto, digits: Int, texts: MarkerTexts): MarkerOverlay? {
        val price = p.openPrice.toDecimalOrNull() ?: return null
        val time = instantOf(p.openedAt) ?: return null
        // Any side other than BUY gets the SELL_IN arrow.
        val isBuy = p.side == OrderSide.BUY
        return MarkerOverlay(
            id = OverlayIds.marker(OPEN_PREFIX + p.id),
            timeMs = time.toEpochMilli(),
            price = price.toDouble(),
            kind = if (isBuy) MarkerKind.BUY_IN else MarkerKind.SELL_IN,
            label = texts.opened(p.side, p.initialVolume, texts.price(price, digits), time),
            linkKey = p.id,
        )
    }

    /** ISO-8601 → [Instant]; null, если строка не разбирается. */
    private fun instantOf(iso: String): Instant? =
        runCatching { Instant.parse(iso) }.getOrNull()
}
