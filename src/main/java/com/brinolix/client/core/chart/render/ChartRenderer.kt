/*
 * Renders a complete chart frame onto the native Android canvas behind a Compose DrawScope. draw
 * fills the shared ChartFrame in a fixed order (snapshots and paints, series style, time-axis
 * labels, geometry, pane layout, viewport, value ranges, ticks) and only then paints, because
 * every painter reads frame fields set earlier in the same call. Caches kept across frames
 * (paints, candle clock, zone, axis width, append anchor, eased main range) are checked by key or
 * identity on each call and rebuilt only when their inputs change. After painting, it publishes
 * the axis width, plot width and main pane bounds to Compose state. It calls onSettle to start a
 * frame loop while the main range is still easing.
 */
package com.brinolix.client.core.chart.render

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartPanes
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chart.ChartZoneMode
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chart.PriceScaleMode
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.gridMode
import com.brinolix.client.core.chart.axis.PriceAxisRenderer
import com.brinolix.client.core.chart.axis.TimeAxisRenderer
import com.brinolix.client.core.chart.crosshair.CrosshairRenderer
import com.brinolix.client.core.chart.crosshair.LegendRenderer
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.pane.PaneLayout
import com.brinolix.client.core.chart.pane.PaneRanges
import com.brinolix.client.core.chart.perf.FrameStats
import com.brinolix.client.core.chartmath.scale.NiceScale
import com.brinolix.client.core.chartmath.scale.PriceScaleMath
import com.brinolix.client.core.chartmath.scale.PriceTransform
import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.ChartZone
import com.brinolix.client.core.chartmath.viewport.ViewportMath
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/**
 * Draws one chart frame: resolves geometry, panes, viewport, ranges and ticks,
 * then paints the grid, pane content, separators, axes, crosshair, legends,
 * chips, plugin layers and the stats overlay.
 *
 * Plugin [ChartLayer]s are drawn at three points: under the main series, over
 * each pane's content (inside the pane clip) and on top of everything.
 */
class ChartRenderer(debugStats: Boolean) {

    /**
     * Per-frame scratch shared with every painter. draw overwrites its fields on each call, so
     * anything read from it outside draw describes the last frame drawn.
     */
    val frame = ChartFrame()
    val priceAxis = PriceAxisRenderer()
    val timeAxis = TimeAxisRenderer()

    private val series = SeriesRenderer()
    private val indicators = IndicatorRenderer()
    private val volume = VolumeRenderer()
    private val crosshair = CrosshairRenderer()
    private val legend = LegendRenderer(volume)
    private val chips = ChipRenderer()
    /**
     * Receives the constructor's debugStats flag. draw feeds it each frame's elapsed nanoseconds
     * and the frame time.
     */
    private val stats = FrameStats(debugStats)

    /**
     * Caches rebuilt only when their key changes: paints by density and font scale, the clock by
     * timeframe, and the zone by ChartZoneMode. zoneMode starts null, so the first frame always
     * resolves a zone.
     */
    private var paints: ChartPaints? = null
    private var clock: CandleClock? = null
    private var zone = ChartZone.UTC
    private var zoneMode: ChartZoneMode? = null

    // Price-axis width cache (keyed symbol/digits; amortized O(1) growth scan).
    private var axisSymbol: String? = null
    /**
     * axisDigits starts at -1 and axisRevision at Long.MIN_VALUE, so the first frame never matches
     * a cached key. axisMax stays NaN until a high or an ask has been seen, and axisWidthPx only
     * rises between resets.
     */
    private var axisDigits = -1
    private var axisBars: Bars? = null
    private var axisRevision = Long.MIN_VALUE
    private var axisMax = Double.NaN
    private var axisWidthPx = 0f

    /** Axis width published to composition. */
    val axisWidthState: MutableFloatState = mutableFloatStateOf(0f)

    // Scale-animation state: exponential easing of the MAIN pane range (indicators jump).
    private var rangeKey: Any? = null
    /**
     * rangeKey is compared by identity with model.bars and rangeTransform by equality with the
     * display transform; either mismatch makes the next main range snap instead of ease.
     * lastFrameNanos holds the previous resolveMainRange time and gives the easing step.
     */
    private var rangeTransform: PriceTransform? = null
    private var lastFrameNanos = 0L

    /** True while the main price range is still settling toward its target. */
    var needsFrames = false
        private set
    /**
     * Set to true here just before onSettle is called, and this class never sets it back to false.
     * While it stays true, later settling frames don't call onSettle again.
     */
    var loopActive = false

    /** Called to start the frame loop when the range starts settling. */
    var onSettle: (() -> Unit)? = null

