/*
 * Draws a trading chart from a static model, live data and a viewport state, and keeps them in
 * step while it is shown. Renderer, overlay, event and drawing layers are remembered once and
 * bundled with the other inputs into ChartInputs, which the renderer draws behind a full-size
 * spacer. Gesture settings and the viewport's coroutine scope are pushed into shared objects
 * through side effects. Separate effects run the frame loop, the loading shimmer, the per-second
 * ticker, the older-history and visible-range reports, drawing-selection syncing and the
 * screen-reader description. TalkBack actions and a go-to-latest button drive the same ChartState.
 */
package com.brinolix.client.core.chart

import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardDoubleArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameMillis
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.a11y.ChartAccessibility
import com.brinolix.client.core.chart.drawing.DrawingChrome
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chart.gesture.ChartGestures
import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chart.overlay.EventMarkerLayer
import com.brinolix.client.core.chart.overlay.TradingOverlayLayer
import com.brinolix.client.core.chart.render.ChartInputs
import com.brinolix.client.core.chart.render.ChartRenderer
import com.brinolix.client.core.chartmath.viewport.ViewportMath
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.roundToInt

/** Duration of one loading-shimmer sweep. */
private const val SHIMMER_PERIOD_MS = 1_200L

/** How often the screen-reader description is refreshed. */
private const val DESCRIPTION_INTERVAL_MS = 5_000L

/**
 * Older history is requested once the first visible bar index drops below this, after the
 * viewport has stayed there for the quiet period.
 */
private const val OLDER_THRESHOLD = 100
/**
 * Quiet period for older-history requests: collectLatest cancels the pending delay if the viewport
 * leaves the near-start zone, so the callback fires only after 200 ms spent continuously near the
 * start.
 */
private const val OLDER_DEBOUNCE_MS = 200L

/** Quiet period before a settled visible range is reported. */
private const val VISIBLE_RANGE_DEBOUNCE_MS = 500L
/**
 * One second in milliseconds, used to align ticker updates to wall-clock second boundaries.
 */
private const val SECOND_MS = 1_000L

/** Zoom factor of one TalkBack zoom step. */
private const val ACCESSIBILITY_ZOOM = 1.5f

/** The floating go-to-latest button's 8dp clearance. */
private val LatestMargin = 8.dp

/** The time-axis height the latest button clears vertically. */
private val TimeAxis = 24.dp

/**
 * The trading chart. Draws [model] and [live] through the renderer, handles gestures and
 * accessibility actions, and reports history and visible-range events through [callbacks].
 */
