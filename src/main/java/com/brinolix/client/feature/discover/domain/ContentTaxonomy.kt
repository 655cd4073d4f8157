package com.brinolix.client.feature.discover.domain

import com.brinolix.client.core.model.INSTRUMENT_CATEGORY_LABELS
import com.brinolix.client.core.model.INSTRUMENT_CATEGORY_ORDER
import com.brinolix.client.core.model.InstrumentCategory

/**
 * Categories in display order, prefixed with the "All" sentinel (`null`).
 */
internal object ContentTaxonomy {

    /** `null` means "All". */
    val categories: List<InstrumentCategory?> = listOf(null) + INSTRUMENT_CATEGORY_ORDER

    /**
     * The value a selected category filters articles by: its entry in
     * [INSTRUMENT_CATEGORY_LABELS], or `null` for "All" or a category without a label.
     */
    fun articleCategory(category: InstrumentCategory?): String? = category?.let { INSTRUMENT_CATEGORY_LABELS[it] }

    /** Parses a persisted name back to a category, `null` for "All" or any unknown value. */
    fun parse(name: String?): InstrumentCategory? = InstrumentCategory.entries.firstOrNull { it.name == name }
}
