/*
 * Badge states the hub shows for a user's verification progress.
 */
package com.brinolix.client.feature.home.hub

enum class VerificationBadge { VERIFIED, IN_REVIEW, REJECTED, IN_PROGRESS }
