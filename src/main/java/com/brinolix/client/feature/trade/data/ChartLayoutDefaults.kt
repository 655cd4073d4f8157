/*
 * Brings a layout up to date with the default-indicator migrations, treating
 * ChartLayoutData.defaultIndicators as a counter of how many have run. apply tests each block
 * against the incoming layout's counter, threads the changes through one accumulator and writes
 * VERSION once at the end. withMiddleLevel is the per-config step of migration 2.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry

/**
 * The single home for **default indicators**: when they apply, and what they are.
 *
 * [ChartLayoutData.defaultIndicators] tells us how many default migrations a layout has already had
 * ([VERSION] is the count of all of them), not what content it holds. So a layout already at
 * [VERSION] — including one whose owner deliberately removed the seeded indicator — is returned unchanged
 * and the defaults never come back.
 *
 * **Adding a new default:** append an `if (layout.defaultIndicators < N) { … }` block to [apply] and set
 * [VERSION] to `N`. Never edit an existing block: an already-migrated layout skips it.
 *
 * A migration's changes are returned together with the new version, so a layout is either fully migrated
 * or untouched.
 */
object ChartLayoutDefaults {
    /**
     * The number of default-migrations — equivalently, the value a layout reaches once it has gone
     * through every one. At or above it, [apply] leaves the layout unchanged.
     */
    const val VERSION = 2

    /** The indicator type seeded by default. */
    const val RSI_TYPE = "RSI"

    /**
     * The v1 RSI level set. A config still carrying exactly this set is migrated to the registry's
     * default RSI levels.
     */
    private val RSI_LEVELS_V1 = setOf(70.0, 30.0)

    /** Return [layout] with every pending default migration applied; a fully migrated layout is returned unchanged. */
    fun apply(layout: ChartLayoutData, newId: () -> String): ChartLayoutData {
        // A counter at or above VERSION returns the same instance, so it skips both blocks and is
        // never rewritten.
        if (layout.defaultIndicators >= VERSION) return layout

        // The conditions below read layout, not next. A layout at 0 runs both blocks in turn (seed
        // RSI, then normalize levels), while one at 1 only normalizes.
        var next = layout
        // One block per migration, in order.
        if (layout.defaultIndicators < 1 && layout.indicators.none { it.type == RSI_TYPE }) {
            // newId is called only when no RSI exists. Any add result other than Added leaves next
            // unchanged, but the counter still advances below, so the seed is never retried.
            val added = ChartLayoutRules.add(layout, RSI_TYPE, newId()) as? ChartLayoutRules.AddResult.Added
            if (added != null) next = added.layout
        }
        // This maps over next, so an RSI just seeded by migration 1 also goes through
        // withMiddleLevel.
        if (layout.defaultIndicators < 2) next = next.copy(indicators = next.indicators.map { withMiddleLevel(it) })
        return next.copy(defaultIndicators = VERSION)
    }

    /**
     * Migration 2: normalize one v1-RSI config to the registry's default level set.
     *
     * Only a config whose levels are exactly the v1 set is changed; anything else — non-RSI, user-edited,
     * already migrated — is returned unchanged. Periods are never touched.
     */
    fun withMiddleLevel(config: IndicatorConfig): IndicatorConfig {
        if (config.type != RSI_TYPE) return config
        // Size is checked because toSet drops duplicates: levels [70, 30, 30] become the v1 set
        // but have size 3, so they stay unchanged. Order doesn't matter, so [30, 70] matches.
        if (config.style.levels.size != RSI_LEVELS_V1.size || config.style.levels.toSet() != RSI_LEVELS_V1) return config
        // If the registry has no RSI spec, the config is returned unchanged.
        val fresh = IndicatorRegistry.spec(RSI_TYPE)?.levels ?: return config
        return config.copy(style = config.style.copy(levels = fresh))
    }
}
