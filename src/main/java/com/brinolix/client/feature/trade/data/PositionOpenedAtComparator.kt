/*
 * Sorts positions newest first by openedAt.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.PositionDto

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class PositionOpenedAtComparator : Comparator<PositionDto> {
    /**
     * Swapped arguments reverse the order, so null openedAt values sort last.
     */
    override fun compare(a: PositionDto, b: PositionDto): Int =
        compareValues(b.openedAt, a.openedAt)
}
