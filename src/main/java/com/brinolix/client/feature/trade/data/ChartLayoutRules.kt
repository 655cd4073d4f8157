/*
 * Edits and enforces the indicator layout of a chart, always returning a new ChartLayoutData
 * rather than mutating the input. Most edits pass their result through normalize, which reassigns
 * pane slots in list order and carries dragged pane weights over to the new slot ids. canAdd is
 * the check behind add, and canMovePane is the check behind movePane. paneIndicators gives the
 * ordered pane sublist that slot indexes and moves are measured against.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.chart.ChartPanes
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.IndicatorStyle
import com.brinolix.client.core.chartmath.indicators.Placement

/**
 * Reguły layoutu wykresu. Czysty Kotlin (bez Compose).
 *
 * Instancje panelowe dostają unikalne `paneId` z [ChartPanes.INDICATOR_IDS]
 * (paneIndicators[i] ↔ INDICATOR_IDS[i]). Zwolnienie slotu przesuwa kolejne (paneWeights
 * remapowane explicite). Powtórzenia instancji tego samego typu (RSI 14 i RSI 21) są
 * dozwolone — odróżnia je id.
 *
 * Niezmienniki: ≤10 instancji ogółem, ≤3 panele pod ceną, ≤6 poziomów na instancję.
 * Wszystkie zmiany zwracają NOWY layout (immutable).
 */
object ChartLayoutRules {
    const val MAX_LEVELS = 6
    val WIDTHS_DP = listOf(1f, 2f, 3f)
    const val MAX_WIDTH_DP = 4f
    const val MIN_WIDTH_DP = 0.5f

    /**
     * Placement is looked up in the registry on each call, so an entry whose type has no spec is
     * left out. The order follows layout.indicators, which is the order normalize uses to hand out
     * slots.
     */
    fun paneIndicators(layout: ChartLayoutData): List<IndicatorConfig> =
        layout.indicators.filter { IndicatorRegistry.spec(it.type)?.placement == Placement.PANE }

    sealed interface AddResult {
        data class Added(val layout: ChartLayoutData, val id: String) : AddResult
        data object UnknownType : AddResult
        data object TotalLimit : AddResult
        data object PaneLimit : AddResult
    }

    /** null gdy typ jest poprawny i jest jeszcze miejsce, inaczej powód odmowy. VOLUME nie dodawany tu (stały panel). */
    fun canAdd(layout: ChartLayoutData, type: String): AddResult? {
        val spec = IndicatorRegistry.spec(type)
        // VOLUME has a spec but gets the same UnknownType result as a type with no spec at all.
        if (spec == null || type == "VOLUME") return AddResult.UnknownType
        if (layout.indicators.size >= 10) return AddResult.TotalLimit
        // Only pane indicators count toward the limit of three. With three panes in place, an
        // overlay can still be added until the total reaches ten.
        if (spec.placement == Placement.PANE && paneIndicators(layout).size >= 3) {
            return AddResult.PaneLimit
        }
        return null // dozwolone
    }

    /** Dodaje instancję `type` z domyślnymi parametrami i poprawnym paneId. */
    fun add(layout: ChartLayoutData, type: String, id: String): AddResult {
        canAdd(layout, type)?.let { return it }
        // canAdd returns null only when the spec exists, so the non-null assertion holds here.
        val spec = IndicatorRegistry.spec(type)!!
        val paneId = if (spec.placement == Placement.PANE)
            // The slot index is the current pane count, which canAdd keeps below 3. For example,
            // with two panes the new instance gets INDICATOR_IDS[2].
            ChartPanes.INDICATOR_IDS[paneIndicators(layout).size] else null
        val cfg = ChartLayoutCodec.defaultConfig(spec, id, paneId)
        return AddResult.Added(normalize(layout.copy(indicators = layout.indicators + cfg)), id)
    }

    /** Usuwa instancję po id; sloty paneli przenumerowane przez normalize(). */
    fun remove(layout: ChartLayoutData, id: String): ChartLayoutData =
        normalize(layout.copy(indicators = layout.indicators.filterNot { it.id == id }))

    /**
     * Only the flag changes, so this skips normalize. An id that is not found yields a layout
     * equal to the input.
     */
    fun setVisible(layout: ChartLayoutData, id: String, visible: Boolean): ChartLayoutData {
        val next = layout.indicators.map { if (it.id == id) it.copy(visible = visible) else it }
        return layout.copy(indicators = next)
    }

    /** Domyślne parametry instancji (zachowuje visible). */
    fun resetToDefaults(layout: ChartLayoutData, id: String): ChartLayoutData {
        // If the id is missing or its type has no spec, the layout comes back unchanged.
        val old = layout.indicator(id) ?: return layout
        val spec = IndicatorRegistry.spec(old.type) ?: return layout
        return replace(layout, ChartLayoutCodec.defaultConfig(spec, id, old.paneId).copy(visible = old.visible))
    }

