/*
 * Scans the text with repeated indexOf calls, each resuming just past the previous hit, and
 * collects every hit as an IntRange as long as the trimmed query.
 */
package com.brinolix.client.feature.trade.domain

/**
 * Pure substring-match ranges for highlighting a search query inside a text.
 * Space-trimmed and case-insensitive. Ranges index the original [text]; every match is
 * non-overlapping and in ascending order.
 */
object SearchHighlight {

    fun matches(text: String, query: String): List<IntRange> {
        val needle = query.trim()
        // A query made only of spaces trims to empty and yields no ranges.
        if (needle.isEmpty() || text.isEmpty()) return emptyList()
        val out = ArrayList<IntRange>()
        var from = 0
        // The bound stops scanning once fewer characters remain than the needle holds.
        while (from <= text.length - needle.length) {
            val hit = text.indexOf(needle, startIndex = from, ignoreCase = true)
            if (hit < 0) break
            out += hit until hit + needle.length
            // Example: the query "aa" in "aaaa" gives 0..1 and 2..3, with no third range at 1..2.
            from = hit + needle.length
        }
        return out
    }
}
