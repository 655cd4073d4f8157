package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.PositionDto

/** A closed position plus its display context. */
data class ClosedItem(val position: PositionDto, val digits: Int, val logoUrl: String?)