    /**
     * The steps must run in the order shown, because the painters read panes, mappings, ticks and
     * spacing that the resolve steps fill earlier in the same call. It returns early with
     * frame.valid false when there are no bars or no drawable size.
     */
    fun draw(scope: DrawScope, input: ChartInputs) {
        val t0 = System.nanoTime()
        val canvas = scope.drawContext.canvas.nativeCanvas
        val f = frame

        // 1) Snapshots + materialized theme + density paints.
        val model = input.model
        val state = input.state
        val live = input.live
        f.model = model
        f.live = live
        f.state = state
        f.theme = input.theme
        f.strings = input.strings
        f.callbacks = input.callbacks
        f.mode = input.mode
        f.drawings = input.drawings
        f.density = scope.density
        f.fontScale = scope.fontScale
        f.width = scope.size.width
        f.height = scope.size.height
        // nowMs never runs behind the wall clock. If the ticker holds 5000 and the clock reads
        // 7000, 7000 is used; a ticker ahead of the clock wins.
        f.nowMs = max(input.ticker.longValue, System.currentTimeMillis())
        // Read so that the draw is invalidated when these change.
        input.animationTick.longValue
        live.barsRevision
        live.indicatorRevision
        f.quote = live.quote
        f.crosshair = state.crosshair
        val paintsNow = ensurePaints(f.density, f.fontScale)
        f.paints = paintsNow
        val clockNow = clockFor(model)
        f.clock = clockNow
        f.zone = zoneFor(model.display.zone)
        f.style = SeriesStyle.of(model.style)
        val bars = model.bars
        f.size = bars.size

        // 2) Heikin-Ashi series and candle colours.
        if (f.style == SeriesStyle.HEIKIN_ASHI) {
            // Heikin-Ashi values are synced only in that style, and resolveMainRange passes
            // f.heikinAshi only in that style too.
            f.heikinAshi.sync(bars)
        }
        if (model.display.candleColors == CandleColors.CLASSIC) {
            f.candleUp = f.theme.classicUp
            f.candleDown = f.theme.classicDown
            f.candleMono = false
        } else {
            f.candleUp = f.theme.upFill
            f.candleDown = f.theme.downFill
            f.candleMono = f.theme.monochrome
        }

        // 3) Time-axis formats and labels.
        timeAxis.ensureFormats(input.strings.locale, input.strings.weekOf, model.display.terminalLook)
        // Runs before the empty check below, so formats and labels are synced even on frames that
        // draw only the background.
        timeAxis.labeler.sync(bars, clockNow, f.zone)

        // 4) Background; nothing else is drawn without bars or a size.
        canvas.drawRect(0f, 0f, f.width, f.height, paintsNow.also { it.body.color = f.theme.bg }.body)
        // Stops after the background. f.valid false marks the frame as unusable, needsFrames false
        // ends any settling, and the published widths and pane bounds keep their previous values.
        if (f.size == 0 || f.width <= 0f || f.height <= 0f) {
            f.valid = false
            needsFrames = false
            return
        }

        // 5) Geometry: keep the view anchored across appends, then axis width, panes and viewport.
        anchorAppends(bars, state)
        // By here the series has at least one bar, which anchorAppends needs for its last index.
        // The axis width must be known before plotRight is derived from it.
        updateAxisWidth(f, bars)
        // plotRight is kept at least 1 px wide, and the time-axis strip is 24 dp tall, clamped at
        // 0 for very short views. The panes share the height above that strip.
        f.plotRight = max(1f, f.width - f.axisWidth)
        f.timeAxisTop = max(0f, f.height - f.dp(24f))
        layoutPanes(f, state)
        resolveViewport(f, state)

        // 6) Ranges (main pane eased), ticks and time labels.
        val animating = resolveRanges(f, state, input)
        // Ticks need the mappings set by resolveRanges. timeAxis.layout returns how many time
        // labels were placed, and that count is reused by the grid, the borders and the labels.
        resolveTicks(f)
        val labelCount = timeAxis.layout(f)

        // Paint order: grid -> panes -> separators -> borders -> labels ->
        // legends -> chips -> shimmer -> layers -> stats overlay.
        val gridMode = model.display.gridMode
        // OFF skips both the horizontal and the time grid. Colour, dash and width are set on the
        // shared grid paint for this pass only, and the reset afterwards keeps later users of the
        // paint from inheriting the DOTTED settings.
        if (gridMode != GridStyle.OFF) {
            val paint = paintsNow.grid
            if (gridMode == GridStyle.DOTTED) {
                paint.pathEffect = paintsNow.gridDots
                paint.strokeWidth = max(1f, f.dp(BORDER_DP))
                paint.color = f.theme.stroke2
            } else {
                paint.color = f.theme.grid
            }
            drawHorizontalGrid(canvas, f)
            timeAxis.drawGrid(canvas, f, labelCount)
            paint.pathEffect = null
            paint.strokeWidth = 1f
        }

        timeAxis.drawSessionBreaks(canvas, f)

        // Pane content is clipped to its pane.
        for (pi in 0 until f.paneCount) {
            // Each pane is clipped to the plot width, so its content never spills into the price
            // axis or a neighbouring pane. restoreToCount also discards any extra saves a painter
            // left behind.
            val p = f.panes[pi]
            val save = canvas.save()
            canvas.clipRect(0f, p.top, f.plotRight, p.bottom)
            drawPaneContent(canvas, f, p, input.layers)
            canvas.restoreToCount(save)
        }
        drawSeparators(canvas, f, state)

        // Scale borders in the terminal look: plot/axis and time-axis strips.
        if (model.display.terminalLook) {
            drawScaleBorders(canvas, f, labelCount)
        }

        // Crosshair lines.
        crosshair.drawLines(canvas, f)

        // Price axis labels, with the countdown on the main pane.
        f.autoPillVisible = state.scaleMode == PriceScaleMode.FREE
        // FREE scale mode shows the auto pill. beginFrame runs before the per-pane label passes.
        // Only the MAIN pane receives the countdown; the other panes get -1, the same value
        // countdownMs returns to hide it.
        priceAxis.beginFrame()
        val mainCountdownMs = countdownMs(f, clockNow)
        for (pi in 0 until f.paneCount) {
            val p = f.panes[pi]
            val showCountdown = p.kind == PaneKind.MAIN
            priceAxis.draw(canvas, f, p, input.layers, if (showCountdown) mainCountdownMs else -1L)
        }
        priceAxis.drawAutoPill(canvas, f)
        timeAxis.drawLabels(canvas, f, labelCount)
        timeAxis.drawCrosshairTag(canvas, f)
        crosshair.drawPlus(canvas, f)

        // Legend + status chips + shimmer.
        legend.drawMain(canvas, f)
        // Slot 0 is always the main pane, which drawMain covers, so this loop starts at 1.
        for (pi in 1 until f.paneCount) legend.drawPane(canvas, f, f.panes[pi])
        chips.drawStatus(canvas, f)
        chips.drawHiddenPanes(canvas, f)
        chips.drawLoadingShimmer(canvas, f, input.shimmer.floatValue)

        // Plugin layers drawn on top.
        for (l in input.layers.indices) input.layers[l].drawTop(canvas, f)
        // Set only after every pass has drawn, so a frame that returned early above stays marked
        // invalid.
        f.valid = true

        // Start the frame loop while the main range is still settling.
        needsFrames = animating
        // Example: when the range starts easing, wake runs once and loopActive becomes true. Later
        // animating frames skip wake until loopActive is set back to false outside this class.
        val wake = onSettle
        if (animating && !loopActive && wake != null) {
            loopActive = true
            wake()
        }
        // Each Compose state is written only when its value changed. On a steady chart this avoids
        // snapshot writes, and the recompositions of their readers, on every frame.
        if (axisWidthState.floatValue != f.axisWidth) axisWidthState.floatValue = f.axisWidth
        if (state.plotWidthState.floatValue != f.plotRight) {
            state.plotWidthState.floatValue = f.plotRight
        }
        if (state.mainTopState.floatValue != f.main.top) {
            state.mainTopState.floatValue = f.main.top
        }
        if (state.mainBottomState.floatValue != f.main.bottom) {
            state.mainBottomState.floatValue = f.main.bottom
        }

        // Frame stats overlay, drawn last.
        stats.record(System.nanoTime() - t0, f.nowMs)
        // The recorded duration covers everything drawn above but not the overlay itself.
        stats.drawOverlay(canvas, f)
    }

