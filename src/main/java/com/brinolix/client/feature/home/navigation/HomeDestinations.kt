package com.brinolix.client.feature.home.navigation

import com.brinolix.client.core.model.NextStep

/**
 * Navigation callbacks that Home screens need, so feature composables don't depend on a navigation
 * controller directly.
 *
 * @property openLink       opens a link or in-app route.
 * @property openDeposit    opens the deposit flow.
 * @property openWithdraw   opens the withdrawal screen.
 * @property openTransfer   opens the transfer screen.
 * @property openTransactions opens the transaction history.
 * @property openWallet     opens the wallet.
 * @property openPaymentDetails opens the payment details.
 * @property openProfile    opens the profile.
 * @property openNextStep   resumes the flow for the given next step.
 * @property openRealAccount opens the real-account request.
 * @property openInviteFriends opens the referral sharing screen.
 */
class HomeDestinations(
    val openLink: (String) -> Unit,
    val openDeposit: () -> Unit,
    val openWithdraw: () -> Unit,
    val openTransfer: () -> Unit,
    val openTransactions: () -> Unit,
    val openWallet: () -> Unit,
    val openPaymentDetails: () -> Unit,
    val openProfile: () -> Unit,
    val openNextStep: (NextStep) -> Unit,
    val openRealAccount: () -> Unit,
    val openInviteFriends: () -> Unit,
)
