/*
 * Holds one serializable page of closed positions, with its paging counters, history summary and
 * balance operations.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * balanceOperations defaults to an empty list, so input that lacks that field still deserializes.
 */
@Serializable
data class ClosedPositionsPage(
    val items: List<PositionDto>,
    val page: Int,
    val pageSize: Int,
    val total: Int,
    val summary: HistorySummaryDto,
    val balanceOperations: List<BalanceOperationDto> = emptyList()
)
