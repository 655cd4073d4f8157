/*
 * Wraps the profile, wallet, banner and referral endpoints, sending each request through apiCall
 * with the shared Json so every method returns an ApiResult. The single instance also keeps one
 * content snapshot that callers read and write, and a sign-out hook registered at construction
 * clears it.
 */
package com.brinolix.client.feature.home.data

import com.brinolix.client.core.data.repository.SignOutHooks
import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.BannerPlacement
import com.brinolix.client.core.model.MeDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.ContentApi
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.apiCall
import kotlinx.serialization.json.Json
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Data sources for the Home screen: the user profile, wallets, home banners (highest `priority`
 * first) and the referral summary. Holds an in-memory snapshot that is cleared on sign-out.
 */
@Singleton
class HomeRepository @Inject constructor(
    private val meApi: MeApi,
    private val fundsApi: FundsApi,
    private val contentApi: ContentApi,
    private val json: Json,
    signOutHooks: SignOutHooks,
) {
    /**
     * Volatile, so a write made on one thread, such as the sign-out hook's reset, is seen by
     * readers on other threads; null means no snapshot.
     */
    @Volatile internal var lastContent: HomeContent? = null

    /**
     * Runs once per singleton, so each later sign-out drops the previous user's snapshot.
     */
    init { signOutHooks.add { lastContent = null } }

    /**
     * Pass-through calls; unlike banners, their results are never reordered.
     */
    suspend fun me(): ApiResult<MeDto> = apiCall(json) { meApi.me() }

    suspend fun wallets(): ApiResult<List<WalletDto>> = apiCall(json) { fundsApi.wallets() }

    /** Fetches the home banners, highest priority first. Failures are passed through unchanged. */
    suspend fun banners(): ApiResult<List<BannerDto>> = when (val r = apiCall(json) { contentApi.banners(BannerPlacement.HOME) }) {
        is ApiResult.Success -> ApiResult.Success(r.data.sortedByDescending { it.priority })
        else -> r
    }

    suspend fun referral(): ApiResult<ReferralSummaryDto> = apiCall(json) { meApi.referral() }
}