    // --- resolution helpers ---

    private fun ensurePaints(density: Float, fontScale: Float): ChartPaints {
        // Returns the cached ChartPaints unless density or font scale changed. Because the same
        // Paint objects survive across frames, every pass that changes a stroke or a path effect
        // resets it afterwards.
        val current = paints
        if (current != null && current.density == density && current.fontScale == fontScale) {
            return current
        }
        return ChartPaints(density, fontScale).also { paints = it }
    }

    private fun clockFor(model: ChartModel): CandleClock {
        // A CandleClock is rebuilt only when the timeframe differs, so a symbol change on the same
        // timeframe keeps the current clock.
        val current = clock
        if (current != null && current.timeframe == model.timeframe) return current
        return CandleClock(model.timeframe).also { clock = it }
    }

    private fun zoneFor(mode: ChartZoneMode): ChartZone {
        // Returns the cached zone while the mode is unchanged, so LOCAL reads the system zone only
        // when the mode switches to it. timeAxis.invalidate tells the time axis that the zone
        // changed.
        if (mode == zoneMode) return zone
        zone = when (mode) {
            ChartZoneMode.LOCAL -> ChartZone.system()
            ChartZoneMode.UTC -> ChartZone.UTC
            ChartZoneMode.BROKER -> ChartZone.BROKER
        }
        zoneMode = mode
        timeAxis.invalidate()
        return zone
    }

    private var anchorBars: Bars? = null
    private var anchorLastTime = Long.MIN_VALUE

    /**
     * Keeps the right offset stable when new bars are appended to the same
     * series: the offset is adjusted by the number of bars added since the
     * last anchored bar time.
     */
    private fun anchorAppends(bars: Bars, state: ChartState) {
        // Example: the last anchored time was bar 99; after two appends the last index is 101, so
        // afterAppend receives the offset and 2. Identity, not content, decides what counts as a
        // new series: a new Bars instance only resets the anchor, with no compensation.
        val last = bars.size - 1
        val time = bars.time(last)
        if (bars !== anchorBars) {
            anchorBars = bars
            anchorLastTime = time
            return
        }
        if (time == anchorLastTime) return
        val previousIndex = bars.indexOfTime(anchorLastTime)
        anchorLastTime = time
        if (previousIndex < 0) return // previous anchor no longer in the series: no compensation
        val offset = state.offsetState.floatValue
        val compensated = ViewportMath.afterAppend(offset, last - previousIndex)
        // Written back only when it changed, which avoids a state write on every frame.
        if (compensated != offset) state.offsetState.floatValue = compensated
    }

