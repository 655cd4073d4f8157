/*
 * Wires the funding area into a Compose navigation graph built from type-safe route classes: the
 * hub, the deposit and withdraw flows with their detail pages, transfers, the transaction list and
 * payout account management. The NavController extensions let other graphs enter these
 * destinations. fundScreen registers each composable and turns every screen callback into a
 * navigate, a pop or a caller-supplied action. All deep links share one base built from the
 * caller's scheme. Only the hub, the deposit and withdrawal details, the transaction list and
 * payout accounts get a deep link; the rest are reached from inside the app.
 */
package com.brinolix.client.feature.fund.navigation

import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.navDeepLink
import com.brinolix.client.BuildConfig
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.fund.FundActions
import com.brinolix.client.feature.fund.FundScreen
import com.brinolix.client.feature.fund.deposit.DepositDetailScreen
import com.brinolix.client.feature.fund.deposit.DepositFormScreen
import com.brinolix.client.feature.fund.payout.AddPayoutAccountScreen
import com.brinolix.client.feature.fund.payout.PayoutAccountsScreen
import com.brinolix.client.feature.fund.transactions.TransactionDetailScreen
import com.brinolix.client.feature.fund.transactions.TransactionsScreen
import com.brinolix.client.feature.fund.transfer.TransferScreen
import com.brinolix.client.feature.fund.withdraw.WithdrawScreen
import com.brinolix.client.feature.fund.withdraw.WithdrawalDetailScreen

fun NavController.navigateToFund(navOptions: NavOptions? = null) = navigate(FundRoute, navOptions)

fun NavController.navigateToDeposit(depositId: String) = navigate(DepositDetailRoute(depositId))

fun NavController.navigateToWithdrawal(withdrawalId: String) = navigate(WithdrawalDetailRoute(withdrawalId))

/**
 * A null walletId is stored in the route unchanged.
 */
fun NavController.navigateToWithdraw(walletId: String? = null) = navigate(WithdrawRoute(walletId))

fun NavController.navigateToTransfer(walletId: String? = null) = navigate(TransferRoute(walletId))

/**
 * launchSingleTop keeps a repeated call from stacking a second copy of the list while it is
 * already on top.
 */
fun NavController.navigateToTransactions() = navigate(TransactionsRoute) { launchSingleTop = true }

fun NavController.navigateToPayoutAccounts() = navigate(PayoutAccountsRoute) { launchSingleTop = true }

/**
 * navController is captured by every callback below, and deepLinkScheme only prefixes the
 * deep-link URIs.
 */
fun NavGraphBuilder.fundScreen(
    navController: NavController,
    deepLinkScheme: String = BuildConfig.DEEP_LINK_SCHEME,
    onOpenTrade: () -> Unit,
    onOpenProfile: () -> Unit,
    onSignIn: () -> Unit,
    onOpenNextStep: ((NextStep) -> Unit)? = null,
) {
    // DEPOSIT stays inside this graph: pop back to the Fund hub, or open it
    // if it isn't on the back stack. Other steps go to the caller's handler;
    // without one (or without a step) the profile tab is opened instead.
    val openNextStep: (NextStep?) -> Unit = { step ->
        when {
            // popBackStack returns false when no FundRoute entry is on the stack, for example
            // after the withdraw form was opened from another graph, and only then is a fresh hub
            // pushed. With a stack of Fund then Withdraw, the pop leaves Fund on top.
            step == NextStep.DEPOSIT ->
                if (navController.currentDestination?.hasRoute<FundRoute>() != true &&
                    !navController.popBackStack<FundRoute>(inclusive = false)
                ) navController.navigateToFund()
            step != null && onOpenNextStep != null -> onOpenNextStep(step)
            else -> onOpenProfile()
        }
    }
    val fundBase = "$deepLinkScheme://fund"
    composable<FundRoute>(
        deepLinks = listOf(navDeepLink<FundRoute>(basePath = fundBase) {}),
    ) {
        FundScreen(
            actions = FundActions(
                onSignIn = onSignIn,
                onOpenNextStep = openNextStep,
                onDeposit = { walletId, methodId -> navController.navigate(DepositFormRoute(walletId, methodId)) },
                onWithdraw = { walletId -> navController.navigate(WithdrawRoute(walletId)) },
                onTransfer = { walletId -> navController.navigate(TransferRoute(walletId)) },
                onOpenDeposit = navController::navigateToDeposit,
                onOpenWithdrawal = navController::navigateToWithdrawal,
                onOpenTransactions = { navController.navigate(TransactionsRoute) },
                onOpenTransaction = { navController.navigate(TransactionDetailRoute(it)) },
                onOpenPayoutAccounts = { navController.navigate(PayoutAccountsRoute) },
            ),
            onBack = { navController.popBackStack() },
        )
    }
    composable<DepositFormRoute> {
        DepositFormScreen(
            onBack = navController::navigateUp,
            onCreated = { depositId ->
                navController.navigate(DepositDetailRoute(depositId)) { popUpTo<DepositFormRoute> { inclusive = true } }
            },
            onOpenNextStep = openNextStep,
        )
    }
    composable<DepositDetailRoute>(
        deepLinks = listOf(navDeepLink<DepositDetailRoute>(basePath = "$fundBase/deposits")),
    ) {
        DepositDetailScreen(onBack = navController::navigateUp)
    }
    composable<WithdrawRoute> {
        WithdrawScreen(
            onBack = navController::navigateUp,
            onOpenNextStep = openNextStep,
            onOpenPayoutAccounts = { navController.navigate(PayoutAccountsRoute) },
            onTrackWithdrawal = { withdrawalId ->
                navController.navigate(WithdrawalDetailRoute(withdrawalId)) { popUpTo<WithdrawRoute> { inclusive = true } }
            },
        )
    }
    composable<WithdrawalDetailRoute>(
        deepLinks = listOf(navDeepLink<WithdrawalDetailRoute>(basePath = "$fundBase/withdrawals")),
    ) {
        WithdrawalDetailScreen(onBack = navController::navigateUp)
    }
    // Has no deep link and hands trade navigation back to the caller through onOpenTrade.
    composable<TransferRoute> {
        TransferScreen(
            onBack = navController::navigateUp,
            onOpenTrade = onOpenTrade,
        )
    }
    composable<TransactionsRoute>(
        deepLinks = listOf(navDeepLink<TransactionsRoute>(basePath = "$fundBase/transactions")),
    ) {
        TransactionsScreen(
            onBack = navController::navigateUp,
            onOpenTransaction = { navController.navigate(TransactionDetailRoute(it)) },
        )
    }
    composable<TransactionDetailRoute> {
        // The deposit and withdrawal pages are pushed above this one, so Back returns to the
        // transaction rather than to the list.
        TransactionDetailScreen(
            onBack = navController::navigateUp,
            onOpenDeposit = navController::navigateToDeposit,
            onOpenWithdrawal = navController::navigateToWithdrawal,
        )
    }
    composable<PayoutAccountsRoute>(
        deepLinks = listOf(navDeepLink<PayoutAccountsRoute>(basePath = "$fundBase/payout-accounts")),
    ) {
        PayoutAccountsScreen(
            onBack = navController::navigateUp,
            onAdd = { navController.navigate(AddPayoutAccountRoute) },
        )
    }
    // Reachable only from the payout accounts list, since it has no deep link.
    composable<AddPayoutAccountRoute> {
        AddPayoutAccountScreen(onBack = navController::navigateUp)
    }
}
