/*
 * Computes the hub's display state as pure functions over domain values. Nothing is shared between
 * the functions, so callers may use them in any order. Banner filtering relies on AppLinks.resolve
 * to classify each banner's deep link, so the verification check uses the same route parsing as
 * navigation.
 */
package com.brinolix.client.feature.home.hub

import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.KycStatus
import com.brinolix.client.core.model.VerificationLevel
import com.brinolix.client.feature.home.links.AppLinkTarget
import com.brinolix.client.feature.home.links.AppLinks

/**
 * UI-free state derivations for the profile and menu hub: verification badge, banner filtering and
 * avatar initials.
 */
object MenuHubRules {
    /**
     * Verified only once the FULL level is reached; otherwise the KYC status decides between in review,
     * rejected and in progress.
     */
    fun verification(
        level: VerificationLevel,
        status: KycStatus,
    ): VerificationBadge = when {
        // The checks run top to bottom, so the level wins: FULL with a REJECTED status still gives
        // VERIFIED, and the status matters only below FULL.
        level == VerificationLevel.FULL -> VerificationBadge.VERIFIED
        status == KycStatus.PENDING_REVIEW -> VerificationBadge.IN_REVIEW
        status == KycStatus.REJECTED -> VerificationBadge.REJECTED
        else -> VerificationBadge.IN_PROGRESS
    }

    /**
     * Hides banners leading to verification when the next-step CTA is already shown, so the same nudge
     * isn't displayed twice.
     *
     * @param banners       the raw banner list.
     * @param nextStepShown whether the next-step CTA is rendered on this surface.
     */
    fun visibleBanners(banners: List<BannerDto>, nextStepShown: Boolean): List<BannerDto> =
        if (nextStepShown) banners.filterNot { leadsToVerification(it.link) } else banners

    /** Whether a banner deep-link resolves to the verification screen (`/profile/verification`). */
    fun leadsToVerification(link: String?): Boolean {
        // Because resolve normalizes the link first, a variant like "profile/verification/?step=2"
        // also becomes "/profile/verification"; a null or blank link resolves to null and never
        // counts.
        return AppLinks.resolve(link) == AppLinkTarget.ProfilePath("/profile/verification")
    }

    /** Up to two upper-case initials for the avatar. */
    fun initials(firstName: String?, lastName: String?): String =
        listOfNotNull(firstName?.trim()?.firstOrNull()?.uppercaseChar(), lastName?.trim()?.firstOrNull()?.uppercaseChar())
            .joinToString("")
}