    /**
     * Right price-axis width from the widest price label: the max high over bars
     * changed since the last frame and the quote's ask. The width only grows
     * until the symbol or digits change.
     */
    private fun updateAxisWidth(f: ChartFrame, bars: Bars) {
        // A symbol or digits change clears the cache. Setting axisBars to null then makes the scan
        // below start at index 0.
        val model = f.model
        if (model.symbol != axisSymbol || model.digits != axisDigits) {
            axisSymbol = model.symbol
            axisDigits = model.digits
            axisMax = Double.NaN
            axisWidthPx = 0f
            axisBars = null
        }
        // For the same Bars instance, only bars changed since the stored revision are scanned, so
        // steady frames touch few bars; a new instance is scanned in full. The running max keeps
        // old highs, so the width never shrinks when high bars scroll out of view.
        var start = if (bars === axisBars) bars.firstChangedIndexSince(axisRevision) else 0
        axisBars = bars
        axisRevision = bars.revision
        var maxPrice = axisMax
        for (i in start until bars.size) {
            val high = bars.high(i)
            if (maxPrice.isNaN() || high > maxPrice) maxPrice = high
        }
        f.quote?.let { quote ->
            if (maxPrice.isNaN() || quote.ask > maxPrice) maxPrice = quote.ask
        }
        axisMax = maxPrice

        val paint = f.paints.number
        // An empty series with no quote is measured as 0.0 at the symbol's digits. With PERCENT,
        // the sample "+100.00%" is also measured and the wider text wins.
        axisText.clear().price(if (maxPrice.isNaN()) 0.0 else maxPrice, model.digits)
        var widest = axisText.width(paint)
        if (model.display.transform == PriceTransform.PERCENT) {
            widest = max(widest, axisText.clear().append("+100.00%").width(paint))
        }
        // Example: a 40 dp label needs 52 dp, a 30 dp label is raised to 48 dp and a 100 dp label
        // is cut to 96 dp. Because axisWidthPx only rises, a frame wanting 52 dp and then one
        // wanting 49 dp keeps 52 dp.
        val wanted = (widest + f.dp(AXIS_EXTRA_DP)).coerceIn(
            f.dp(AXIS_MIN_DP),
            f.dp(AXIS_MAX_DP),
        )
        if (wanted > axisWidthPx) axisWidthPx = wanted
        f.axisWidth = axisWidthPx
    }

    /** Scratch buffer for measuring the axis label width. */
    private val axisText = TextBuffer()

    /**
     * Fills the ChartFrame pane pool in slot order, then gives each visible slot a top and a
     * bottom within the height above the time axis. At most five slots are filled, matching the
     * five-entry weights and heights arrays. The first model pane feeds the main slot, so
     * indicator panes start at model index 1.
     */
    private fun layoutPanes(f: ChartFrame, state: ChartState) {
        val model = f.model
        val pool = f.panes
        var count = 0
        var volumePane = -1
        // Slots: main, then the volume pane (if any), then indicator panes in model order.
        count = setPane(f, count, "main", PaneKind.MAIN, model.panes.firstOrNull())
        if (model.volume == VolumeMode.PANE) {
            volumePane = count
            count = setPane(f, count, "volume", PaneKind.VOLUME, null)
        }
        var i = 1
        while (i < model.panes.size && count < 5) {
            val src = model.panes[i]
            count = setPane(f, count, src.id, PaneKind.INDICATOR, src)
            i++
        }
        // Weights: model ratios, overridden by separator drags (keys match ids).
        val drags = state.paneWeightsState.value
        for (pi in 0 until count) {
            val pane = pool[pi]
            var w = when (pane.kind) {
                PaneKind.VOLUME -> model.volumeWeight
                else -> pane.model?.weight ?: ChartPanes.defaultWeight(pane.id)
            }
            // A dragged weight replaces the model weight of the pane with the same id. Volume
            // otherwise uses model.volumeWeight, and panes without their own weight fall back to
            // ChartPanes.defaultWeight.
            if (drags != null) drags[pane.id]?.let { w = it }
            weights[pi] = w
        }
        // Fullscreen shows every pane; embedded mode may hide some.
        val height = f.timeAxisTop
        // Only leading slots are shown, so hiding panes drops the trailing indicator panes first.
        // hiddenPanes records how many were dropped.
        val visible = if (f.mode == ChartMode.FULLSCREEN) count
        else PaneLayout.embeddedVisibleCount(count, volumePane, height, f.density)
        f.hiddenPanes = count - visible
        f.paneCount = visible
        PaneLayout.heights(weights, visible, height, f.dp(56f), 0.45f, heights)
        var y = 0f
        for (pi in 0 until visible) {
            val pane = pool[pi]
            pane.top = y
            // The last visible pane ends exactly at timeAxisTop, so rounding in the computed
            // heights never leaves a gap or an overlap above the time axis.
            pane.bottom = if (pi == visible - 1) height else y + heights[pi]
            y = pane.bottom
        }
    }

