/*
 * Keeps two chart overlays in sync for one symbol: trade-history markers built from a cache of
 * deals, and economic events for the instrument's currencies. The init block starts three
 * collectors on the given scope. The first resets the cache when the history switch or the active
 * account changes. The second refetches and rebuilds when this symbol's positions change. The
 * third polls events while the layer is on. onVisibleRange supplies the window that fetchVisible
 * loads through DealWindow. rebuild turns the cache into markers and pushes them only when they
 * differ.
 */
package com.brinolix.client.feature.trade.instrument.extras

import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.InsightsSource
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.domain.EventCurrencies
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Внешние данные, которые режим торговли рисует поверх свечей: маркеры сделок
 * и позиций по инструменту и экономические события по его валютам. События
 * обновляются раз в 15 минут, сделки подгружаются под видимый диапазон.
 */
class ChartExtrasController(
    private val scope: CoroutineScope,
    private val symbol: String,
    private val live: ChartLive,
    private val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
    private val content: InsightsSource,
    private val texts: ChartExtrasTexts,
    /** Текущий снимок инструмента, из него берется число знаков цены. */
    private val detail: () -> InstrumentDetailDto?,
    /** Потоки инструмента и переключателей слоев. */
    details: Flow<InstrumentDetailDto?>,
    switches: Flow<ChartExtrasSwitches>,
    private val onMarkers: (List<MarkerOverlay>) -> Unit,
    private val clock: () -> Long = System::currentTimeMillis,
) {

    /** Текущие маркеры; при каждом изменении они же уходят в [onMarkers]. */
    var markers: List<MarkerOverlay> = emptyList()
        private set

    /**
     * The account the cached deals belong to; a finished fetch compares against it to drop a
     * response from a previous account.
     */
    private var accountId: String? = null

    /** Кэш загруженных сделок по id. */
    private val deals = LinkedHashMap<String, DealDto>()

    /**
     * The time range already loaded into deals; null means nothing is loaded, so DealWindow.needed
     * works from scratch.
     */
    private var covered: DealWindow.Range? = null
    /**
     * At most one fetch runs at a time, because fetchVisible returns while this job is active.
     */
    private var fetchJob: Job? = null
    /**
     * True only when the switch is on and an account exists; every fetch and every marker build
     * checks it.
     */
    private var historyOn = false
    /**
     * Until the first onVisibleRange call both bounds are 0, so fetchVisible returns at its first
     * guard.
     */
    private var visibleFrom = 0L
    private var visibleTo = 0L

    init {
        scope.launch {
            switches.map { it.tradeHistory }
                .distinctUntilChanged()
                .combine(accounts.activeAccountId) { on, account -> on to account }
                .distinctUntilChanged()
                .collect { (on, account) ->
                    historyOn = on && account != null
                    accountId = account
                    // reset runs before the new fetch so markers from the old account or setting
                    // never mix with new ones.
                    reset()
                    if (historyOn) fetchVisible()
                }
        }

        // Позиции по символу: при их изменении окно сделок перечитывается.
        scope.launch {
            // The first emission is the starting snapshot rather than a change, so it only
            // rebuilds; later emissions mean a position opened, closed or changed volume.
            var first = true
            accounts.live.map { a ->
                a?.positions.orEmpty().filter { it.symbol == symbol }.map { it.id to it.volume }
            }
                .distinctUntilChanged()
                .collect {
                    if (first) {
                        first = false
                    } else {
                        if (historyOn) {
                            // The cache is kept so markers stay visible, but dropping covered
                            // forces the whole visible window to be requested again.
                            fetchJob?.cancel()
                            fetchJob = null
                            covered = null
                            fetchVisible()
                        }
                    }
                    rebuild()
                }
        }

        // События по валютам инструмента, пока слой включен.
        scope.launch {
            // With no instrument the list is empty, and the empty case below clears the events
            // layer.
            details.map { d -> d?.let { EventCurrencies.of(it.baseCurrency, it.quoteCurrency) }.orEmpty() }
                .distinctUntilChanged()
                .combine(switches.map { it.economicEvents }.distinctUntilChanged()) { cur, on ->
                    if (on) cur else emptyList()
                }
                .distinctUntilChanged()
                .collectLatest { currencies ->
                    if (currencies.isEmpty()) {
                        live.events = emptyList()
                        return@collectLatest
                    }
                    // The loop ends only by cancellation, when collectLatest sees a new currency
                    // list or the scope ends.
                    while (true) {
                        loadEvents(currencies)
                        delay(EVENTS_REFRESH_MS)
                    }
                }
        }
    }

    /**
     * The range is stored even while history is off, so switching it on can fetch at once.
     */
    fun onVisibleRange(fromMs: Long, toMs: Long) {
        visibleFrom = fromMs
        visibleTo = toMs
        if (historyOn) fetchVisible()
    }

    private fun reset() {
        fetchJob?.cancel()
        fetchJob = null
        covered = null
        deals.clear()
        rebuild()
    }

    private fun fetchVisible() {
        if (visibleTo <= visibleFrom || fetchJob?.isActive == true) return
        val account = accountId ?: return
        // Returns null when covered already spans what is needed.
        val need = DealWindow.needed(visibleFrom, visibleTo, covered, clock()) ?: return

        fetchJob = scope.launch {
            // Страницы собираются целиком, в кэш они попадают только после проверки счета.
            val fetched = ArrayList<DealDto>()
            val from = Instant.ofEpochMilli(need.fromMs)
            // Открытый правый край заменяется текущим временем с запасом в минуту.
            val to = Instant.ofEpochMilli(
                if (need.toMs == Long.MAX_VALUE) clock() + PRESENT_MARGIN_MS else need.toMs,
            )
            // Reads at most 2 pages of 100. For example, with total 150, page 1 returns 100 and
            // 100 < 150, so page 2 returns 50, which is short and breaks the loop. Any failed page
            // ends the job without touching the cache or covered.
            var page = 1
            while (page <= MAX_PAGES) {
                val result = trading.deals(account, from, to, page, PAGE_SIZE, symbol)
                if (result !is ApiResult.Success) return@launch
                fetched += result.data.items
                if (result.data.items.size < PAGE_SIZE || page * PAGE_SIZE >= result.data.total) break
                page++
            }
            // Счет мог смениться за время запроса, ответ старого сюда не пишем.
            if (account != accountId || !historyOn) return@launch

            // If covered is null, merged equals need and nothing is cleared.
            val merged = DealWindow.merge(covered, need)
            // Если объединение дало только новый диапазон, прежний кэш сбрасывается.
            if (merged == need && covered != null) deals.clear()

            // Потолок кэша: при переполнении он сбрасывается.
            val overflow = deals.size + fetched.size > MAX_DEALS
            if (overflow) deals.clear()
            // Deals are keyed by id, so a refetch replaces a deal rather than duplicating it.
            for (deal in fetched) deals[deal.id] = deal
            covered = if (overflow) need else merged
            rebuild()
            // Видимый диапазон мог сдвинуться за время запроса, проверяем его снова.
            fetchJob = null
            fetchVisible()
        }
    }

    private fun rebuild() {
        val built = if (!historyOn) {
            emptyList()
        } else {
            val a = accounts.live.value
            TradeHistoryMarkers.build(
                deals.values,
                a?.positions.orEmpty(),
                symbol,
                detail()?.digits ?: DEFAULT_DIGITS,
                a?.account?.currency.orEmpty(),
                texts,
            )
        }
        // Equal lists are not pushed again, which avoids redundant onMarkers calls from the
        // positions collector.
        if (built == markers) return
        markers = built
        onMarkers(markers)
    }

    private suspend fun loadEvents(currencies: List<String>) {
        // Окно и фильтр событий берутся из [ChartEventRules].
        val now = clock()
        val (from, to) = ChartEventRules.range(now)
        val result = content.events(currencies, from, to, ChartEventRules.IMPACT_QUERY)
        // On failure the previously set events stay on the chart until the next tick.
        if (result !is ApiResult.Success) return
        live.events = ChartEventRules.toChartEvents(ChartEventRules.filter(result.data, currencies, now), texts)
    }

    private companion object {
        /** Запас правой границы запроса. */
        const val PRESENT_MARGIN_MS = 60_000L

        /** Потолок числа сделок в кэше. */
        const val MAX_DEALS = 2_000
        /**
         * Together with MAX_PAGES this caps one fetch at 200 deals.
         */
        const val PAGE_SIZE = 100
        const val MAX_PAGES = 2

        /** Период обновления событий. */
        const val EVENTS_REFRESH_MS = 15 * 60_000L

        /** Число знаков цены, пока инструмент не загружен. */
        const val DEFAULT_DIGITS = 5
    }
}
