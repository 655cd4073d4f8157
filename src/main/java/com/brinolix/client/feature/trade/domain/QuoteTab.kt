/*
 * Identifies each quote screen tab by a string key used for persistence. fromKey turns a key back
 * into a tab. Category is a data class, so a freshly rebuilt Category equals one already in a tab
 * list, which marketTab's membership check depends on.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.InstrumentCategory

/**
 * A tab on the quote screen: [Favorites], [Popular], [OpenMarkets] or a [Category].
 * [key] is the stable persisted id.
 */
sealed interface QuoteTab {
    val key: String

    data object Favorites : QuoteTab { override val key = "FAVORITES" }
    data object Popular : QuoteTab { override val key = "POPULAR" }
    /** Instruments whose market is currently open. */
    data object OpenMarkets : QuoteTab { override val key = "OPEN_MARKETS" }
    /** An asset-class tab, named after the [InstrumentCategory] enum value. */
    data class Category(val category: InstrumentCategory) : QuoteTab { override val key: String get() = category.name }

    companion object {
        /**
         * Fixed keys are checked first and an unknown key gives null. Renaming an
         * InstrumentCategory constant orphans its persisted key.
         */
        fun fromKey(key: String): QuoteTab? =
            when (key) {
                Favorites.key -> Favorites
                Popular.key -> Popular
                OpenMarkets.key -> OpenMarkets
                else -> InstrumentCategory.entries.firstOrNull { it.name == key }?.let { Category(it) }
            }
    }
}
