/*
 * Keeps a chart's interactive view state in Compose snapshot state: the horizontal viewport (bar
 * spacing in px plus a right offset in bars), the price-scale mode with its manual FREE range,
 * pane geometry, the crosshair and the selection. Gesture code calls the internal mutators. These
 * pass the clamping and scaling math to ViewportMath and PriceScaleMath and write the results back
 * into state, so readers recompose. The rendering side writes back the displayed and auto price
 * ranges, pane height, plot width and series size, which panning, revealPrice and
 * enterFreeFromDisplayed read. Those plain fields must be current before gestures arrive.
 * Animations and flings run in the assigned scope as one motionJob, and every new motion first
 * cancels the previous one. The saver keeps density, viewport, mode and FREE range as a positional
 * list.
 *
 * Keeps one ChartState per key that survives recreation through ChartState.saver, and brings its
 * density-dependent values up to date whenever the current density differs from the stored one.
 */
package com.brinolix.client.core.chart

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.tween
import androidx.compose.animation.splineBasedDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.brinolix.client.core.chartmath.scale.PriceScaleMath
import com.brinolix.client.core.chartmath.viewport.Viewport
import com.brinolix.client.core.chartmath.viewport.ViewportLimits
import com.brinolix.client.core.chartmath.viewport.ViewportMath
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
fun rememberChartState(key: String): ChartState {
    val density = LocalDensity.current
    val state =
        rememberSaveable(key, saver = ChartState.saver) {
            ChartState(density, ChartState.limitsFor(density))
        }
    // Spacing is kept in pixels, so it is rescaled when the density changes.
    if (state.density != density) {
        // Example: 20 px of spacing at density 2 becomes 30 px at density 3.
        state.spacingState.floatValue = state.spacingState.floatValue * (density.density / state.density.density)
        state.density = density
        state.limits = ChartState.limitsFor(density)
    }
    return state
}

// --------------------------------------------------------------------------------------------
// ChartState holds:
//   - viewport state backed by snapshot primitive state (bar spacing & right offset),
//   - crosshair / crosshair-mode / selection state,
//   - configuration (price-scale mode, pane weights).
// --------------------------------------------------------------------------------------------

@Stable
class ChartState internal constructor(density: Density, limits: ViewportLimits, saved: Viewport? = null) {

    /** Density of the host; needed to express zoom limits in dp. */
    internal var density: Density = density

    /** Resolved viewport zoom limits. */
    internal var limits: ViewportLimits = limits

    // ---- Viewport -------------------------------------------------------------------------
    // Backed by snapshot primitive state; -3 bars is the default right offset.
    internal val spacingState: MutableFloatState =
        mutableFloatStateOf(saved?.barSpacingPx ?: defaultSpacingPx(density))

    /**
     * Right offset in bars, -3 when nothing was saved. reset, scrollToLatest and
     * onTimeframeChanged return to the same value, and followsLatest is derived from it.
     */
    internal val offsetState: MutableFloatState =
        mutableFloatStateOf(saved?.rightOffset ?: -3f)

    /**
     * A fresh Viewport is built on every read, so a composable reading it subscribes to both the
     * spacing and offset states.
     */
    val viewport: Viewport
        get() = Viewport(spacingState.floatValue, offsetState.floatValue)

    /** True when the viewport keeps tracking the latest bar; derived from the right offset. */
    val followsLatest: Boolean
        get() = followsLatestState.value
    /**
     * derivedStateOf makes readers recompose only when the Boolean flips, not on every offset
     * change during a pan.
     */
    private val followsLatestState: State<Boolean> = derivedStateOf {
        ViewportMath.followsLatest(offsetState.floatValue)
    }

    // ---- Price scale ----------------------------------------------------------------------
    private val scaleModeState: MutableState<PriceScaleMode> = mutableStateOf(PriceScaleMode.AUTO)

    val scaleMode: PriceScaleMode
        get() = scaleModeState.value

    /**
     * NaN means no FREE range exists yet. panPriceBy stops on a NaN low, and the Saver stores NaN
     * as is.
     */
    internal val freeLowState: MutableDoubleState = mutableDoubleStateOf(Double.NaN)
    internal val freeHighState: MutableDoubleState = mutableDoubleStateOf(Double.NaN)

    /** The current main-pane price range, so a gesture that enters FREE can adopt it. */
    internal var displayedLow = Double.NaN
    /**
     * Both stay NaN until the renderer writes them. enterFreeFromDisplayed only adopts them when
     * low is a number and high is greater than low.
     */
    internal var displayedHigh = Double.NaN

    /** Auto-fit price range, used by [revealPrice]. */
    internal var autoLow = Double.NaN
    /**
     * If either bound is NaN, revealPrice cannot place the price and falls back to AUTO.
     */
    internal var autoHigh = Double.NaN

