package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.PositionDto

/** 持仓摘要项：持仓 + 合约精度 + 图标 URL。 */
data class PositionItem(val position: PositionDto, val digits: Int, val logoUrl: String?)