    /** Czy panel instancji można przesunąć o `direction` bez wyjścia poza granice (bez wyjątków). */
    fun canMovePane(layout: ChartLayoutData, id: String, direction: Int): Boolean {
        val panes = paneIndicators(layout)
        val i = panes.indexOfFirst { it.id == id }
        val j = i + direction
        // i is -1 when the id is not a pane instance, so the check fails. With three panes, i=2
        // and direction +1 give j=3, which is out of range.
        return i >= 0 && j >= 0 && j < panes.size
    }

    /** Przesuwa pane instancję w górę (-1) / dół (+1); sloty i paneWeights przenumerowane. */
    fun movePane(layout: ChartLayoutData, id: String, direction: Int): ChartLayoutData {
        if (!canMovePane(layout, id, direction)) return layout
        val panes = paneIndicators(layout)
        val i = panes.indexOfFirst { it.id == id }
        val other = panes[i + direction]
        val list = layout.indicators.toMutableList()
        val ai = list.indexOfFirst { it.id == id }
        val bi = list.indexOfFirst { it.id == other.id }
        // The swap happens in the full list, not the pane sublist. Because normalize assigns
        // INDICATOR_IDS in list order, the two instances trade slots, and remap moves their
        // weights with them.
        val tmp = list[ai]; list[ai] = list[bi]; list[bi] = tmp
        return normalize(layout.copy(indicators = list))
    }

    /** Zastępuje instancję o tym samym id; paneId zostaje z istniejącej instancji. */
    fun replace(layout: ChartLayoutData, config: IndicatorConfig): ChartLayoutData {
        val next = layout.indicators.map {
            // The stored slot is kept, so editing a config can never move its pane.
            if (it.id == config.id) config.copy(paneId = it.paneId) else it
        }
        return normalize(layout.copy(indicators = next))
    }

    /**
     * Wymusza niezmienniki i przenumerowuje sloty paneli.
     * Pomija duplikaty id, usuwa VOLUME/nieznane, obcina >6 poziomów, a panelom daje
     * KOLEJNO INDICATOR_IDS; `paneWeights` remapowane na nowe ids (zachowuje rozmiar przeciągnięty).
     */
    fun normalize(layout: ChartLayoutData): ChartLayoutData {
        val seenIds = HashSet<String>()
        val out = mutableListOf<IndicatorConfig>()
        var panes = 0
        // oldId → newId mapowanie dla przenumerowanych slotów paneli (do paneWeights).
        val remap = HashMap<String, String>()
        for (cfg in layout.indicators) {
            // The first occurrence of an id wins. Its id is recorded before the type checks, so
            // the extras of skipped VOLUME or unknown entries survive the filter at the end.
            if (!seenIds.add(cfg.id)) continue
            val spec = IndicatorRegistry.spec(cfg.type) ?: continue
            if (cfg.type == "VOLUME") continue
            // This is a break, not a continue, so ids after the tenth kept entry never reach
            // seenIds, and their extras are dropped as well.
            if (out.size >= 10) break
            val style = if (cfg.style.levels.size > MAX_LEVELS)
                cfg.style.copy(levels = cfg.style.levels.take(MAX_LEVELS)) else cfg.style
            if (spec.placement == Placement.OVERLAY) {
                out += cfg.copy(style = style, paneId = null)
            } else {
                // A fourth or later pane instance is dropped, but overlays that come after it are
                // still kept.
                if (panes >= 3) continue
                val newPaneId = ChartPanes.INDICATOR_IDS[panes]
                // Only the first claim on an old slot is mapped, and old ids outside INDICATOR_IDS
                // map to nothing. For example, if slot 0 is removed, old slot 1 maps to slot 0 and
                // old slot 2 maps to slot 1.
                cfg.paneId?.let { old ->
                    if (old in ChartPanes.INDICATOR_IDS && old !in remap) remap[old] = newPaneId
                }
                out += cfg.copy(style = style, paneId = newPaneId)
                panes++
            }
        }
        // paneWeights: stałe panele bez zmian + wagi przeciągniętych instancji przeniesione na nowe id.
        val weights = mutableMapOf<String, Float>()
        // Keys other than main, volume and remapped pane ids are dropped from the weights.
        layout.paneWeights["main"]?.let { weights["main"] = it }
        layout.paneWeights["volume"]?.let { weights["volume"] = it }
        for ((old, new) in remap) layout.paneWeights[old]?.let { weights[new] = it }
        // When nothing changed, the original instance is returned instead of an equal copy.
        return layout.copy(
            indicators = out,
            paneWeights = weights,
            favoriteTimeframes = layout.favoriteTimeframes.distinct(),
            volumeMaLength = layout.volumeMaLength.coerceIn(0, 500),
            // extras: zostają tylko wpisy dla id obecnych w wejściowym layoucie.
            extras = layout.extras.copy(
                indicators = layout.extras.indicators.filterKeys { it in seenIds },
                indicatorParams = layout.extras.indicatorParams.filterKeys { it in seenIds },
            ),
        ).takeIf { it != layout } ?: layout
    }
}
