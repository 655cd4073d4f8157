/*
 * Turns chart gestures into account changes: drags, taps and context-menu picks on price lines
 * become proposed position-level, order-price, order-level or alert changes, which are held in a
 * ChartEditBook, checked against the instrument rules and sent through the trading or alert
 * repository. Each gesture handler books a change and calls publish, which rebuilds every overlay
 * from the live account, the alert list, the quote and the book entries. onConfirmChip then moves
 * a booked entry through its send phases inside a coroutine that calls apply. A drag is a session:
 * the first move on a new id starts it through beginDrag, later moves go to the
 * ChartDragController, and onLineDragEnd or onLineDragCancel clears the shared drag fields. A
 * side/volume-keyed preview cache supplies the value per price unit that money details and level
 * drag checks need, and it fetches at most once per key at a time.
 */
package com.brinolix.client.feature.trade.instrument.trading

import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.DragFeedback
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chart.overlay.ConfirmChipModel
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderPreviewRequest
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PriceAlertStatus
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.domain.ConfirmContext
import com.brinolix.client.feature.trade.domain.ConfirmPolicy
import com.brinolix.client.feature.trade.domain.Confirmation
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.ProtectionMath
import com.brinolix.client.feature.trade.domain.TradeAction
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.TradeMessage

import java.math.BigDecimal
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Chart-to-trading bridge: turns chart line drags, taps and context-menu picks into
 * position, order and alert changes. Positions, orders and alerts come from their
 * repositories — the chart only paints them — while [ChartEditBook] keeps the lines a
 * drag or menu pick proposed until they are confirmed, sent, applied or dropped.
 *
 * Every change is checked against the instrument rules ([ChartChanges.check]) before it
 * is sent. Dragging an existing protection level sends right away; other drags follow
 * [TradeAction.CHART_DRAG_LEVEL], and closing from the chart follows
 * [TradeAction.CHART_CLOSE], both decided through [ConfirmPolicy].
 *
 * Results are handed to the caller as [TradeMessage]s inside [TradeEvent]s.
 *
 * @param scope      the coroutine scope the send coroutines run on.
 * @param accounts   the shared account holder: live positions/orders for the
 *                   symbol, and the account id + currency for every send.
 * @param trading    sends modifications, cancellations, market closes and previews.
 * @param alerts     sends price-alert updates and deletions.
 * @param texts      the locale bundle (chips, confirm texts, send results, reasons).
 * @param detail     the instrument meta; null until loaded — drags are refused meanwhile.
 * @param quote      the live quote — mapped through [MarketPrices].
 * @param visibility the layer toggles, read on every publish.
 * @param scale      the shared protection scale — used for new default levels and the
 *                   marker merge distance.
 * @param emit       hands screen-owned events ([TradeEvent]s) to the caller.
 * @param confirmContext reads the confirmation-policy inputs ([ConfirmPolicy]) on
 *   every decision.
 * @param markers read on every publish — the marks painted above the level lines.
 */
