/*
 * Holds the whole invite screen as one immutable value: header data, three feeds each paged on its
 * own and selected by tab, and payout dialog flags. Changes are made by copying, and each feed
 * keeps its own loading and error apart from the screen-wide error and message.
 */
package com.brinolix.client.feature.referrals.invite

import com.brinolix.client.core.model.PartnerApplicationStateDto
import com.brinolix.client.core.model.ReferralCommissionItemDto
import com.brinolix.client.core.model.ReferralFriendDto
import com.brinolix.client.core.model.ReferralPayoutDto
import com.brinolix.client.core.model.ReferralSummaryDto
import com.brinolix.client.core.model.ShareSettingsDto
import com.brinolix.client.feature.referrals.ui.UiText

/**
 * loading defaults to true, so a fresh state reads as loading before any data is set; refreshing
 * is a separate flag.
 */
data class InviteUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val summary: ReferralSummaryDto? = null,
    val partner: PartnerApplicationStateDto? = null,
    val share: ShareSettingsDto? = null,
    val shareBusy: Boolean = false,
    val loadError: UiText? = null,
    val message: UiText? = null,
    val tab: InviteTab = InviteTab.FRIENDS,
    val friends: Paged<ReferralFriendDto> = Paged(),
    val commissions: Paged<ReferralCommissionItemDto> = Paged(),
    val payouts: Paged<ReferralPayoutDto> = Paged(),
    val payoutDialog: PayoutDialog? = null,
    val payoutSubmitting: Boolean = false,
    val payoutError: UiText? = null,
) {
    /**
     * Computed on every read rather than stored, so it always follows summary; null while summary
     * is null.
     */
    val payoutAvailability: PayoutAvailability?
        get() = summary?.let(PayoutRules::availability)
}