    /** Inverted (higher price at the bottom) flag for the main pane; flips the price-pan direction. */
    internal var mainInverted = false

    /** Logarithmic price scaling for the main pane. */
    internal var mainLog = false

    /** Height (px) of the main price pane, used for the FREE price-pan mapping. */
    internal var mainPaneHeightPx = 0f

    /**
     * When true, animateViewport jumps straight to its target. Flings are not affected.
     */
    internal var reducedMotion = false

    /** Main pane vertical bounds (px). */
    internal val mainTopState: MutableFloatState = mutableFloatStateOf(0f)
    val mainPaneTopPx: Float get() = mainTopState.floatValue
    internal val mainBottomState: MutableFloatState = mutableFloatStateOf(0f)
    val mainPaneBottomPx: Float get() = mainBottomState.floatValue

    /**
     * Observable plot width. Pan and zoom math reads the plain plotWidthPx field below, not this
     * state.
     */
    internal val plotWidthState: MutableFloatState = mutableFloatStateOf(0f)

    // ---- Interaction ----------------------------------------------------------------------
    private val crosshairState: MutableState<Crosshair?> = mutableStateOf(null)
    var crosshair: Crosshair?
        get() = crosshairState.value
        internal set(value) {
            // A write happens only when the new crosshair differs from the current one.
            if (crosshairState.value != value) crosshairState.value = value
        }

    var crosshairMode: Boolean
        get() = crosshairModeState.value
        set(value) {
            if (crosshairModeState.value == value) return
            crosshairModeState.value = value
            // Turning the mode off also drops the crosshair. Turning it on leaves any existing
            // crosshair as it is.
            if (!value) clearCrosshair()
        }
    private val crosshairModeState = mutableStateOf(false)

    private val selectedState: MutableState<String?> = mutableStateOf(null)
    val selectedObjectId: String?
        get() = selectedState.value

    /** Pane height weights by pane id. */
    internal val paneWeightsState: MutableState<Map<String, Float>?> = mutableStateOf(null)

    // ---- Gesture transient state (no rendering meaning) -----------------------------------
    internal var pinching = false
    internal var priceGestureActive = false
    internal val activeSeparator: MutableIntState = mutableIntStateOf(-1)
    /**
     * The single running viewport animation or fling. stopMotion cancels it, so two motions never
     * write the offset at once.
     */
    private var motionJob: Job? = null

    internal var plotWidthPx: Float = 0f
    /**
     * Passed to ViewportMath for pan and zoom clamping. Both are zero until the host sets them.
     */
    internal var seriesSize: Int = 0

    /**
     * Without a scope, fling does nothing and animateViewport applies its target instantly.
     */
    internal var scope: CoroutineScope? = null

    // ---- Public-facing imperative API -----------------------------------------------------

    fun reset(animate: Boolean = true) {
        clearCrosshair()
        setAutoScale()
        // The target spacing uses the current density, so a reset restores the default zoom in px
        // for this screen.
        animateViewport(defaultSpacingPx(density), -3f, animate)
    }

    fun scrollToLatest(animate: Boolean = true) {
        // Keeps the current zoom and only moves the offset back to -3.
        animateViewport(spacingState.floatValue, -3f, animate)
    }

    fun setAutoScale() {
        scaleModeState.value = PriceScaleMode.AUTO
    }

    fun select(objectId: String?) {
        selectedState.value = objectId
    }

    fun clearCrosshair() {
        crosshairState.value = null
    }

    /** Reset interactive view state when the active timeframe changes. */
    fun onTimeframeChanged() {
        // Motion stops first so a running fling or tween cannot overwrite the offset written
        // below. The spacing is kept and the offset jumps without animation.
        stopMotion()
        clearCrosshair()
        select(null)
        offsetState.floatValue = -3f
        setAutoScale()
    }

    /**
     * Brings [price] into view: if it lies outside the auto range, switch to a FREE range that
     * keeps the nearer bound and puts [price] at [REVEAL_SHARE] of the span; otherwise go AUTO.
     */
    fun revealPrice(price: Double, animate: Boolean = true) {
        val low = autoLow
        val high = autoHigh
        if (low.isNaN() || high.isNaN() || price in low..high) {
            setAutoScale()
            return
        }
        if (price > high) {
            // The low bound stays fixed and the span grows so the price sits at 0.75 of it. For
            // example, auto 100..200 with price 230 gives high = 100 + 130 / 0.75 ≈ 273.3.
            setFree(low, low + (price - low) / REVEAL_SHARE)
        } else {
            // Mirror case: the high bound stays fixed. Auto 100..200 with price 70 gives low = 200
            // − 130 / 0.75 ≈ 26.7, so the price sits 0.75 of the span below the high.
            setFree(high - (high - price) / REVEAL_SHARE, high)
        }
        // Clearing displayedLow means enterFreeFromDisplayed will not seed from the old displayed
        // range until the renderer writes it again.
        if (!animate) displayedLow = Double.NaN
    }

