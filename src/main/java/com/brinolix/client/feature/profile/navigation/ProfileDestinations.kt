/*
 * Bundles three caller-supplied no-argument callbacks, passed around as one value.
 */
package com.brinolix.client.feature.profile.navigation

/** What the Profile graph hands back to the app: passcode settings, funding and the real account. */
class ProfileDestinations(
    val onManagePasscode: () -> Unit,
    val onFundYourWallet: () -> Unit,
    val onOpenRealAccount: () -> Unit,
)
