/*
 * Immutable home screen state whose defaults describe a first load: loading is true, nothing has
 * been fetched and there is no error.
 */
package com.brinolix.client.feature.home

import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.StoryGroupDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.feature.home.ui.UiText

/**
 * walletsLoaded separates an empty wallets list that was fetched from one still at its default.
 */
data class HomeUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val me: MeDto? = null,
    val wallets: List<WalletDto> = emptyList(),
    val walletsLoaded: Boolean = false,
    val banners: List<BannerDto> = emptyList(),
    val stories: List<StoryGroupDto> = emptyList(),
    val referral: ReferralSummaryDto? = null,
    val error: UiText? = null,
)