    /**
     * Reuses a pooled PaneFrame instead of allocating one, and returns the next free slot index.
     */
    private fun setPane(f: ChartFrame, index: Int, id: String, kind: PaneKind, model: PaneModel?): Int {
        val pane = f.panes[index]
        pane.id = id
        pane.kind = kind
        pane.model = model
        return index + 1
    }

    /**
     * Reused on every frame; entries past the current pane count keep values from earlier frames.
     */
    private val weights = FloatArray(5)
    private val heights = FloatArray(5)

    /** Pane weights and heights from the last frame, for separator drags. */
    fun currentWeights(): FloatArray = weights
    /**
     * currentWeights hands out the live array, which the next layout overwrites. currentHeights
     * copies paneCount heights into out, which needs room for up to five, and returns that count.
     */
    fun currentHeights(out: FloatArray): Int {
        for (i in 0 until frame.paneCount) out[i] = frame.panes[i].height
        return frame.paneCount
    }

    /**
     * Clamps spacing to the limits and the offset through ViewportMath, then stores the visible
     * index window. Example for x0: plotRight 1000, size 100, offset 0 and spacing 10 give x0 = 5,
     * and x0 + 99 × 10 = 995 lies half a spacing inside the right edge. Each unit of offset moves
     * x0 right by one spacing.
     */
    private fun resolveViewport(f: ChartFrame, state: ChartState) {
        state.seriesSize = f.size
        state.plotWidthPx = f.plotRight
        val limits = state.limits
        val spacing = state.spacingState.floatValue.coerceIn(limits.minSpacingPx, limits.maxSpacingPx)
        val offset = ViewportMath.clampOffset(
            state.offsetState.floatValue, spacing, f.size, f.plotRight, limits,
        )
        f.spacing = spacing
        f.rightOffset = offset
        f.x0 = f.plotRight - (f.size - offset - 0.5f) * spacing
        f.first = ViewportMath.firstVisible(f.size, spacing, offset, f.plotRight)
        f.last = ViewportMath.lastVisible(f.size, offset)
        f.followsLatest = ViewportMath.followsLatest(offset)
        // transformBase is the close of the first visible bar, or NaN when the window is empty
        // (first > last). Main-pane ticks receive it together with the transform.
        f.transformBase = if (f.first <= f.last) f.model.bars.close(f.first) else Double.NaN
    }

    /** Scratch low/high pair reused every frame. */
    private val range = DoubleArray(2)

    private fun resolveRanges(f: ChartFrame, state: ChartState, input: ChartInputs): Boolean {
        val model = f.model
        // Returns whether the main pane is still easing; every other pane jumps straight to its
        // range on each frame. slotTo, from the indicator renderer, is passed to every auto-range
        // scan.
        val slotTo = indicators.slotTo(f)
        var animating = false
        for (pi in 0 until f.paneCount) {
            val pane = f.panes[pi]
            when (pane.kind) {
                PaneKind.VOLUME -> {
                    val rawMax = PaneRanges.maxVolume(model.bars, f.first, f.last)
                    // max(1.0, …) keeps the range non-empty when every visible volume is zero. The
                    // top pad shortens only the mapped area, not the pane itself.
                    val maxV = max(1.0, rawMax)
                    // Top pad so the biggest bar never touches the seam.
                    pane.mapping.set(pane.top + f.dp(VOLUME_TOP_PAD_DP), pane.bottom, 0.0, maxV)
                }
                PaneKind.MAIN -> {
                    animating = resolveMainRange(f, pane, state, input, slotTo)
                }
                PaneKind.INDICATOR -> {
                    val spec = pane.model
                    val fixed = spec?.fixedRange
                    if (fixed != null) {
                        // Fixed range, padded by FIXED_RANGE_PAD of its span.
                        val pad = (fixed.endInclusive - fixed.start) * FIXED_RANGE_PAD
                        pane.mapping.set(pane.top, pane.bottom, fixed.start - pad, fixed.endInclusive + pad)
                    } else {
                        if (spec != null) {
                            // The scan starts one bar left of the first visible bar, clamped at 0.
                            // An empty result falls back to 0..1 before padding.
                            PaneRanges.paneAutoRange(spec, max(0, f.first - 1), slotTo, range)
                        } else PaneRanges.start(range)
                        if (PaneRanges.isEmpty(range)) {
                            range[0] = 0.0
                            range[1] = 1.0
                        }
                        // Minimum-range guard + indicator padding.
                        PriceScaleMath.autoRange(range[0], range[1], pane.height, f.dp(INDICATOR_MIN_PAD_DP),
                            false, range)
                        pane.mapping.set(pane.top, pane.bottom, range[0], range[1])
                    }
                }
            }
        }
        return animating
    }

