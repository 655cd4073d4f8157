/*
 * Adds home-feature navigation: NavController helpers for the mailbox, story and wallet routes,
 * plus homeScreen, which registers their composables. Each screen gets a back callback that pops
 * the stack, along with the shared HomeDestinations callbacks. The routes must be registered
 * before the helpers navigate to them.
 */
package com.brinolix.client.feature.home.navigation

import androidx.compose.runtime.remember
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import com.brinolix.client.feature.home.hub.WalletScreen
import com.brinolix.client.feature.home.notifications.MailboxScreen
import com.brinolix.client.feature.home.stories.StoryViewerScreen

fun NavController.navigateToWallet() {
    // launchSingleTop stops a second wallet copy from being stacked when the wallet is already on
    // top.
    navigate(WalletRoute) {
        launchSingleTop = true
    }
}

fun NavController.navigateToMailbox(navOptions: NavOptions? = null) {
    navigate(MailboxRoute, navOptions)
}

fun NavController.navigateToStory(groupId: String) {
    navigate(StoryViewerRoute(groupId))
}

/**
 * Registers the mailbox, story viewer and wallet destinations; back navigation pops [navController]'s
 * back stack.
 */
fun NavGraphBuilder.homeScreen(navController: NavController, destinations: HomeDestinations) {
    composable<MailboxRoute> {
        // remember, keyed on navController, keeps one lambda instance across recompositions, so
        // the screen isn't handed a new callback each time.
        val topBack: () -> Unit = remember(navController) { { navController.popBackStack(); Unit } }
        MailboxScreen(onBack = topBack, onOpenLink = destinations.openLink)
    }

    composable<StoryViewerRoute> {
        val topBack: () -> Unit = remember(navController) { { navController.popBackStack(); Unit } }
        StoryViewerScreen(onClose = topBack, onOpenLink = destinations.openLink)
    }

    composable<WalletRoute> {
        val topBack: () -> Unit = remember(navController) { { navController.popBackStack(); Unit } }
        WalletScreen(topBack, destinations)
    }
}
