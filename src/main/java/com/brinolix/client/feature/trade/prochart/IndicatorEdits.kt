/*
 * Applies single edits to an indicator's configuration for the indicator dialog. Each edit returns
 * a copy made with copy(), leaving the caller's instance as it was. Colour and width edits first
 * fill in a missing per-plot style from the spec's plot defaults, then change one field. The
 * colourOf and widthOf readers fall back the same way. Level edits all write through withLevels
 * and clamp through clampLevel against the spec's fixed range. Typed or stepped numeric parameters
 * are clamped to their bounds, and decimals are also snapped to the parameter's step with
 * BigDecimal rounding.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.chartmath.indicators.DecimalParam
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.IndicatorStyle
import com.brinolix.client.core.chartmath.indicators.IntParam
import com.brinolix.client.core.chartmath.indicators.ParamValue
import com.brinolix.client.core.chartmath.indicators.Placement
import com.brinolix.client.core.chartmath.indicators.PlotStyle
import com.brinolix.client.core.chartmath.indicators.SeriesColor
import com.brinolix.client.feature.trade.data.ChartLayoutCodec
import com.brinolix.client.feature.trade.data.ChartLayoutRules
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Pure (no-Android) immutable edits to one [IndicatorConfig] for the indicator
 * dialog: swap the moving-average method, set a [ParamValue], set a plot's
 * colour or width, and adjust horizontal reference [IndicatorStyle.levels].
 * Every mutator returns a NEW config; values are clamped to their bounds and
 * an invalid target is ignored by returning the input unchanged.
 */
object IndicatorEdits {

    /** Discrete line-width choices (dp) offered in the per-plot width picker. */
    val WIDTHS_DP: List<Float> = ChartLayoutRules.WIDTHS_DP

    /** Step above the highest existing level used when adding a new level line. */
    private const val LEVEL_STEP = 10.0

    /**
     * Sets [config]'s moving-average [type], but ONLY when both [config]'s
     * type and [type] are moving averages. Anything else is returned
     * unchanged, so a stray call can't corrupt a chart's layout.
     */
    fun withMethod(config: IndicatorConfig, type: String): IndicatorConfig {
        if (ProIndicatorCatalog.isMovingAverage(config.type) &&
            ProIndicatorCatalog.isMovingAverage(type)
        ) {
            // Only the type changes; params, style, id and pane are kept as they are.
            return config.copy(type = type)
        }
        return config
    }

    /** Returns [config] with [key] set to [value]. */
    fun withParam(
        config: IndicatorConfig,
        key: String,
        value: ParamValue,
    ): IndicatorConfig = config.copy(params = config.params + (key to value))

    /** Sets [plotKey]'s colour to [color], leaving other plot styling intact. */
    fun withColor(
        config: IndicatorConfig,
        spec: IndicatorSpec,
        plotKey: String,
        color: SeriesColor,
    ): IndicatorConfig {
        // An unknown plotKey returns config unchanged, so no style entry is created for a plot the
        // spec doesn't declare.
        val default = spec.plots.firstOrNull { it.key == plotKey } ?: return config
        // With no persisted style yet, the spec's default colour and width seed it, so changing
        // only the colour still stores a complete PlotStyle.
        val current = config.style.plots[plotKey] ?: PlotStyle(default.color, default.widthDp)
        return config.copy(
            style = config.style.copy(
                plots = config.style.plots + (plotKey to current.copy(color = color)),
            ),
        )
    }

    /** The colour to highlight for [plotKey]: the persisted style, else the default. */
    fun colorOf(config: IndicatorConfig, spec: IndicatorSpec, plotKey: String): SeriesColor =
        config.style.plots[plotKey]?.color
            ?: spec.plots.firstOrNull { it.key == plotKey }?.color
            ?: SeriesColor.S1

    /**
     * The line width for [plotKey]: the persisted style, else the plot's
     * default, else the first [WIDTHS_DP] choice.
     */
    fun widthOf(config: IndicatorConfig, spec: IndicatorSpec, plotKey: String): Float =
        config.style.plots[plotKey]?.widthDp
            ?: spec.plots.firstOrNull { it.key == plotKey }?.widthDp
            ?: WIDTHS_DP.first()

    /**
     * Sets [plotKey]'s line width to [widthDp], leaving its colour intact. The
     * width is clamped to the supported 0.5...4 dp range.
     */
    fun withWidth(
        config: IndicatorConfig,
        spec: IndicatorSpec,
        plotKey: String,
        widthDp: Float,
    ): IndicatorConfig {
        val default = spec.plots.firstOrNull { it.key == plotKey } ?: return config
        // Any value in range is accepted, not only the WIDTHS_DP choices; for example, 6f becomes
        // 4f and 0.2f becomes 0.5f.
        val clamped = widthDp.coerceIn(0.5f, 4f)
        val current = config.style.plots[plotKey] ?: PlotStyle(default.color, default.widthDp)
        return config.copy(
            style = config.style.copy(
                plots = config.style.plots + (plotKey to current.copy(widthDp = clamped)),
            ),
        )
    }

    /** Whether [spec] is a pane indicator with reference lines to edit. */
    fun hasLevels(spec: IndicatorSpec): Boolean = spec.placement == Placement.PANE

    /** Whether another level line can be added (at most six lines). */
    fun canAddLevel(config: IndicatorConfig): Boolean = config.style.levels.size < 6