    private fun resolveMainRange(
        f: ChartFrame, pane: PaneFrame, state: ChartState, input: ChartInputs, slotTo: Int,
    ): Boolean {
        val model = f.model
        val log = model.display.transform == PriceTransform.LOG
        // The scan covers one extra bar on each side of the visible window, clamped to 0..size-1.
        // The quote and the Heikin-Ashi series are included only as they are passed here.
        PaneRanges.mainAutoRange(
            model.bars,
            max(0, f.first - 1), min(f.size - 1, f.last + 1), slotTo,
            f.style.usesClose,
            if (f.style == SeriesStyle.HEIKIN_ASHI) f.heikinAshi else null,
            pane.model,
            model.display.scalePriceOnly,
            f.quote,
            f.followsLatest,
            range,
        )
        if (PaneRanges.isEmpty(range)) {
            // An empty auto range collapses onto the last close, which gives autoRange a
            // degenerate pair where low equals high to pad.
            val close = model.bars.close(f.size - 1)
            range[0] = close
            range[1] = close
        }
        PriceScaleMath.autoRange(range[0], range[1], pane.height, f.dp(MAIN_MIN_PAD_DP), log, range)
        // autoLow and autoHigh keep the unmodified auto range even while a free range is
        // displayed.
        state.autoLow = range[0]
        state.autoHigh = range[1]

        // Scale mode: a free drag overrides the auto range.
        var targetLow = range[0]
        var targetHigh = range[1]
        // FREE mode uses the stored free range only once freeLow has been set; while freeLow is
        // NaN, the auto range is still the target.
        if (state.scaleMode == PriceScaleMode.FREE && !state.freeLowState.doubleValue.isNaN()) {
            targetLow = state.freeLowState.doubleValue
            targetHigh = state.freeHighState.doubleValue
        }

        // The displayed range eases toward the target; reduced motion, pinches and
        // price drags snap. A new bars instance or transform resets the displayed
        // range so it doesn't ease from the old one.
        if (rangeKey !== model.bars || rangeTransform != model.display.transform) {
            // Clearing displayedLow to NaN turns off easing below, so the first frame after a
            // series or transform change snaps to the target.
            rangeKey = model.bars
            rangeTransform = model.display.transform
            state.displayedLow = Double.NaN
        }

        val now = System.nanoTime()
        // Easing needs a displayed range to start from. If any of these conditions fails, the
        // display snaps to the target and reports no animation.
        val animate = !input.reducedMotion && !state.pinching
            && !state.priceGestureActive && !state.displayedLow.isNaN()
        var animating = false
        if (!animate) {
            state.displayedLow = targetLow
            state.displayedHigh = targetHigh
        } else {
            // dt is the real frame gap in milliseconds. A gap that is zero, negative or longer
            // than 64 ms counts as 16 ms, so a stalled frame can't move the range most of the way
            // in one step.
            var dt = (now - lastFrameNanos) / 1_000_000.0
            if (dt <= 0.0 || dt > MAX_FRAME_GAP_MS) dt = NOMINAL_FRAME_MS
            // Exponential approach: k = 1 - e^(-dt/tau).
            val k = 1.0 - exp(-dt / SETTLE_TAU_MS)
            state.displayedLow += (targetLow - state.displayedLow) * k
            state.displayedHigh += (targetHigh - state.displayedHigh) * k
            // Settling ends once both ends are within 0.0001 of the target span (0.001 for
            // 100..110), and then both snap exactly to the target.
            val tolerance = (targetHigh - targetLow) * SETTLE_TOLERANCE
            if (abs(state.displayedLow - targetLow) <= tolerance &&
                abs(state.displayedHigh - targetHigh) <= tolerance) {
                state.displayedLow = targetLow
                state.displayedHigh = targetHigh
            } else {
                animating = true
            }
        }
        // Also updated on snapped frames, so the first eased frame after a snap measures its gap
        // from that snap.
        lastFrameNanos = now
        pane.mapping.set(pane.top, pane.bottom, state.displayedLow, state.displayedHigh, log, model.display.inverted)
        // Main pane labels use the symbol's digits.
        pane.decimals = model.digits
        state.mainPaneHeightPx = pane.height
        state.mainLog = pane.mapping.log
        state.mainInverted = model.display.inverted
        return animating
    }