class ChartTradingController(
    private val scope: CoroutineScope,
    private val symbol: String,
    /** The chart's live-report inbox: overlays and the drag validation ruler. */
    private val live: ChartLive,
    private val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
    private val alerts: PriceAlertRepository,
    private val texts: ChartTradingTexts,
    /** Live instrument meta — rules come from [InstrumentRules.of]. */
    private val detail: () -> InstrumentDetailDto?,
    /** The live quote — mapped through [MarketPrices.of] for the drag ruler. */
    private val quote: () -> QuoteDto?,
    /** Read on every mapper call — a per-layer toggle takes effect on the next publish. */
    private val visibility: () -> OverlayVisibility,
    /** Shared drag scale; read on every mapper call. */
    private val scale: () -> ProtectionScale,
    private val emit: (TradeEvent) -> Unit,
    /** Live confirmation-policy inputs; defaults to "no safety required". */
    private val confirmContext: () -> ConfirmContext = { ConfirmContext(false, false) },
    /** Current command-history/story marks, painted by the chart adapter. */
    private val markers: () -> List<MarkerOverlay> = { emptyList() }
) {
    /** Current objects for the drag rules ([ChartChanges.check]) and group expansion. */
    internal fun objects(): ChartObjects {
        // Without a loaded account this returns the default-constructed ChartObjects, so the
        // mapper, the drag rules and the tap handlers all see no account objects.
        val account = accounts.live.value ?: return ChartObjects()
        // Only this controller's symbol is kept, so lines of other instruments never reach this
        // chart.
        val positions = account.positions.filter { it.symbol == symbol }
        // Chart-managed = priced orders; market orders have no line to edit.
        val orders = account.orders.filter { it.symbol == symbol && it.type != OrderType.MARKET && it.price != null }
        // Only ACTIVE alerts for this symbol get a line, so triggered or inactive alerts cannot be
        // dragged or deleted from the chart.
        val alerts = alerts.alerts.value.filter { it.symbol == symbol && it.status == PriceAlertStatus.ACTIVE }
        // canTrade comes straight from the account flag and is what blocks order drags in
        // beginDrag and the send checks.
        return ChartObjects(positions = positions, orders = orders, alerts = alerts, canTrade = account.account.canTrade)
    }

    // This is null until the instrument detail arrives, and every caller treats null as "no
    // market": drags, default levels, prechecks and sends are refused.
    private fun rules(): InstrumentRules? = detail()?.let(InstrumentRules::of)
    // This is re-read on every call, so the drag ruler and the "pips away" detail always use the
    // newest quote. It is null without a quote.
    private fun market(): MarketPrices? = quote()?.let(MarketPrices::of)
    // This is an empty string while no account is loaded, and it is passed to money texts and drag
    // sessions as is.
    private fun currency(): String = accounts.live.value?.account?.currency.orEmpty()

    // ---- overlays ----------------------------------------------------------------

    /**
     * Re-maps and pushes the overlays — called after every book/value change. The
     * fallback precision serves the time before the instrument detail arrives.
     */
    fun publish() {
        // The rules are read once here so that digits, point size and pip size in this publish
        // come from the same instrument detail.
        val rules = rules()
        // Precision comes first from the instrument rules, then from the quote, and only then from
        // DEFAULT_DIGITS.
        val digits = rules?.digits ?: quote()?.digits ?: DEFAULT_DIGITS
        // Without rules the point size is derived from the digits; for example, 5 digits give 1
        // moved five places left, which is 0.00001.
        val pointSize = rules?.pointSize ?: BigDecimal.ONE.movePointLeft(digits)
        // Before the detail loads, pips and points are treated as the same size.
        val pipSize = rules?.pipSize ?: pointSize
        // One snapshot of the objects feeds the lines, the edits and the value maps, so all of
        // them describe the same positions and orders.
        val source = objects()
        // The overlays are replaced as a whole on every call. Any change to the book, the cache or
        // the visibility shows up only after the next publish.
        live.overlays = TradingOverlayMapper.map(
            OverlayInputs(
                digits = digits,
                pipSize = pipSize,
                point = pointSize,
                currency = currency(),
                positions = source.positions,
                orders = source.orders,
                alerts = source.alerts,
                market = market(),
                canTrade = source.canTrade,
                visibility = visibility(),
                null,
                edits = lineEdits(source, digits),
                orderValues = source.orders.mapNotNull { o ->
                    valueFor(o.side, o.volume)?.let { o.id to it }
                }.toMap(),
                positionValues = source.positions.mapNotNull { p ->
                    valueFor(p.side, p.volume)?.let { p.id to it }
                }.toMap(),
                markers = markers(),
                // A share of the visible price range; zero while the range is
                // unknown, so markers then never merge.
                mergeBand = scale().visibleRange
                    ?.takeIf { it.signum() > 0 }
                    ?.multiply(MERGE_SHARE)
                    ?: BigDecimal.ZERO
            ),
            texts
        )
    }

    /** The book entries, as the mapper's line presentation. */
    private fun lineEdits(objects: ChartObjects, digits: Int): Map<String, LineEdit> {
        // Without book entries there are no edits to present, so the map allocation is skipped.
        if (book.all.isEmpty()) return emptyMap()
        return HashMap<String, LineEdit>().apply {
            // Each book entry is keyed by the overlay id the mapper uses for its line. An entry
            // with neither a new price nor a base is skipped, because it has nothing to draw.
            book.all.forEach { (id, edit) ->
                // A dropped line keeps waiting at the drop point, even when its truth
                // reloads before the user answers.
                val shown = ChartChanges.newPrice(edit.change) ?: edit.base ?: return@forEach
                // detachedFrom is set only when a base exists, the change carries a new price and
                // the phase is not APPLIED. A removal (null new price) is therefore drawn at its
                // base without a detached copy, and once applied the line stops showing its old
                // price.
                put(
                    id,
                    LineEdit(
                        price = shown.toDouble(),
                        // The original price stays visible while a new price is pending.
                        ghostPrice = edit.base?.toDouble()
                            ?.takeIf { edit.phase != EditPhase.APPLIED && ChartChanges.newPrice(edit.change) != null },
                        confirm = if (edit.phase == EditPhase.CONFIRM) confirmChip(edit, objects, digits) else null,
                        busy = edit.phase == EditPhase.SENDING
                    )
                )
            }
        }
    }

    /** The Confirm/Cancel chip content for an edit that is ready to be sent. */
    private fun confirmChip(edit: ChartEdit, objects: ChartObjects, digits: Int): ConfirmChipModel {
        // The chip describes the entry's own stored base rather than a fresh read of the object,
        // so the text matches what will be sent.
        val (text, detail) = describe(edit.change, edit.base, objects, digits)
        // Confirm and cancel labels come from the locale bundle; only the sentence and the detail
        // depend on the change.
        return ConfirmChipModel(text = text, secondary = detail, confirmLabel = texts.confirm(), cancelLabel = texts.cancel())
    }

    /**
     * The chip sentence "what changes", with the paired detail line: for a level the
     * money / pips distance from the entry, for an order move the distance from the
     * market. [objects] and [digits] default to the current reads.
     */
    internal fun describe(
        change: ChartChange,
        base: BigDecimal?,
        objects: ChartObjects = objects(),
        digits: Int = rules()?.digits ?: DEFAULT_DIGITS
    ): Pair<String, String?> {
        // This stays null until the detail loads, and the pips parts of the details are then left
        // out.
        val pipSize = rules()?.pipSize
        return when (change) {
            is ChartChange.PositionLevel -> {
                // A null price means the level is being removed, so only the removal sentence is
                // returned and there is no detail line.
                val price = change.price
                    ?: return texts.removeLevel(change.kind) to null
                // The position may already be gone; the text is still built, but levelDetail then
                // returns null for lack of a side and entry.
                val position = objects.position(change.positionId)
                val entry = position?.openPrice.toDecimalOrNull()
                // For positions the value prefers the live profit and falls back to the preview
                // cache (see positionValue).
                val pipValue = position?.let {
                    positionValue(it.side, entry, it.currentPrice, it.profit, it.volume)
                }
                // The sentence is the level kind at the formatted new price, wrapped by texts.set.
                val text = texts.set(texts.levelAt(change.kind, texts.price(price, digits)))
                // The detail measures the new level from the position's entry price.
                text to levelDetail(position?.side, price, entry, pipValue, pipSize)
            }
            is ChartChange.OrderLevel -> {
                val price = change.price
                    ?: return texts.removeLevel(change.kind) to null
                val order = objects.order(change.orderId)
                // For a pending order the levels are measured from the order's own price, not from
                // the market.
                val entry = order?.price.toDecimalOrNull()
                // Value only from the preview cache.
                val pipValue = order?.let { valueFor(it.side, it.volume) }
                val text = texts.set(texts.levelAt(change.kind, texts.price(price, digits)))
                text to levelDetail(order?.side, price, entry, pipValue, pipSize)
            }
            is ChartChange.OrderPrice -> {
                // If the order is gone, the sentence falls back to the bare formatted price.
                val order = objects.order(change.orderId)
                val text = order?.let { texts.orderAt(it.side, it.type, texts.price(change.price, digits)) }
                    ?: texts.price(change.price, digits)
                // A resting order states how far the new price lies from the market
                // price it would open at.
                var detail: String? = null
                // The distance needs a found order, a known pip size and a quote; if any is
                // missing, the detail stays null.
                if (order != null && pipSize != null) {
                    val prices = market()
                    if (prices != null) {
                        // Worked example: a BUY order moved to 1.1000 while openPrice(BUY) is
                        // 1.1050 gives a difference of -0.0050, which texts.pips converts with a
                        // pip size of 0.0001. The sign is kept.
                        val away = change.price.subtract(prices.openPrice(order.side))
                        detail = texts.pipsAway(texts.pips(away, pipSize))
                    }
                }
                // The order sentence is wrapped as a move, and the distance rides along as the
                // detail.
                texts.moveOrder(text) to detail
            }
            is ChartChange.AlertPrice ->
                texts.moveAlert(texts.price(change.price, digits)) to null
            is ChartChange.AlertDelete ->
                texts.deleteAlert(base?.let { texts.price(it, digits) }.orEmpty()) to null
        }
    }

    /**
     * The level detail: money when a value per price unit is known, and pips from
     * the entry when the pip size is known. Null without a side or entry, or when
     * neither part is available.
     */
    private fun levelDetail(
        side: OrderSide?,
        price: BigDecimal,
        entry: BigDecimal?,
        pipValue: BigDecimal?,
        pipSize: BigDecimal?
    ): String? {
        // Without a side or an entry there is nothing to measure from, so no detail is shown.
        if (side == null || entry == null) return null
        // At most two parts are collected, money first and then pips, in this fixed order.
        val parts = buildList(2) {
            pipValue?.let {
                // The money part is the profit or loss at the new level, from the entry, the side
                // and the value per price unit, labelled with the account currency.
                add(texts.signedMoney(ProtectionMath.money(price, entry, side, it), currency()))
            }
            // The pips part is the signed distance price − entry. For example, with entry 1.2000,
            // price 1.1950 and pip size 0.0001 the distance is -0.0050.
            if (pipSize != null) add(texts.pips(texts.pips(price.subtract(entry), pipSize)))
        }
        // With both parts the result reads "money · pips". With neither part, the empty join
        // becomes null, so the chip shows no detail line.
        return parts.joinToString(SEPARATOR).ifEmpty { null }
    }

    // ---- drag ----------------------------------------------------------------------

    /**
     * A drag move on a line: a new id first starts a [ChartDragController] session
     * against the current objects; returns the ruler feedback.
     */
    fun onLineDrag(id: String, price: Double): DragFeedback {
        // A new id, or no active session (clearDrag nulls dragId), starts a session first; later
        // moves of the same drag go straight to the controller.
        if (dragId != id) {
            // A refused start leaves dragId null, so every further move retries beginDrag and
            // reports the current refusal reason.
            beginDrag(id)?.let { reason ->
                return DragFeedback.Blocked(price, reason).also { lastFeedback = it }
            }
        }
        // If no controller exists, the move is reported as blocked with the "gone" text rather
        // than failing.
        val fb = drag?.move(price) ?: DragFeedback.Blocked(price, texts.gone())
        // The newest feedback is kept so onLineDragEnd can toast the last blocking reason.
        lastFeedback = fb
        return fb
    }

    /**
     * Starts a drag session from the current objects; returns the refusal reason when
     * nothing may be dragged. For levels the value per price unit comes from the
     * position's live profit or the preview cache, and a preview is requested when
     * neither is known. The market ruler reads [market] on every move.
     */
    private fun beginDrag(id: String): String? {
        // Any previous session is dropped first, even one that never ended, so state from an
        // earlier line cannot leak into this drag.
        clearDrag()
        // Without instrument rules a drag cannot be validated, so it is refused as having no
        // market.
        val rules = rules() ?: return texts.noMarket()
        val o = objects()
        // The id is resolved against the current position and order ids; an id that no longer
        // matches a live object is refused as gone.
        val ref = OverlayIds.parse(id, o.positions.map { it.id }.toHashSet(), o.orders.map { it.id }.toHashSet())
            ?: return texts.gone()
        // A line whose edit is already being sent cannot be dragged again until the send finishes.
        if (book.isBusy(id)) return texts.busy()
        // Only a whole order line is refused here when the account cannot trade; other refs rely
        // on ChartChanges.check at send time.
        if (ref is OverlayRef.Order && !o.canTrade) return texts.tradingBlocked()
        // A draft change for this ref lets ChartChanges resolve the drag target and the line's
        // current price; the dropped price is built separately in onLineDragEnd.
        val draft = ChartChanges.fromDrag(ref, BigDecimal.ONE) ?: return texts.gone()
        val target = ChartChanges.targetOf(draft, o) ?: return texts.gone()
        // A null base means the line has no current price, for example a level that does not exist
        // yet on the position or order.
        val base = ChartChanges.currentPrice(draft, o)
        // Dragging a level that has no current price keeps its waiting book entry, because that
        // entry is the line being dragged. For every other line a waiting entry is dropped and the
        // overlays are republished, so the drag starts from the real line.
        val clearsWaitingDraft = base == null &&
            (ref is OverlayRef.PositionLevel || ref is OverlayRef.OrderLevel)
        if (!clearsWaitingDraft && book.dropWaiting(id)) publish()
        // Level targets need the value per price unit for their drag check: positions
        // use live profit when available, orders the shared preview value.
        var entry: BigDecimal? = null
        // This stays null until a value is known; the session then checks without money, and
        // requestValue may fill it in later.
        var incomingPerUnit: BigDecimal? = null
        // This key is remembered for the session so a preview that lands mid-drag can update this
        // drag.
        var valueKey: String? = null
        when (ref) {
            is OverlayRef.PositionLevel -> {
                // If the position has vanished, the session still starts, with no entry and no
                // value.
                val p = o.position(ref.positionId)
                if (p != null) {
                    entry = p.openPrice.toDecimalOrNull()
                    // Live profit is preferred; the preview cache is used only when profit-based
                    // derivation is impossible.
                    incomingPerUnit = positionValue(p.side, entry, p.currentPrice, p.profit, p.volume)
                    valueKey = valueKey(p.side, p.volume)
                    // A missing value triggers a background preview, so the value can still arrive
                    // during the drag.
                    if (incomingPerUnit == null) requestValue(p.side, p.volume)
                }
            }
            is OverlayRef.OrderLevel -> {
                // Order levels use the order's own price as the entry and take their value only
                // from the shared preview cache.
                val order = o.order(ref.orderId)
                if (order != null) {
                    entry = order.price.toDecimalOrNull()
                    incomingPerUnit = valueFor(order.side, order.volume)
                    valueKey = valueKey(order.side, order.volume)
                    // The same preview request as for positions; the key is shared, so an order
                    // and a position with the same side and volume share one fetch.
                    if (incomingPerUnit == null) requestValue(order.side, order.volume)
                }
            }
            else -> Unit
        }
        // The market is passed as a function reference, so the ruler reads a fresh quote on every
        // move instead of the quote at drag start.
        val ctrl = ChartDragController(rules, currency(), texts, market = ::market)
        // A line without a current price starts the session at NaN rather than at any real price.
        ctrl.begin(DragSession(id, target, entry, incomingPerUnit, base?.toDouble() ?: Double.NaN))
        // The session fields are set only after every refusal check has passed, so a refused start
        // leaves them all null.
        drag = ctrl
        dragId = id
        dragRef = ref
        dragBase = base
        dragValueKey = valueKey
        return null
    }

    /**
     * Drag released: the session validates the drop and, on success, the change is
     * booked and possibly sent right away. A refusal is shown as a toast with the
     * last blocking reason.
     */
    fun onLineDragEnd(id: String, price: Double) {
        // The session state is captured before clearDrag wipes it, because the rest of this method
        // still needs it.
        val ctrl = drag
        val ref = dragRef
        val base = dragBase
        // This local copy of lastFeedback keeps the reason that was shown during the drag, even
        // though clearDrag resets the field.
        val lastFeedback = lastFeedback
        clearDrag()
        // A drag whose start was refused has no controller, so it ends here silently with no
        // toast.
        if (ctrl == null || ref == null) return
        // The controller validates the drop and returns the accepted price, or null when the drop
        // is not allowed.
        val value = ctrl.end()
        if (value == null) {
            (lastFeedback as? DragFeedback.Blocked)?.let { emit(TradeEvent.Message(TradeMessage.Plain(it.reason))) }
            return
        }
        // compareTo ignores the scale, so dropping 1.10 on a line at 1.1000 counts as no movement
        // and books nothing.
        if (base != null && base.compareTo(value) == 0) return   // no movement — nothing to book
        val change = ChartChanges.fromDrag(ref, value) ?: return
        // If the book does not take the change, nothing is published or sent.
        if (!book.propose(change, base)) return
        // Publishing before any send shows the line at its drop point at once, together with its
        // chip or busy state.
        publish()
        // Moving an existing level sends right away, a new level waits for its chip;
        // other moves follow the CHART_DRAG_LEVEL policy.
        val isLevel = ref is OverlayRef.PositionLevel || ref is OverlayRef.OrderLevel
        // For levels, an existing level (non-null base) is sent immediately, while a newly created
        // level waits for its chip.
        val sendNow = if (isLevel) {
            base != null
        } else {
            // An order price or alert move is sent without a chip only when the policy requires no
            // confirmation.
            ConfirmPolicy.decide(TradeAction.CHART_DRAG_LEVEL, confirmContext()) == Confirmation.NONE
        }
        if (sendNow) {
            // This takes the same path as a chip confirmation, so immediate sends get the same
            // recheck, busy state and result toast.
            onConfirmChip(ChartChanges.overlayId(change), true)
        }
    }

    /** Drag interrupted: cancels the session, nothing is booked. */
    fun onLineDragCancel(id: String) {
        // The controller is told to cancel before the fields are cleared; nothing was booked, so
        // there is no need to publish.
        drag?.cancel()
        clearDrag()
    }

    // This resets every drag field together, so no field can survive from an older session.
    private fun clearDrag() {
        drag = null
        dragId = null
        dragRef = null
        dragBase = null
        dragValueKey = null
        lastFeedback = null
    }

    // These fields are non-null only between a successful beginDrag and the next clearDrag.
    private var drag: ChartDragController? = null
    private var dragId: String? = null
    private var dragRef: OverlayRef? = null
    private var dragBase: BigDecimal? = null
    private var dragValueKey: String? = null

    /** The last feedback of the active drag — decides the silent end vs the toast. */
    private var lastFeedback: DragFeedback? = null

    // ---- confirm chip ----------------------------------------------------------------

    /**
     * Confirm tap: the chip's Confirm — re-checks against the live objects and sends.
     * Cancel: the stored change is dropped, nothing is sent.
     */
    fun onConfirmChip(id: String, confirmed: Boolean) {
        // Taps for ids without a book entry, for example one already retired, are ignored.
        if (book.get(id) == null) return
        if (!confirmed) {
            // Cancel removes the entry whatever phase it is in, and the line falls back to its
            // live price on the next publish.
            book.drop(id)
            publish()
            return
        }
        // This is the snapshot being sent. It is null when the entry is busy or already sent,
        // which prevents a double send from repeated confirms.
        val sending = book.send(id) ?: return   // busy, or already sent
        // This publish shows the line as busy while the send runs.
        publish()
        scope.launch {
            // apply checks the change again against the live state, so a confirm on stale data is
            // refused rather than sent.
            val result = apply(sending.change, sending.base)
            when (result) {
                is ChangeOutcome.Refused -> {
                    // A refused send drops the entry so the line returns to its live price, and
                    // the reason is then shown as a toast.
                    book.drop(id)
                    publish()
                    emit(TradeEvent.Message(TradeMessage.Plain(result.text)))
                    return@launch
                }
                is ChangeOutcome.Applied -> {
                    // The line shows as applied for a moment before the edit retires.
                    book.applied(id)
                    // This publish shows the line in its applied state; the result message
                    // follows.
                    publish()
                    emit(TradeEvent.Message(result.message))
                    // The applied line stays visible for APPLIED_HOLD_MS (1.5 s) before it
                    // retires.
                    delay(APPLIED_HOLD_MS)
                }
            }
            // Retire the edit only while it is still the applied one; a newer edit
            // on the same line is a different decision.
            if (book.get(id)?.phase == EditPhase.APPLIED) {
                // The drop happens only if no newer edit has replaced the applied one during the
                // hold.
                book.drop(id)
                publish()
            }
        }
    }

    // ---- tap + context menu ------------------------------------------------------------

    /** A tap on a group opens its positions; a second tap on the same object opens its sheet. */
    fun onObjectTap(id: String) {
        // Objects are read at tap time, so members or objects that closed since they were drawn
        // are skipped.
        val o = objects()
        // A non-null result means the id is a group of merged position lines.
        val group = OverlayIds.groupMembers(id)
        if (group != null) {
            // A group tap resets the tap memory, so it cannot pair with a later single tap.
            lastTappedId = null
            // Only members that are still live positions are passed on, and an empty group opens
            // nothing.
            val members = group.filter { o.position(it) != null }
            if (members.isNotEmpty()) emit(TradeEvent.OpenPositionGroup(members))
            return
        }
        // Only a second tap on the same id opens a sheet; a tap on another id starts over.
        if (lastTappedId == id) {
            lastTappedId = null
            when {
                // Positions are looked up before orders; an id that matches neither just clears
                // the tap memory.
                o.position(id) != null -> emit(TradeEvent.OpenPosition(id))
                o.order(id) != null -> emit(TradeEvent.OpenOrder(id))
            }
        } else {
            // The first tap only arms the id and emits nothing.
            lastTappedId = id
        }
    }

    // This field holds the id from the previous tap. It is reset by a group tap or by the opening
    // second tap.
    private var lastTappedId: String? = null

    /** A context-menu pick on a native object. */
    fun onObjectAction(id: String, action: ObjectAction) {
        val o = objects()
        // An id that no longer matches a live object is ignored, with no toast.
        val ref = OverlayIds.parse(id, o.positions.map { it.id }.toHashSet(), o.orders.map { it.id }.toHashSet())
            ?: return
        when (action) {
            // Close means different things per ref: it closes or cancels whole objects, and it
            // proposes removal for levels and alerts, which then wait for confirmation like other
            // proposals.
            ObjectAction.CLOSE -> when (ref) {
                is OverlayRef.Position, is OverlayRef.Order -> closeFromChart(ref, o)
                is OverlayRef.PositionLevel ->
                    propose(ChartChange.PositionLevel(ref.positionId, ref.kind, price = null), o)
                is OverlayRef.OrderLevel ->
                    propose(ChartChange.OrderLevel(ref.orderId, ref.kind, price = null), o)
                is OverlayRef.Alert -> propose(ChartChange.AlertDelete(ref.alertId), o)
                // A marker has nothing to close.
                is OverlayRef.Marker -> Unit
            }
            // Add Stop Loss and Add Take Profit share one path and differ only in the level kind.
            ObjectAction.ADD_STOP_LOSS -> addLevel(ref, LevelKind.STOP_LOSS, o)
            ObjectAction.ADD_TAKE_PROFIT -> addLevel(ref, LevelKind.TAKE_PROFIT, o)
        }
    }

    /**
     * Closes exposure from the chart: when [TradeAction.CHART_CLOSE] needs no
     * confirmation, the market close or order cancel is sent right away, once per
     * object, with one result toast; otherwise the object's sheet opens.
     */
    private fun closeFromChart(ref: OverlayRef, objects: ChartObjects) {
        // Any policy answer other than NONE opens the object's sheet instead of sending.
        if (ConfirmPolicy.decide(TradeAction.CHART_CLOSE, confirmContext()) != Confirmation.NONE) {
            openSheet(ref)
            return
        }
        if (ref is OverlayRef.Position) {
            // The position is looked up in the snapshot taken when the menu action arrived.
            val position = objects.position(ref.positionId)
            if (position == null) {
                emit(TradeEvent.Message(TradeMessage.Plain(texts.gone())))
                return
            }
            // If a close for this id is already in flight, the set add fails and the repeated pick
            // is ignored.
            if (!closing.add(position.id)) return
            scope.launch {
                // Each close carries a fresh random UUID string.
                val result = trading.closePosition(position.accountId, position.id, UUID.randomUUID().toString(), null)
                // The guard is released after the result arrives, whether it succeeded or failed.
                closing.remove(position.id)
                emit(
                    TradeEvent.Message(
                        when (result) {
                            is ApiResult.Success -> TradeMessage.of(result.data, null, currency())
                            is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
                        }
                    )
                )
            }
        } else if (ref is OverlayRef.Order) {
            val order = objects.order(ref.orderId)
            if (order == null) {
                emit(TradeEvent.Message(TradeMessage.Plain(texts.gone())))
                return
            }
            // Cancels share the closing set with position closes, so one in-flight request per id
            // is allowed.
            if (!closing.add(order.id)) return
            scope.launch {
                // A failure is turned into a TradeError message, and a success shows the cancelled
                // order's number.
                val result = trading.cancelOrder(order.accountId, order.id)
                closing.remove(order.id)
                emit(
                    TradeEvent.Message(
                        when (result) {
                            is ApiResult.Success -> TradeMessage.OrderCancelled(result.data.number)
                            is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
                        }
                    )
                )
            }
        } else {
            // Other refs fall through to the sheet, which emits nothing for refs other than
            // positions and orders.
            openSheet(ref)
        }
    }

    /** Hands the object's own detail sheet to the caller. */
    private fun openSheet(ref: OverlayRef) {
        // Only positions and orders have a sheet; every other ref is ignored.
        when (ref) {
            is OverlayRef.Position -> emit(TradeEvent.OpenPosition(ref.positionId))
            is OverlayRef.Order -> emit(TradeEvent.OpenOrder(ref.orderId))
            else -> Unit
        }
    }

    /** Proposes a default stop/target for a managed position or order on the chart. */
    private fun addLevel(ref: OverlayRef, kind: LevelKind, objects: ChartObjects) {
        // Without rules no default level can be computed, so the user is told there is no market.
        val rules = rules() ?: run {
            emit(TradeEvent.Message(TradeMessage.Plain(texts.noMarket())))
            return
        }
        val change = when (ref) {
            is OverlayRef.Position -> objects.position(ref.positionId)?.let { p ->
                val reference = ChartChanges.referenceFor(p.side, entryPrice = null, prices = market())
                // Positions measure their default from the market reference (entryPrice is null),
                // so without a quote nothing is proposed.
                if (reference == null) {
                    emit(TradeEvent.Message(TradeMessage.Plain(texts.noMarket())))
                    return
                }
                // A value fetch starts early so the chip's money detail can appear after the
                // preview lands.
                if (valueFor(p.side, p.volume) == null) requestValue(p.side, p.volume)
                // The default distance comes from ChartChanges.defaultLevel, using the side, the
                // kind, the reference, the rules and the shared scale.
                ChartChange.PositionLevel(p.id, kind, ChartChanges.defaultLevel(p.side, kind, reference, rules, scale()))
            }
            is OverlayRef.Order -> objects.order(ref.orderId)?.let { o ->
                val entry = o.price?.toDecimalOrNull() ?: return
                // Orders without a price return from addLevel before this line; otherwise a value
                // fetch starts here as for positions.
                if (valueFor(o.side, o.volume) == null) requestValue(o.side, o.volume)
                // An order's default level is measured from the order's own price rather than from
                // the market.
                ChartChange.OrderLevel(o.id, kind, ChartChanges.defaultLevel(o.side, kind, entry, rules, scale()))
            }
            else -> null
        } ?: return
        // A missing position or order yields null above, so nothing is proposed and no toast is
        // shown.
        propose(change, objects)
    }

    /** Context-menu path: no drag feedback to read, so book → publish. */
    private fun propose(change: ChartChange, objects: ChartObjects) {
        // The base comes from the current objects; it is null for a level that does not exist yet.
        val base = ChartChanges.currentPrice(change, objects)
        // If the book declines the change, the user sees the busy text.
        if (book.propose(change, base)) publish()
        else emit(TradeEvent.Message(TradeMessage.Plain(texts.busy())))
    }

    // ---- the one sending path ------------------------------------------------------

    /**
     * The up-front check, shared with the send: the change against the live rules
     * and objects ([ChartChanges.check]) — the refusal reason, or null when valid.
     */
    internal fun precheck(change: ChartChange, base: BigDecimal?): String? {
        // The same refusal as in apply when the rules are missing, so the precheck and the send
        // agree.
        val rules = rules() ?: return texts.noMarket()
        val objects = objects()
        // The objects are read once and used both for the check and for the wording of the reason.
        return reasonOf(ChartChanges.check(change, base, objects, market(), rules), change, objects, rules)
    }

    /** The send itself: rechecks the change against the live rules and objects, then sends it. */
    internal suspend fun apply(change: ChartChange, base: BigDecimal?): ChangeOutcome {
        // This runs inside the send coroutine, so rules, objects and quote are read at send time,
        // not at confirm time.
        val rules = rules() ?: return ChangeOutcome.Refused(texts.noMarket())
        val o = objects()
        // The whole check, not just drift: a level can turn invalid without moving.
        reasonOf(ChartChanges.check(change, base, o, market(), rules), change, o, rules)?.let {
            // Any failed check becomes a refusal that carries the user-facing reason, and nothing
            // is sent.
            return ChangeOutcome.Refused(it)
        }
        return when (change) {
            is ChartChange.PositionLevel -> {
                // The position may have closed between the check and this lookup; in that case it
                // is refused as gone.
                val p = o.position(change.positionId) ?: return ChangeOutcome.Refused(texts.gone())
                // The request's price precision follows the instrument digits.
                val request = ChartChanges.positionRequest(change, rules.digits)
                when (val res = trading.modifyPosition(p.accountId, p.id, request)) {
                    is ApiResult.Success -> {
                        val position = res.data
                        // The price reported as applied is the one the server returned for the
                        // changed level, not the requested one.
                        val applied = (if (change.kind == LevelKind.STOP_LOSS) {
                            position.stopLoss
                        } else {
                            position.takeProfit
                        }).toDecimalOrNull()
                        ChangeOutcome.Applied(TradeMessage.PositionModified(position.number), applied)
                    }
                    is ApiResult.Failure -> refused(res)
                }
            }
            is ChartChange.OrderPrice, is ChartChange.OrderLevel -> {
                // Both order change kinds are handled here; only the order id and the read-back
                // field differ.
                val orderId = if (change is ChartChange.OrderPrice) {
                    change.orderId
                } else {
                    (change as ChartChange.OrderLevel).orderId
                }
                val order = o.order(orderId) ?: return ChangeOutcome.Refused(texts.gone())
                // A change that cannot be turned into an order request is refused as gone.
                val request = ChartChanges.orderRequest(change, order, rules.digits)
                    ?: return ChangeOutcome.Refused(texts.gone())
                when (val res = trading.modifyOrder(order.accountId, order.id, request)) {
                    is ApiResult.Success -> {
                        val modified = res.data
                        // For a price move the server's order price is read back; for a level, the
                        // matching stop or target is read back.
                        val applied = when (change) {
                            is ChartChange.OrderPrice -> modified.price
                            is ChartChange.OrderLevel -> if (change.kind == LevelKind.STOP_LOSS) {
                                modified.stopLoss
                            } else {
                                modified.takeProfit
                            }
                            else -> null
                        }
                        // The applied price is parsed from the server value and may be null if it
                        // does not parse.
                        ChangeOutcome.Applied(TradeMessage.OrderModified(modified.number), applied.toDecimalOrNull())
                    }
                    is ApiResult.Failure -> refused(res)
                }
            }
            is ChartChange.AlertPrice -> {
                val alert = o.alert(change.alertId) ?: return ChangeOutcome.Refused(texts.gone())
                // The alert request is built with the current quote and the instrument digits.
                val request = ChartChanges.alertRequest(change, alert, market(), rules.digits)
                when (val res = alerts.update(alert.id, request)) {
                    is ApiResult.Success -> {
                        val saved = res.data
                        // The toast shows the target price the server saved, formatted with the
                        // instrument digits.
                        ChangeOutcome.Applied(
                            TradeMessage.Plain(texts.alertMoved(TradeFormat.price(saved.targetPrice, rules.digits))),
                            saved.targetPrice.toDecimalOrNull()
                        )
                    }
                    is ApiResult.Failure -> refused(res)
                }
            }
            is ChartChange.AlertDelete -> when (val res = alerts.delete(change.alertId)) {
                is ApiResult.Success -> ChangeOutcome.Applied(TradeMessage.AlertDeleted, appliedPrice = null)
                is ApiResult.Failure -> refused(res)
            }
        }
    }

    // Every repository failure becomes a refusal that carries the localized error text.
    private fun refused(failure: ApiResult.Failure): ChangeOutcome.Refused =
        ChangeOutcome.Refused(texts.error(TradeError.of(failure)))

    // ---- feedback texts --------------------------------------------------------------

    /** The user-facing reason of a failed check; null when the change may be sent. */
    private fun reasonOf(
        check: ChangeCheck,
        change: ChartChange,
        o: ChartObjects,
        rules: InstrumentRules
    ): String? = when (check) {
        // Ok and Allowed both map to null, which lets the change be sent.
        ChangeCheck.Ok -> null
        ChangeCheck.Gone -> texts.gone()
        // Changed is reported with its own text, separate from Gone.
        ChangeCheck.Changed -> texts.changed()
        ChangeCheck.TradingBlocked -> texts.tradingBlocked()
        is ChangeCheck.Invalid -> when (val r = check.check) {
            is DragCheck.TooClose -> texts.tooClose(texts.pips(texts.pips(r.minDistance, rules.pipSize)))
            is DragCheck.WrongSide ->
                texts.wrongSide(ChartChanges.targetOf(change, o) ?: DragTarget.Alert, texts.price(r.bound, rules.digits), r.below)
            is DragCheck.NoMarket -> texts.noMarket()
            is DragCheck.Allowed -> null
        }
    }

    /**
     * The value per price unit of a position: derived from its live profit when the
     * entry, current price and profit are known, otherwise the preview value.
     */
    private fun positionValue(
        side: OrderSide,
        entry: BigDecimal?,
        currentPrice: String?,
        profit: String?,
        volume: String?,
    ): BigDecimal? {
        // Without rules there is no point size for the profit derivation, so only the preview
        // cache can answer.
        val pointSize = rules()?.pointSize ?: return valueFor(side, volume)
        // The live derivation needs the entry, current price and profit together; if any is
        // missing, the result is null.
        val live = entry?.let { open ->
            val current = currentPrice.toDecimalOrNull()
            // Unparseable or missing strings become null here rather than failing.
            val pnl = profit.toDecimalOrNull()
            if (current == null || pnl == null) null
            else ProtectionMath.valuePerPriceUnitOf(side, open, current, pnl, pointSize)
        }
        // For example, a position with no profit yet falls back to the cached preview, which may
        // itself be null.
        return live ?: valueFor(side, volume)
    }

    // ---- the shared value preview ------------------------------------------------------

    private fun valueKey(side: OrderSide, volume: String?) = "${side.name}|$volume"

    /** Side/volume → value per price unit and the time it was stored. */
    private val previewValues = HashMap<String, Pair<BigDecimal, Long>>()
    // This holds the keys whose preview is still pending, so each side/volume pair has at most one
    // request in flight.
    private val previewsInFlight = HashSet<String>()

    /**
     * Value per price unit of a market order on [side]/[volume], from a preview no
     * older than [PREVIEW_TTL_MS]; null otherwise, and callers then launch
     * [requestValue].
     */
    private fun valueFor(side: OrderSide, volume: String?): BigDecimal? =
        previewValues[valueKey(side, volume)]
            ?.takeIf { (_, at) -> System.currentTimeMillis() - at < PREVIEW_TTL_MS }
            ?.first

    /** Fetches the preview-derived value once, in the background; when it lands the
        overlays are republished and a drag on the same key gets the new value. */
    private fun requestValue(side: OrderSide, volume: String?) {
        // The key joins the side name and the volume string; for example, SELL and "0.5" give
        // "SELL|0.5", and a null volume gives "SELL|null".
        val key = valueKey(side, volume)
        val lots = volume ?: return
        // Without an account, rules or pip size the request is skipped silently, and a later call
        // may try again.
        val accountId = accounts.live.value?.account?.id ?: return
        val rules = rules() ?: return
        val pipSize = rules.pipSize ?: return
        // A key that is already in flight is not requested a second time.
        if (!previewsInFlight.add(key)) return
        scope.launch {
            // The preview is always for a MARKET order, whether the caller is a position or a
            // resting order.
            val result = trading.preview(
                accountId,
                OrderPreviewRequest(symbol = symbol, side = side, type = OrderType.MARKET, volume = lots)
            )
            // The in-flight mark is removed before the result is inspected, so a failed preview
            // can be requested again.
            previewsInFlight.remove(key)
            // A failed preview leaves the cache unchanged.
            val s = (result as? ApiResult.Success)?.data ?: return@launch
            val pipValue = s.pipValue.toDecimalOrNull() ?: return@launch
            // The pip value is turned into a value per price unit with the instrument pip size; a
            // null result stores nothing.
            val base = ProtectionMath.valuePerPriceUnit(pipValue, pipSize) ?: return@launch
            // The store time drives the expiry check in valueFor, so a value stored at time t can
            // be used while fewer than 30 000 ms have passed.
            previewValues[key] = base to System.currentTimeMillis()
            // Only the active drag with the same side/volume key gets the new value in the middle
            // of the drag.
            if (dragValueKey == key) drag?.updateValue(base)
            // The republish lets lines and chips that were waiting for this value show their money
            // details.
            publish()
        }
    }

    /** Close/cancel double-tap guard — never two requests for one intent. */
    private val closing = HashSet<String>()

    /** Per-object edits: id → baseline price (null = created on the chart), the
     * current draft, and its send phase — see [ChartEditBook]. */
    private val book = ChartEditBook()

    // These constants set the timing, merge distance, fallback precision and separator used above;
    // for example, a visible range of 0.02 merges markers within 0.02 × 0.035 = 0.0007.
    private companion object {
        /** How long a preview value stays usable. */
        const val PREVIEW_TTL_MS = 30_000L

        /** How long an applied edit stays shown before it retires. */
        const val APPLIED_HOLD_MS = 1_500L

        /** Share of the visible price range within which markers merge. */
        val MERGE_SHARE = "0.035".toBigDecimal()

        /** Fallback line precision before the instrument detail arrives. */
        const val DEFAULT_DIGITS = 5

        /** Separator between the level detail's money and pips parts. */
        const val SEPARATOR = " · "
    }
}