    /**
     * Returns [config] with a new reference line appended at the first of
     * [spec]'s default levels, its fixed range's midpoint or 0 not already
     * present; otherwise one [LEVEL_STEP] above the highest line. The value is
     * clamped to [spec]'s fixed range. No-op once six lines exist.
     */
    fun withLevelAdded(config: IndicatorConfig, spec: IndicatorSpec): IndicatorConfig {
        // Checked first so a seventh line is never appended.
        if (!canAddLevel(config)) return config
        val levels = config.style.levels
        // For example, a fixed range 0..100 gives a mid of 50.0; with no fixed range the mid is
        // null and listOfNotNull drops it.
        val mid = spec.fixedRange?.let { (it.start + it.endInclusive) / 2 }
        val candidates = spec.levels + listOfNotNull(mid) + listOf(0.0)
        // Trace with spec levels [30, 70] and range 0..100: with no lines it picks 30; with [30,
        // 70] it picks 50; with [30, 70, 50] it picks 0; with [30, 70, 50, 0] it falls back to 70
        // + 10 = 80.
        var next = candidates.firstOrNull { it !in levels }
            ?: ((levels.maxOrNull() ?: 0.0) + LEVEL_STEP)
        // Clamping runs after the choice, so in a 0..100 range the fallback 100 + 10 is stored as
        // 100 even when 100 is already a line.
        next = clampLevel(next, spec)
        return withLevels(config, levels + next)
    }

    /**
     * Returns [config] with the level at [index] set to [value], clamped to
     * [spec]'s fixed range. An out-of-range [index] or a non-finite [value] is
     * rejected by returning [config] unchanged.
     */
    fun withLevel(
        config: IndicatorConfig,
        spec: IndicatorSpec,
        index: Int,
        value: Double,
    ): IndicatorConfig {
        val levels = config.style.levels
        // Checked before clamping, so NaN or infinity never reaches the list, even for specs
        // without a fixed range, where clampLevel returns the value as is.
        if (index !in levels.indices || !value.isFinite()) return config
        // The replacement happens on a mutable copy, keeping every other line at its index.
        val next = levels.toMutableList().apply { this[index] = clampLevel(value, spec) }
        return withLevels(config, next)
    }

    /** Returns [config] with the level at [index] removed; no-op if out of range. */
    fun withLevelRemoved(config: IndicatorConfig, index: Int): IndicatorConfig {
        val levels = config.style.levels
        if (index !in levels.indices) return config
        // Removal is by position, not value, so only one of two equal lines goes and later lines
        // shift down by one index.
        return withLevels(config, levels.filterIndexed { i, _ -> i != index })
    }

    /** Parses a typed level [text] to a finite value, or null when invalid. */
    fun parseLevel(text: String): Double? =
        text.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }

    /** Returns [config] reset to factory [defaults][ChartLayoutCodec.defaultConfig] for [spec], keeping its visibility. */
    fun defaults(config: IndicatorConfig, spec: IndicatorSpec): IndicatorConfig =
        ChartLayoutCodec.defaultConfig(spec, config.id, config.paneId).copy(visible = config.visible)

    /**
     * This is the one place levels are written back; it checks neither count nor range, so callers
     * enforce both.
     */
    private fun withLevels(config: IndicatorConfig, levels: List<Double>): IndicatorConfig =
        config.copy(style = config.style.copy(levels = levels))

    /**
     * Without a fixedRange any value passes; with range 0..100, 120 becomes 100 and -5 becomes 0.
     */
    private fun clampLevel(value: Double, spec: IndicatorSpec): Double =
        spec.fixedRange?.let { value.coerceIn(it.start, it.endInclusive) } ?: value

    /**
     * Parses a typed [text] to an in-range Int, or null when it isn't a number.
     * The result is clamped to [param]'s [IntParam.min]/[IntParam.max].
     */
    fun parseInt(text: String, param: IntParam): Int? =
        text.trim().toIntOrNull()?.coerceIn(param.min, param.max)

    /**
     * Parses a typed [text] to a decimal rounded to [param]'s step and clamped
     * to its bounds, or null when it isn't a number.
     */
    fun parseDecimal(text: String, param: DecimalParam): Double? {
        // Commas become dots, so "1,5" parses as 1.5; unparseable text returns null rather than a
        // clamped value.
        val bd = text.trim().replace(',', '.').toBigDecimalOrNull() ?: return null
        return roundToStep(bd.toDouble().coerceIn(param.min, param.max), param)
    }

    /** Steps an Int by [direction] (+1 / -1), clamped to [param]. */
    fun stepInt(value: Int, direction: Int, param: IntParam): Int =
        (value + direction).coerceIn(param.min, param.max)

    /**
     * Steps a decimal by [direction] * [DecimalParam.step], clamped to [param]
     * and rounded to the step.
     */
    fun stepDecimal(value: Double, direction: Int, param: DecimalParam): Double =
        roundToStep((value + direction * param.step).coerceIn(param.min, param.max), param)

    private fun roundToStep(value: Double, param: DecimalParam): Double {
        // A zero step makes the divide below throw ArithmeticException, so the step must be
        // non-zero.
        val step = BigDecimal.valueOf(param.step)
        // With step 0.5, 1.3 / 0.5 = 2.6, which rounds half-up to 3, and 3 × 0.5 = 1.5.
        // BigDecimal.valueOf uses the double's decimal string, avoiding artefacts such as 0.1 * 3
        // = 0.30000000000000004.
        val rounded = BigDecimal.valueOf(value)
            .divide(step, 0, RoundingMode.HALF_UP)
            .multiply(step)
            .toDouble()
        // Rounding can overshoot a bound that isn't a multiple of the step: with max 9.9 and step
        // 0.5, 9.9 rounds to 10.0, so the result is clamped back to 9.9.
        return rounded.coerceIn(param.min, param.max)
    }
}