    private fun resolveTicks(f: ChartFrame) {
        val dense = f.model.display.terminalLook
        // The terminal look spaces ticks by the label height, at least 24 dp apart, and passes
        // that spacing on for the main pane. Otherwise ticks aim for 56 dp apart and the main pane
        // gets 0f.
        val tickSpacing = if (dense) {
            max(f.dp(MIN_DENSE_SPACING_DP), NiceScale.denseLabelSpacing(f.paints.numberHeight))
        } else f.dp(TICK_SPACING_DP)
        for (pi in 0 until f.paneCount) {
            val pane = f.panes[pi]
            val targetCount = NiceScale.targetTickCount(pane.height, tickSpacing)
            when (pane.kind) {
                PaneKind.MAIN -> {
                    pane.ticks.compute(pane.mapping, f.model.display.transform,
                        f.transformBase, targetCount, f.model.digits,
                        if (dense) tickSpacing else 0f)
                }
                PaneKind.VOLUME -> {
                    // Volume labels are whole numbers at about half the tick count, but never
                    // fewer than two ticks: a target of 3 asks for 2.
                    pane.ticks.compute(pane.mapping, PriceTransform.LINEAR, 0.0,
                        max(2, targetCount / 2), 0)
                }
                PaneKind.INDICATOR -> {
                    val fixed = pane.model?.fixedRange
                    if (dense && fixed != null) {
                        fixedTicks(pane, fixed)
                    } else {
                        // Decimals come from the nice step for this pane's span and are capped at
                        // MAX_INDICATOR_DECIMALS.
                        val step = NiceScale.niceStep(abs(pane.mapping.high - pane.mapping.low), targetCount)
                        val decimals = NiceScale.decimalsOf(step).coerceIn(0, MAX_INDICATOR_DECIMALS)
                        pane.ticks.compute(pane.mapping, PriceTransform.LINEAR, 0.0, targetCount, decimals)
                    }
                    // Labels use the resolved ticks' decimals.
                    pane.decimals = pane.ticks.decimals
                }
            }
        }
    }

    private fun fixedTicks(pane: PaneFrame, fixed: ClosedFloatingPointRange<Double>) {
        val levels = pane.model?.levels ?: emptyList()
        // The ticks are the range ends plus the model levels strictly inside the range. If the
        // ends and all levels are whole numbers, the ticks use 0 decimals, otherwise 2. Example:
        // 0..100 with levels 30 and 70 gives 100, 0, 30 and 70 at 0 decimals, and a 50.5 level
        // switches them all to 2. Levels on or outside the ends are skipped, so no tick repeats.
        var integral = fixed.start % 1.0 == 0.0 && fixed.endInclusive % 1.0 == 0.0
        for (l in levels) if (l.value % 1.0 != 0.0) integral = false
        val ticks = pane.ticks
        ticks.clear(if (integral) 0 else FIXED_LEVEL_DECIMALS)
        ticks.add(fixed.endInclusive)
        ticks.add(fixed.start)
        for (level in levels) {
            if (level.value > fixed.start && level.value < fixed.endInclusive) ticks.add(level.value)
        }
    }

    private fun drawHorizontalGrid(canvas: android.graphics.Canvas, f: ChartFrame) {
        val paint = f.paints.grid
        for (pi in 0 until f.paneCount) {
            val pane = f.panes[pi]
            val ticks = pane.ticks
            for (i in 0 until ticks.count) {
                val y = pane.mapping.y(ticks.prices[i])
                // This pass is not clipped, so ticks on a pane edge or beyond it are skipped. That
                // keeps grid lines off the separator rows and out of neighbouring panes.
                if (y <= pane.top || y >= pane.bottom) continue
                canvas.drawLine(0f, y, f.plotRight, y, paint)
            }
        }
    }

    private fun drawPaneContent(
        canvas: android.graphics.Canvas, f: ChartFrame, pane: PaneFrame,
        layers: List<ChartLayer>,
    ) {
        when (pane.kind) {
            // Paint order inside the main pane: overlay volume at the back, then indicator bands
            // and levels, under-series layers, the price series, indicator lines, live quote
            // lines, pane layers, and the start-of-history chip on top.
            PaneKind.MAIN -> {
                if (f.model.volume == VolumeMode.OVERLAY) volume.drawOverlay(canvas, f)
                val overlays = pane.model
                if (overlays != null) {
                    indicators.drawBands(canvas, f, pane, overlays) // bands beneath the series
                    indicators.drawLevels(canvas, f, pane, overlays)
                }
                for (l in layers.indices) layers[l].drawUnderSeries(canvas, f, pane)
                series.draw(canvas, f)
                if (overlays != null) indicators.drawSeries(canvas, f, pane, overlays)
                drawLiveLines(canvas, f, pane)
                for (l in layers.indices) layers[l].drawPane(canvas, f, pane)
                chips.drawStartOfHistory(canvas, f)
            }
            PaneKind.VOLUME -> {
                volume.drawPane(canvas, f, pane)
            }
            PaneKind.INDICATOR -> {
                // An indicator pane without a model draws nothing, not even plugin layers.
                val overlays = pane.model ?: return
                indicators.drawBands(canvas, f, pane, overlays)
                indicators.drawLevels(canvas, f, pane, overlays)
                indicators.drawSeries(canvas, f, pane, overlays)
                for (l in layers.indices) layers[l].drawPane(canvas, f, pane)
            }
        }
    }

    /** Ask (optional) and bid lines; dashed unless the terminal look is on. */
    private fun drawLiveLines(canvas: android.graphics.Canvas, f: ChartFrame, pane: PaneFrame) {
        val quote = f.quote ?: return
        val paint = f.paints.dashed
        paint.strokeWidth = f.dp(BORDER_DP)
        paint.pathEffect = if (f.model.display.terminalLook) null else f.paints.bidAskDash
        // The ask line depends on the askLine setting; the bid line is drawn whenever a quote
        // exists.
        if (f.model.display.askLine) {
            paint.color = f.theme.upFill
            val ay = pane.mapping.y(quote.ask)
            canvas.drawLine(0f, ay, f.plotRight, ay, paint)
        }
        paint.color = f.theme.downFill
        val bidY = pane.mapping.y(quote.bid)
        canvas.drawLine(0f, bidY, f.plotRight, bidY, paint)
        // The shared dashed paint's path effect is cleared so the next user doesn't inherit the
        // dash.
        paint.pathEffect = null
    }

