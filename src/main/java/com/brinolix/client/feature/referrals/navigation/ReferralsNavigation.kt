/*
 * Registers the referrals feature's three destinations in a navigation graph and wires their
 * callbacks to one shared NavController. The invite screen acts as the hub and pushes the
 * partner-application and copy-trading destinations, while opening the wallet is left to the
 * caller. Each child screen pops itself on back, and finishing the application unwinds to the
 * invite screen.
 */
package com.brinolix.client.feature.referrals.navigation

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import com.brinolix.client.feature.referrals.copy.CopyTradingScreen
import com.brinolix.client.feature.referrals.invite.InviteFriendsScreen
import com.brinolix.client.feature.referrals.partner.PartnerApplicationScreen

fun NavController.navigateToInviteFriends(navOptions: NavOptions? = null) {
    navigate(InviteFriendsRoute, navOptions)
}

/**
 * openWallet is forwarded unchanged, so the enclosing graph decides where the wallet destination
 * lives.
 */
fun NavGraphBuilder.referralsScreens(
    navController: NavController,
    openWallet: () -> Unit,
) {
    composable<InviteFriendsRoute> {
        InviteFriendsScreen(
            onBack = { navController.popBackStack() },
            openWallet = openWallet,
            openPartnerApplication = {
                navController.navigate(PartnerApplicationRoute) {
                    // launchSingleTop stops repeated taps from stacking duplicate entries of a
                    // destination already on top.
                    launchSingleTop = true
                }
            },
            openCopyTrading = {
                navController.navigate(CopyTradingRoute) {
                    launchSingleTop = true
                }
            },
        )
    }
    composable<CopyTradingRoute> {
        CopyTradingScreen(
            onBack = { navController.popBackStack() },
        )
    }
    composable<PartnerApplicationRoute> {
        PartnerApplicationScreen(
            onBack = { navController.popBackStack() },
            onSubmitted = {
                // Return to the invite screen, keeping it on the back stack
                navController.popBackStack(InviteFriendsRoute, inclusive = false)
            },
        )
    }
}
