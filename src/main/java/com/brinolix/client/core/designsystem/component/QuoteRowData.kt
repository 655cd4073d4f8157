package com.brinolix.client.core.designsystem.component

import androidx.compose.runtime.Immutable

/**
 * Slim immutable view-model for a [QuoteRow].
 *
 * Keeping the input shape flat and `@Immutable` lets Compose's default data-class equality
 * short-circuit recomposition for rows whose bid/ask/changePercent/marketOpen didn't change.
 *
 * Update via `copy(...)` so unchanged rows keep `==` and skip recomposition.
 */
@Immutable
data class QuoteRowData(
    val symbol: String,
    val description: String,
    /** Optional logo URL. */
    val logoUrl: String?,
    val bid: Double,
    val ask: Double,
    val digits: Int,
    val changePercent: Double,
    val marketOpen: Boolean,
    val sparkline: List<Double> = emptyList(),
)
