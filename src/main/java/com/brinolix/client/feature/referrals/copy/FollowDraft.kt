/*
 * Holds the editable fields of a pending follow of one master; every field except the master is a
 * string that starts empty, and mode starts as EQUITY_RATIO.
 */
package com.brinolix.client.feature.referrals.copy

import com.brinolix.client.core.model.CopyMasterCardDto

data class FollowDraft(
    val master: CopyMasterCardDto,
    val accountId: String = "",
    val mode: String = "EQUITY_RATIO",
    val modeValue: String = "",
    val maxLot: String = "",
    val maxOpenTrades: String = "",
    val maxDrawdown: String = ""
)
