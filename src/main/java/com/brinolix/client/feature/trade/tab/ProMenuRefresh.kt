package com.brinolix.client.feature.trade.tab

/** 刷新状态：刷新中标志 + 刷新回调。 */
data class ProMenuRefresh(
    val refreshing: Boolean = false,
    val onRefresh: () -> Unit = {},
)
