package com.brinolix.client.feature.trade.domain

/** One level's raw input state, as the screen holds it. */
data class LevelInput(
    val enabled: Boolean = false,
    val text: String = "",
    val mode: ProtectionMode = ProtectionMode.PRICE,
)