    /**
     * A reused scratch array that PriceScaleMath fills as [low, high]. It is shared by panPriceBy
     * and scalePriceFrom, so no array is allocated per gesture event.
     */
    private val rangeOut = DoubleArray(2)

    internal fun setFree(low: Double, high: Double) {
        // An empty, inverted or NaN range fails this test (every comparison with NaN is false).
        // The mode and range then stay unchanged.
        if (high > low) {
            freeLowState.doubleValue = low
            freeHighState.doubleValue = high
            scaleModeState.value = PriceScaleMode.FREE
        }
    }

    /** Adopt the currently displayed range as FREE so a vertical pan acts on what the user sees. */
    internal fun enterFreeFromDisplayed() {
        // If FREE is already active its range is kept, so successive drag events build on it
        // instead of reseeding.
        if (scaleMode == PriceScaleMode.FREE) return
        if (!displayedLow.isNaN() && displayedHigh > displayedLow) setFree(displayedLow, displayedHigh)
    }

    // ---- internal mutators ----------------------------------------------------------------

    internal fun panBy(dxPx: Float) {
        val spacing = spacingState.floatValue
        offsetState.floatValue = ViewportMath.panOffset(
            rightOffset = offsetState.floatValue,
            barSpacingPx = spacing,
            dxPx = dxPx,
            size = seriesSize,
            paneWidth = plotWidthPx,
            limits = limits,
        )
    }

    /**
     * Drag the main price pane vertically -> pan its FREE range.
     *
     * The FREE entry is created lazily: the first call seeds FREE from the currently
     * displayed range, keeping the visual.
     */
    internal fun panPriceBy(dyPx: Float) {
        // A zero pane height before layout would make the fraction below divide by zero, so the
        // call is a no-op.
        if (mainPaneHeightPx <= 0f) return
        enterFreeFromDisplayed()                      // seed FREE only on a real vertical drag
        val low = freeLowState.doubleValue
        val high = freeHighState.doubleValue
        // Still NaN here means FREE could not be seeded because no displayed range was known.
        if (low.isNaN()) return
        val sign = if (mainInverted) -1 else 1        // inverted pane: drag direction flips
        // The drag is passed as a fraction of pane height: 50 px on a 500 px pane gives 0.1,
        // negated when the pane is inverted.
        PriceScaleMath.shift(low, high, (sign * (dyPx / mainPaneHeightPx)).toDouble(), mainLog, rangeOut)
        setFree(rangeOut[0], rangeOut[1])
    }

    /**
     * Scale the given price range (a snapshot taken at drag start) by [factor] and adopt
     * the result as the FREE range.
     */
    internal fun scalePriceFrom(low: Double, high: Double, factor: Double) {
        // The caller passes the range captured at drag start each time, so factor acts as a total
        // scale for the whole drag, not a per-event step.
        PriceScaleMath.scale(low, high, factor, mainLog, rangeOut)
        setFree(rangeOut[0], rangeOut[1])
    }

    internal fun zoomBy(factor: Float, focusX: Float) {
        val old = spacingState.floatValue
        // The new spacing is limited by ViewportLimits first. The offset is then computed from
        // both the old and new spacing around focusX.
        val next = ViewportMath.zoomSpacing(old, factor, limits)
        val offset = ViewportMath.zoomOffset(
            barSpacingPx = old,
            rightOffset = offsetState.floatValue,
            newSpacing = next,
            focusX = focusX,
            size = seriesSize,
            paneWidth = plotWidthPx,
            limits = limits,
        )
        // Both states are written only after both values are computed, so neither calculation sees
        // a half-updated viewport.
        spacingState.floatValue = next
        offsetState.floatValue = offset
    }

    internal fun stopMotion() {
        motionJob?.cancel()
        motionJob = null
    }

