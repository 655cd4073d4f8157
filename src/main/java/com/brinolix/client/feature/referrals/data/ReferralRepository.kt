/*
 * Wraps each ReferralApi endpoint in apiCall with the injected Json, so every method returns an
 * ApiResult. The endpoints cover referral summary, share settings, copy trading, real trading
 * accounts, paged history and partner applications. All methods pass straight through except
 * applyAsPartner. After a successful submission, applyAsPartner also publishes the new application
 * state on partnerApplicationChanges. Collectors of that flow then learn of a submission made
 * anywhere in the app without calling partnerApplication again, because the singleton shares one
 * flow instance with every class that injects it.
 */
package com.brinolix.client.feature.referrals.data

import com.brinolix.client.core.model.ApplyCopyMasterRequest
import com.brinolix.client.core.model.CopyFollowDto
import com.brinolix.client.core.model.CopyMasterCardDto
import com.brinolix.client.core.model.CreateCopyFollowRequest
import com.brinolix.client.core.model.MyCopyMasterDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PartnerApplicationDto
import com.brinolix.client.core.model.PartnerApplicationRequest
import com.brinolix.client.core.model.PartnerApplicationStateDto
import com.brinolix.client.core.model.ReferralCommissionItemDto
import com.brinolix.client.core.model.ReferralFriendDto
import com.brinolix.client.core.model.ReferralPayoutDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.ShareSettingsDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.UpdateCopyFollowRequest
import com.brinolix.client.core.model.UpdateShareSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json

@Singleton
class ReferralRepository @Inject constructor(
    private val api: ReferralApi,
    private val json: Json,
) {
    /**
     * With replay 0, a state emitted while nobody collects is lost, and a late collector sees only
     * later submissions. The single extra buffer slot lets tryEmit hand a value to a slow
     * collector without suspending.
     */
    private val _partnerApplicationChanges = MutableSharedFlow<PartnerApplicationStateDto>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    /**
     * This is a read-only view, so only this class can emit.
     */
    val partnerApplicationChanges: SharedFlow<PartnerApplicationStateDto> =
        _partnerApplicationChanges.asSharedFlow()

    suspend fun summary(): ApiResult<ReferralSummaryDto> = apiCall(json) { api.summary() }
    suspend fun share(): ApiResult<ShareSettingsDto> = apiCall(json) { api.share() }
    suspend fun copyMaster(): ApiResult<MyCopyMasterDto> = apiCall(json) { api.copyMaster() }
    suspend fun applyCopyMaster(request: ApplyCopyMasterRequest): ApiResult<MyCopyMasterDto> =
        apiCall(json) { api.applyCopyMaster(request) }
    suspend fun copyMasters(): ApiResult<List<CopyMasterCardDto>> =
        apiCall(json) { api.copyMasters() }
    suspend fun copyFollows(): ApiResult<List<CopyFollowDto>> =
        apiCall(json) { api.copyFollows() }
    suspend fun followMaster(request: CreateCopyFollowRequest): ApiResult<CopyFollowDto> =
        apiCall(json) { api.followMaster(request) }
    suspend fun updateCopyFollow(
        id: String,
        request: UpdateCopyFollowRequest,
    ): ApiResult<CopyFollowDto> = apiCall(json) { api.updateCopyFollow(id, request) }
    suspend fun stopCopyFollow(id: String): ApiResult<CopyFollowDto> =
        apiCall(json) { api.stopCopyFollow(id) }
    suspend fun realAccounts(): ApiResult<List<TradingAccountDto>> =
        apiCall(json) { api.realAccounts() }

    suspend fun updateShare(request: UpdateShareSettingsRequest): ApiResult<ShareSettingsDto> =
        apiCall(json) { api.updateShare(request) }

    /**
     * pageSize defaults to PAGE_SIZE, which is 20 items. Commissions and payouts below use the
     * same page and pageSize pair.
     */
    suspend fun friends(
        page: Int,
        pageSize: Int = PAGE_SIZE,
    ): ApiResult<Paginated<ReferralFriendDto>> =
        apiCall(json) { api.friends(page, pageSize) }

    suspend fun commissions(
        page: Int,
        pageSize: Int = PAGE_SIZE,
    ): ApiResult<Paginated<ReferralCommissionItemDto>> =
        apiCall(json) { api.commissions(page, pageSize) }

    suspend fun payouts(
        page: Int,
        pageSize: Int = PAGE_SIZE,
    ): ApiResult<Paginated<ReferralPayoutDto>> =
        apiCall(json) { api.payouts(page, pageSize) }

    /**
     * The caller's idempotencyKey is forwarded unchanged to createPayout, and the created payout
     * comes back as a ReferralPayoutDto.
     */
    suspend fun moveToWallet(idempotencyKey: String): ApiResult<ReferralPayoutDto> =
        apiCall(json) { api.createPayout(idempotencyKey) }

    suspend fun partnerApplication(): ApiResult<PartnerApplicationStateDto> =
        apiCall(json) { api.partnerApplication() }

    suspend fun applyAsPartner(request: PartnerApplicationRequest): ApiResult<PartnerApplicationDto> {
        val result = apiCall(json) { api.applyAsPartner(request) }
        // A result that is not a Success emits nothing and is returned as it is.
        if (result is ApiResult.Success) {
            // tryEmit never suspends. If collectors exist and the one buffer slot is already full,
            // it returns false, and this state is dropped without notice. The emitted state wraps
            // result.data with both boolean flags set to false.
            _partnerApplicationChanges.tryEmit(
                PartnerApplicationStateDto(false, false, result.data),
            )
        }
        return result
    }

    companion object {
        /**
         * This is the shared default page size for friends, commissions and payouts.
         */
        const val PAGE_SIZE = 20
    }
}
