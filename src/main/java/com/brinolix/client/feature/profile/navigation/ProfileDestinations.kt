/*
 * Bundles three caller-supplied no-argument callbacks, passed around as one value.
 */
package com.brinolix.client.feature.profile.navigation

internal class ProfileDestinations(
    val openPasscodeSettings: () -> Unit,
    val openFund: () -> Unit,
    val openTrade: () -> Unit,
)