    internal fun fling(velocityX: Float, velocityY: Float) {
        // Without a scope this returns before stopMotion, so any running motion keeps going.
        val localScope = scope ?: return
        stopMotion()
        // When both axes are below the threshold, the old motion is stopped and nothing new
        // starts.
        if (abs(velocityX) < MIN_FLING_VELOCITY && abs(velocityY) < MIN_FLING_VELOCITY) return

        // Inertial fling: both axes decay from one finger-lift velocity. Horizontal -> time pan;
        // vertical -> price shift, only in FREE mode.
        motionJob = localScope.launch {
            val decay = splineBasedDecay<Float>(density)
            // The vertical axis decays in a child coroutine alongside the horizontal one, and only
            // if FREE was active at fling start. Cancelling motionJob cancels both.
            if (abs(velocityY) >= MIN_FLING_VELOCITY && scaleMode == PriceScaleMode.FREE) {
                launch {
                    var last = 0f
                    AnimationState(initialValue = 0f, initialVelocity = velocityY).animateDecay(decay) {
                        // value = accumulated drag px since fling start -> apply the delta.
                        panPriceBy(value - last)
                        last = value
                    }
                }
            }
            if (abs(velocityX) >= MIN_FLING_VELOCITY) {
                var last = 0f
                AnimationState(initialValue = 0f, initialVelocity = velocityX).animateDecay(decay) {
                    val before = offsetState.floatValue
                    panBy(value - last)
                    last = value
                    // Stop once the pan is clamped and no longer moves the viewport.
                    if (offsetState.floatValue == before && value != 0f) cancelAnimation()
                }
            }
        }
    }

    private fun animateViewport(spacing: Float, offset: Float, animate: Boolean) {
        stopMotion()
        val localScope = scope
        // An instant jump happens when animation is off, no scope is set or reducedMotion is on.
        if (!animate || localScope == null || reducedMotion) {
            spacingState.floatValue = spacing
            offsetState.floatValue = offset
            return
        }
        // The start values are captured once, and each frame interpolates with the eased fraction.
        // For example, spacing 8 → 16 at fraction 0.5 gives 12.
        val startSpacing = spacingState.floatValue
        val startOffset = offsetState.floatValue
        motionJob = localScope.launch {
            animate(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = tween(RESET_MS, easing = EaseStandard),
            ) { value, _ ->
                spacingState.floatValue = startSpacing + (spacing - startSpacing) * value
                offsetState.floatValue = startOffset + (offset - startOffset) * value
            }
        }
    }

    // ---- Saver ----------------------------------------------------------------------------
    companion object {
        /** Zoom limits and default bar spacing, in dp, scaled by density. */
        const val MIN_SPACING_DP = 1.5f
        const val MAX_SPACING_DP = 48f
        const val DEFAULT_SPACING_DP = 8f

        /**
         * One threshold applies to each axis separately, in the units of the velocities fling
         * receives.
         */
        private const val MIN_FLING_VELOCITY = 50f
        private const val RESET_MS = 220
        /**
         * The fraction of the span between the kept bound and the revealed price.
         */
        private const val REVEAL_SHARE = 0.75

        /** Easing curve used by the viewport reset tween. */
        private val EaseStandard = CubicBezierEasing(0.2f, 0f, 0f, 1f)

        /**
         * At density 2.0 this gives 8 × 2 = 16 px.
         */
        internal fun defaultSpacingPx(density: Density) =
            DEFAULT_SPACING_DP * density.density

        /**
         * At density 2.0 the limits are 3 px to 96 px of bar spacing.
         */
        internal fun limitsFor(density: Density) = ViewportLimits(
            minSpacingPx = MIN_SPACING_DP * density.density,
            maxSpacingPx = MAX_SPACING_DP * density.density,
        )

        /**
         * Persists the density, the viewport (zoom + position), the price-scale mode, and the
         * manual FREE price range.
         */
        val saver: Saver<ChartState, *> = Saver(
            save = { chart ->
                arrayListOf<Any>(
                    chart.density.density,
                    chart.density.fontScale,
                    chart.spacingState.floatValue,
                    chart.offsetState.floatValue,
                    chart.scaleMode.ordinal,
                    chart.freeLowState.doubleValue,
                    chart.freeHighState.doubleValue,
                )
            },
            restore = { values ->
                val savedDensity = Density(values[0] as Float, values[1] as Float)
                ChartState(
                    density = savedDensity,
                    limits = limitsFor(savedDensity),
                    saved = Viewport(
                        values[2] as Float,
                        values[3] as Float,
                    ),
                ).apply {
                    // The restored density, not the host's current one, sets the limits and
                    // default spacing until density is reassigned.
                    val low = values[5] as Double
                    val high = values[6] as Double
                    // The mode is stored by ordinal, so reordering PriceScaleMode entries would
                    // restore a different mode from saved state.
                    val restoredMode = PriceScaleMode.entries[values[4] as Int]
                    if (restoredMode == PriceScaleMode.FREE) {
                        // Only a saved FREE mode restores its range, and setFree drops it if the
                        // bounds are NaN or not increasing. Crosshair, selection, pane weights,
                        // pane geometry and scope are not saved and start from their defaults.
                        setFree(low, high)
                    }
                }
            },
        )
    }
}
