/*
 * Sorts orders newest first by createdAt.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.OrderDto

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class OrderCreatedAtComparator : Comparator<OrderDto> {
    /**
     * Swapped arguments reverse the order, so null createdAt values sort last.
     */
    override fun compare(a: OrderDto, b: OrderDto): Int =
        compareValues(b.createdAt, a.createdAt)
}
