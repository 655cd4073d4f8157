package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.data.TradeError

/**
 * 分页列表的状态：已加载条目、总条数、页码、加载标志与错误。
 */
data class Paged<T>(
    val items: List<T> = emptyList(),
    /** 总条数。 */
    val total: Int = 0,
    /** 当前页码，默认 0。 */
    val page: Int = 0,
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: TradeError? = null,
    /** 是否已到末页。 */
    val endReached: Boolean = false,
)
