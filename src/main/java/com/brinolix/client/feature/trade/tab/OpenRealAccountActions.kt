package com.brinolix.client.feature.trade.tab

/** Bundles the open-real-account wizard's callbacks into one parameter. */
internal class OpenRealAccountActions(
    val onType: (String) -> Unit,
    val onCurrency: (String) -> Unit,
    val onLeverage: (Int) -> Unit,
    val onRiskConfirmed: (Boolean) -> Unit,
    val onNickname: (String) -> Unit,
)