    /** Scale borders (terminal look): plot|axis border with nubs at price ticks, time-axis border with nubs at placed labels. */
    private fun drawScaleBorders(canvas: android.graphics.Canvas, f: ChartFrame, labelCount: Int) {
        val paint = f.paints.fill
        paint.color = f.theme.stroke2
        // The border is at least 1 px thick. Nubs reach SCALE_TICK_DP into the axis at each
        // in-pane price tick and down from each placed time label, and labels placed outside the
        // plot width get none.
        val b = max(1f, f.dp(BORDER_DP))
        canvas.drawRect(f.plotRight, 0f, f.plotRight + b, f.timeAxisTop, paint) // plot|axis seam
        canvas.drawRect(0f, f.timeAxisTop, f.width, f.timeAxisTop + b, paint) // time-axis top strip
        val t = f.dp(SCALE_TICK_DP)
        // Per-pane nubs at the price tick y values.
        for (pi in 0 until f.paneCount) {
            val pane = f.panes[pi]
            val ticks = pane.ticks
            for (i in 0 until ticks.count) {
                val y = pane.mapping.y(ticks.prices[i])
                if (y <= pane.top || y >= pane.bottom) continue
                canvas.drawRect(f.plotRight, y, f.plotRight + t, y + b, paint)
            }
        }
        // Bottom nubs under placed time labels.
        val labeler = timeAxis.labeler
        for (i in 0 until labelCount) {
            val x = labeler.placedX[i]
            if (x < 0f || x > f.plotRight) continue
            canvas.drawRect(x, f.timeAxisTop, x + b, f.timeAxisTop + t, paint)
        }
    }

    private fun drawSeparators(canvas: android.graphics.Canvas, f: ChartFrame, state: ChartState) {
        val active = state.activeSeparator.intValue
        // There is one separator for each boundary between visible panes, at each pane's bottom.
        // The one whose index equals activeSeparator is drawn thicker in the primary colour with a
        // rounded grip centred on the plot width; the rest are thin stroke1 lines.
        for (i in 0 until f.paneCount - 1) {
            val y = f.panes[i].bottom
            if (i == active) {
                val paint = f.paints.fill
                paint.color = f.theme.primary
                canvas.drawRect(0f, y - f.dp(1f), f.width, y + f.dp(1f), paint)
                // active grip: centered horizontal handle
                val grip = f.dp(SEPARATOR_HANDLE_WIDTH_DP) / 2f
                val center = f.plotRight / 2f
                f.paints.rect.set(center - grip, y - f.dp(2f), center + grip, y + f.dp(2f))
                canvas.drawRoundRect(f.paints.rect, f.dp(2f), f.dp(2f), paint)
            } else {
                val paint = f.paints.fill
                paint.color = f.theme.stroke1
                canvas.drawRect(0f, y - f.dp(0.5f), f.width, y + f.dp(0.5f), paint)
            }
        }
    }

    /** Trade countdown: ms to min(next candle open, session close); -1 = hide. */
    private fun countdownMs(f: ChartFrame, clock: CandleClock): Long {
        // Returns -1 when there is no quote, the countdown is off or the market is closed.
        // Example: now 30000, the next candle at 60000 and the session close at 45000 give 15000.
        // A session close at or before now is ignored.
        val quote = f.quote ?: return -1L
        if (!f.model.display.countdown || !quote.marketOpen) return -1L
        val now = f.nowMs
        var target = clock.nextPeriodStart(now)
        val session = quote.sessionCloseAt
        if (session != null && session > now && session < target) target = session
        return target - now
    }

    /**
     * Sizes ending in DP are passed through f.dp, values ending in MS are milliseconds, and
     * FIXED_RANGE_PAD and SETTLE_TOLERANCE are fractions of a range span.
     */
    private companion object {
        const val AXIS_EXTRA_DP = 12f
        const val AXIS_MAX_DP = 96f
        const val AXIS_MIN_DP = 48f
        const val BORDER_DP = 1f
        const val FIXED_LEVEL_DECIMALS = 2
        const val FIXED_RANGE_PAD = 0.04
        const val INDICATOR_MIN_PAD_DP = 8f
        const val MAIN_MIN_PAD_DP = 16f
        const val MAX_FRAME_GAP_MS = 64.0
        const val MAX_INDICATOR_DECIMALS = 8
        const val MIN_DENSE_SPACING_DP = 24f
        const val NOMINAL_FRAME_MS = 16.0
        const val SCALE_TICK_DP = 4f
        const val SEPARATOR_HANDLE_WIDTH_DP = 32f
        const val SETTLE_TAU_MS = 40.0
        const val SETTLE_TOLERANCE = 0.0001
        const val TICK_SPACING_DP = 56f
        const val VOLUME_TOP_PAD_DP = 6f
    }
}
