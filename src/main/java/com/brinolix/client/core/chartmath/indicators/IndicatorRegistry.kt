/*
 * Holds the fixed list of indicator specs, indexes it by type for direct lookup, and ranks it
 * against a typed query for the picker. Search normalizes the query and every candidate name the
 * same way. It scores the type and each search term, keeps each spec's best score, and sorts by
 * score and then list position.
 */
package com.brinolix.client.core.chartmath.indicators

import java.text.Normalizer

/**
 * The indicator catalog: every indicator the chart knows, as [IndicatorSpec] entries.
 */
object IndicatorRegistry {

    /** Cap on simultaneously displayed indicators. */
    const val MAX_ACTIVE = 10

    /** Cap on stacked subpanes. */
    const val MAX_PANES = 3

    val all = listOf(
        SmaSpec,
        EmaSpec,
        WmaSpec,
        BollingerBandsSpec,
        KeltnerChannelsSpec,
        IchimokuSpec,
        ParabolicSarSpec,
        VwapSpec,
        RsiSpec,
        MacdSpec,
        StochasticSpec,
        CciSpec,
        AtrSpec,
        AdxSpec,
        WilliamsRSpec,
        MomentumSpec,
        ObvSpec,
        VolumeSpec,
    )

    /**
     * associateBy keeps the last spec for a repeated type, so spec() returns the later entry while
     * search still lists both.
     */
    private val byType = all.associateBy { it.type }

    /** The spec for [type], or null for an unknown type. */
    fun spec(type: String): IndicatorSpec? = byType[type]

    /**
     * Search the catalog for the picker field: case- and diacritic-insensitive, ranked by how well
     * the type or a search term matches (exact, then name-prefix, then word-prefix, then substring),
     * ties broken by catalog order. A blank query returns the whole catalog in catalog order.
     */
    fun search(query: String): List<IndicatorSpec> {
        // Trimming before normalizing makes a query of only spaces count as blank.
        val needle = normalize(query.trim())
        if (needle.isEmpty()) return all
        return all.withIndex()
            .mapNotNull { (index, spec) ->
                val rank = rank(spec, needle)
                // Packs tier and catalog position into one sort key. With 18 specs, rank 1 at
                // index 3 gives 21, and every rank-1 key (at most 35) sorts below every rank-2 key
                // (36 or more), so tier always dominates and list order breaks ties.
                if (rank < NO_MATCH) (rank * all.size + index) to spec else null
            }
            .sortedBy { it.first }
            .map { (_, spec) -> spec }
    }

    /** 0 = exact, 1 = name starts with the query, 2 = a word starts with it, 3 = any match, [NO_MATCH] = none. */
    private fun rank(spec: IndicatorSpec, needle: String): Int {
        val candidates = buildList {
            add(normalize(spec.type))
            spec.searchTerms.forEach { add(normalize(it)) }
        }
        // Starting at the sentinel and keeping the lowest score lets a hit on the type or any
        // single term decide the rank.
        var best = NO_MATCH
        for (name in candidates) {
            val score = when {
                name == needle -> 0
                name.startsWith(needle) -> 1
                // Splits only on spaces, so a word after a hyphen or other separator can match
                // only at the substring tier.
                name.split(' ').any { it.startsWith(needle) } -> 2
                name.contains(needle) -> 3
                else -> NO_MATCH
            }
            if (score < best) best = score
        }
        return best
    }

    /** Lowercase and strip diacritics (É→E). */
    private fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(DIACRITICS, "")
            .lowercase()

    /** Sentinel rank for "no match" — past every scored tier, so a `<` compare above needs no special case. */
    private const val NO_MATCH = 4

    /**
     * Matches runs of combining marks, which NFD splits off accented letters, so removing them
     * leaves the base letters.
     */
    private val DIACRITICS = Regex("\\p{Mn}+")
}
