/*
 * Immutable snapshot of the copy trading screen: loading and busy flags, error and message texts,
 * the user's own master record, and lists of masters, follows and accounts, plus an optional
 * follow draft and two apply-form fields.
 */
package com.brinolix.client.feature.referrals.copy

import com.brinolix.client.core.model.CopyFollowDto
import com.brinolix.client.core.model.CopyMasterCardDto
import com.brinolix.client.core.model.MyCopyMasterDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.referrals.ui.UiText

/**
 * With the defaults, the state starts as loading, with empty lists, no draft and blank text
 * fields; applyAccountId and applyShare are plain strings.
 */
data class CopyTradingUiState(
    val loading: Boolean = true,
    val error: UiText? = null,
    val message: UiText? = null,
    val me: MyCopyMasterDto? = null,
    val masters: List<CopyMasterCardDto> = emptyList<CopyMasterCardDto>(),
    val follows: List<CopyFollowDto> = emptyList<CopyFollowDto>(),
    val accounts: List<TradingAccountDto> = emptyList<TradingAccountDto>(),
    val draft: FollowDraft? = null,
    val busy: Boolean = false,
    val applyAccountId: String = "",
    val applyShare: String = ""
)