@Composable
fun TxChart(
    model: ChartModel,
    live: ChartLive,
    state: ChartState,
    modifier: Modifier = Modifier,
    mode: ChartMode = ChartMode.EMBEDDED,
    drawings: DrawingController? = null,
    callbacks: ChartCallbacks = ChartCallbacks.None,
) {
    val theme = rememberChartTheme()
    val strings = rememberChartStrings()
    val context = LocalContext.current
    // Tests the FLAG_DEBUGGABLE bit of the application flags; it is recomputed only when the
    // context changes and is handed to the renderer below.
    val debugBuild = remember(context) {
        (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
    // Reduced motion means an animator duration scale of exactly 0; a missing setting counts as 1.
    // Because it is keyed on the context, a setting changed while the chart is shown is not seen
    // until the context changes.
    val reducedMotion = remember(context) {
        Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        ) == 0f
    }
    // Created once per composition with the debug flag read at first composition; later changes to
    // that flag do not rebuild it.
    val renderer = remember { ChartRenderer(debugBuild) }
    val overlay = remember { TradingOverlayLayer() }
    val events = remember { EventMarkerLayer() }
    // Drawings are disabled in ticket mode.
    val interactiveDrawings = drawings.takeIf { mode != ChartMode.TICKET }
    // The drawing layer is left out when drawings are null or disabled. sortedBy is stable, so
    // layers with equal zIndex keep the order drawings, events, overlay. The list is rebuilt only
    // when the drawing controller changes.
    val layers = remember(interactiveDrawings) {
        listOfNotNull<ChartLayer>(interactiveDrawings?.layer, events, overlay)
            .sortedBy { it.zIndex }
    }
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    // Rebuilt whenever its renderer or viewport changes.
    val gestures = remember(renderer, state) { ChartGestures(renderer, state) }
    // The long-running effects below read callbacks through this, so they always call the newest
    // callbacks without restarting.
    val callbacksState = rememberUpdatedState(callbacks)
    val onCallbacks by callbacksState
    // Runs after every successful recomposition, so gestures and the viewport always see the
    // current layers, mode, haptics and reduced-motion flag.
    SideEffect {
        gestures.layers = layers
        gestures.mode = mode
        gestures.haptics = haptics
        state.reducedMotion = reducedMotion
    }
    // Hands the viewport the composition's coroutine scope, cleared when the chart leaves.
    DisposableEffect(state, scope) {
        state.scope = scope
        onDispose {
            // Clears the scope only if it is still this composition's, so disposing an older chart
            // never wipes a scope that a newer chart assigned to the same state.
            if (state.scope === scope) {
                state.scope = null
            }
        }
    }

    // Advanced on every frame while the renderer is animating.
    val animationTick = remember { mutableLongStateOf(0L) }
    // Starts at the current wall-clock time and is advanced by the ticker effect below.
    val ticker = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Shimmer phase in the range 0 up to 1.
    val shimmer = remember { mutableFloatStateOf(0f) }
    // ticker, shimmer and animationTick are passed as state holders, so their updates reach the
    // same ChartInputs without rebuilding it; only the listed keys create a new instance.
    val inputs = remember(
        model, live, state, mode, callbacks, interactiveDrawings, layers,
        theme, strings, reducedMotion,
    ) {
        ChartInputs(
            model, live, state, mode, callbacks, interactiveDrawings,
            layers, theme, strings, reducedMotion, ticker, shimmer, animationTick,
        )
    }

    // Frames are pulled only while the renderer still has motion; otherwise the loop waits for the
    // renderer's next settle signal.
    LaunchedEffect(renderer) {
        // Conflated, so settle signals sent while frames are already being pulled collapse into a
        // single pending wake-up.
        val wake = Channel<Unit>(Channel.CONFLATED)
        // trySend never suspends, so the renderer can signal from any call site.
        renderer.onSettle = { wake.trySend(Unit) }
        try {
            for (signal in wake) {
                while (renderer.needsFrames) {
                    // Each call waits for the next frame and writes its time into state, which
                    // gives the draw pass a changing value every frame.
                    withFrameNanos { frameTime -> animationTick.longValue = frameTime }
                }
                renderer.loopActive = false
            }
        } finally {
            // Runs when the effect is cancelled, on a renderer change or when the chart leaves
            // composition, so the renderer stops signalling a closed channel.
            renderer.onSettle = null
            renderer.loopActive = false
        }
    }

    // The pulse is the loading-history indicator; with reduced motion it does not run.
    if (model.history.loadingOlder && !reducedMotion) {
        // Starts when loading begins and is cancelled when this branch leaves composition; shimmer
        // then keeps its last value. For example, a frame time of 3 000 ms gives 3000 % 1200 =
        // 600, a phase of 0.5.
        LaunchedEffect(Unit) {
            while (true) {
                withFrameMillis { frameTime ->
                    shimmer.floatValue = (frameTime % SHIMMER_PERIOD_MS) / SHIMMER_PERIOD_MS.toFloat()
                }
            }
        }
    }

    // While a quote exists and the market is closed or a countdown is shown, the ticker runs.
    val countdown = model.display.countdown
    LaunchedEffect(live, countdown) {
        // The result is true only when a quote exists and the market is closed or a countdown is
        // shown; a null quote gives false.
        snapshotFlow { live.quote?.let { !it.marketOpen || model.display.countdown } == true }
            .distinctUntilChanged()
            .collectLatest { active ->
                if (!active) {
                    // This ends the current collection only; collectLatest cancels a running
                    // ticker loop as soon as the flag changes.
                    return@collectLatest
                }
                while (true) {
                    // Sleeps until the next whole second. At 12 345 ms it waits 1000 − 345 = 655
                    // ms, so the ticker then updates at about 13 000 ms.
                    delay(SECOND_MS - (System.currentTimeMillis() % SECOND_MS))
                    ticker.longValue = System.currentTimeMillis()
                }
            }
    }

    // Requests older history when the viewport nears the start of the loaded bars and more may exist.
    LaunchedEffect(state, model.bars, model.history, live) {
        val history = model.history
        // Nothing is collected while a load is in flight or no more history can come; a change to
        // model.history restarts the effect and checks again.
        if (history.loadingOlder || history.reachedStart || history.reachedLimit) {
            return@LaunchedEffect
        }
        snapshotFlow {
            // Reading the revision makes the flow re-evaluate when live bars change, even when the
            // list reference stays the same.
            live.barsRevision
            val total = model.bars.size
            val plotWidth = state.plotWidthState.floatValue
            total > 0 &&
                plotWidth > 0f &&
                ViewportMath.firstVisible(
                    total,
                    state.spacingState.floatValue,
                    state.offsetState.floatValue,
                    plotWidth,
                ) < OLDER_THRESHOLD
        }.distinctUntilChanged().collectLatest { nearStart ->
            if (nearStart) {
                // If nearStart flips to false during this delay, collectLatest cancels it and no
                // request is made.
                delay(OLDER_DEBOUNCE_MS)
                onCallbacks.onNeedOlder()
            }
        }
    }

    // Reports the visible range as bar times once the viewport has stopped moving.
    LaunchedEffect(state, model.bars, model.timeframe, live) {
        snapshotFlow {
            live.barsRevision
            val total = model.bars.size
            val plotWidth = state.plotWidthState.floatValue
            // −1 marks an empty series or an unmeasured plot, and is skipped by the collector.
            if (total == 0 || plotWidth <= 0f) {
                -1L
            } else {
                val spacing = state.spacingState.floatValue
                val offset = state.offsetState.floatValue
                val first = ViewportMath.firstVisible(total, spacing, offset, plotWidth)
                // first goes in the high 32 bits and last in the masked low 32 bits, so
                // distinctUntilChanged compares both in one Long. For example, first 5 and last 80
                // pack to (5 shl 32) or 80.
                val last = ViewportMath.lastVisible(total, offset)
                (first.toLong() shl 32) or (last.toLong() and 0xFFFF_FFFFL)
            }
        }
            .distinctUntilChanged()
            // The bars may have changed since the range was packed, so reportVisibleRange checks
            // both indices before it looks them up.
            .collectLatest { range -> reportVisibleRange(range, model, callbacksState) }
    }

    if (interactiveDrawings != null) {
        LaunchedEffect(state, interactiveDrawings) {
            // Selecting a drawing clears the viewport's own object selection, so only one object
            // shows as selected at a time.
            snapshotFlow { interactiveDrawings.selectedId }.collect(ChartStateSelectionCollector(state))
        }
    }

    // Refreshed on an interval rather than on every price tick.
    var description by remember { mutableStateOf("") }
    // Restarts when the model, live data, state or strings change; otherwise the text changes only
    // once per interval.
    LaunchedEffect(model, live, state, strings) {
        while (true) {
            description =
                if (model.loading) {
                    strings.string(R.string.chart_a11y_loading, model.symbol)
                } else {
                    ChartAccessibility.describe(model, live, state, strings)
                }
            delay(DESCRIPTION_INTERVAL_MS)
        }
    }

    val actions = rememberChartActions(state)
    // Recomposes only when the series flips between empty and non-empty.
    val empty by remember(model.bars, live) {
        derivedStateOf {
            // Reading the revision lets live bar changes re-run the check even when the list
            // reference stays the same.
            live.barsRevision
            model.bars.size == 0
        }
    }
    // Clipping keeps the drawing and the offset button inside the chart's bounds.
    Box(modifier = modifier.clipToBounds()) {
        if (model.loading) {
            ChartSkeleton(reducedMotion, Modifier.matchParentSize())
        } else {
            // pointerInput is keyed on gestures, so a rebuilt ChartGestures restarts detection
            // with the new instance.
            Spacer(
                modifier = Modifier.matchParentSize()
                    .pointerInput(gestures) { with(gestures) { detect() } }
                    .drawBehind { renderer.draw(this, inputs) }
                    // Exposes the rolling description and the navigation actions to screen readers.
                    .semantics(mergeDescendants = false) {
                        contentDescription = description
                        customActions = actions
                    },
            )
            // The empty-history message replaces the button; the button shows only when bars exist
            // and the viewport is not following the latest bar.
            if (empty) {
                Text(
                    text = stringResource(R.string.chart_no_history),
                    modifier = Modifier.align(Alignment.Center),
                    color = TxTheme.colors.textTertiary,
                    style = TxType.bodyM,
                )
            } else if (!state.followsLatest) {
                ScrollToLatestButton(
                    onClick = { state.scrollToLatest() },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .offset {
                            // Both offsets are negative from the bottom-end corner. At density 2
                            // with a 100 px axis, x is −(100 + 16) = −116 px and y is −(48 + 16) =
                            // −64 px.
                            IntOffset(
                                x = -(renderer.axisWidthState.floatValue + LatestMargin.toPx()).roundToInt(),
                                y = -(TimeAxis.toPx() + LatestMargin.toPx()).roundToInt(),
                            )
                        },
                )
            }
        }
        // Added after the chart content, so the drawing chrome sits on top of it; it is hidden
        // while loading.
        if (interactiveDrawings != null && !model.loading) {
            DrawingChrome(interactiveDrawings, model, state)
        }
    }
}

/**
 * TalkBack custom actions for panning, zooming, resetting and jumping to the latest bar.
 */
@Composable
private fun rememberChartActions(state: ChartState): List<CustomAccessibilityAction> {
    // Labels are read during composition and used as remember keys, so a locale change rebuilds
    // the action list.
    val scrollBack = stringResource(R.string.chart_action_scroll_back)
    val scrollForward = stringResource(R.string.chart_action_scroll_forward)
    val zoomIn = stringResource(R.string.chart_action_zoom_in)
    val zoomOut = stringResource(R.string.chart_action_zoom_out)
    val reset = stringResource(R.string.chart_action_reset)
    val latest = stringResource(R.string.chart_action_latest)
    return remember(state, scrollBack, scrollForward, zoomIn, zoomOut, reset, latest) {
        listOf(
            CustomAccessibilityAction(scrollBack) {
                // Pans by half the plot width; a positive amount moves back and a negative one,
                // below, moves forward.
                state.panBy(state.plotWidthPx / 2f)
                // Returning true tells the accessibility service that the action was handled.
                true
            },
            CustomAccessibilityAction(scrollForward) {
                state.panBy(-state.plotWidthPx / 2f)
                true
            },
            CustomAccessibilityAction(zoomIn) {
                // Zoom in multiplies by 1.5 and zoom out by 1/1.5 ≈ 0.667, so one step of each
                // cancels the other; both pass the plot width as the second argument.
                state.zoomBy(ACCESSIBILITY_ZOOM, state.plotWidthPx)
                true
            },
            CustomAccessibilityAction(zoomOut) {
                state.zoomBy(1f / ACCESSIBILITY_ZOOM, state.plotWidthPx)
                true
            },
            CustomAccessibilityAction(reset) {
                state.reset()
                true
            },
            CustomAccessibilityAction(latest) {
                state.scrollToLatest()
                true
            },
        )
    }
}

/**
 * A 48dp touch target around a 32dp circle with a 20dp icon; the icon's content description gives
 * the button its accessible label.
 */
@Composable
private fun ScrollToLatestButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = TxTheme.colors
    IconButton(onClick = onClick, modifier = modifier.size(48.dp)) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(colors.surface3),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Rounded.KeyboardDoubleArrowRight,
                contentDescription = stringResource(R.string.chart_scroll_to_latest),
                modifier = Modifier.size(20.dp),
                tint = colors.textPrimary,
            )
        }
    }
}
