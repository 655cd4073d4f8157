/*
 * Bundles one fetch of home data. Unlike HomeUiState, me is non-null, and it has no stories,
 * loading flags or error.
 */
package com.brinolix.client.feature.home.data

import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.WalletDto

internal data class HomeContent(
    val me: MeDto,
    val wallets: List<WalletDto>,
    val walletsLoaded: Boolean,
    val banners: List<BannerDto>,
    val referral: ReferralSummaryDto?,
)
