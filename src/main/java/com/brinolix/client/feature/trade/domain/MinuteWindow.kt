package com.brinolix.client.feature.trade.domain

/** Start and end minute of a window. */
public data class MinuteWindow(
    val start: Int,
    val end: Int,
)
