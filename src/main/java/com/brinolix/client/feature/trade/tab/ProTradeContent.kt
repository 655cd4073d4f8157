/*
 * Shows the pro trade tab's body by picking one of four states from TradeUiState: a sign-in
 * prompt, a loading block, a no-account prompt offering a demo or real account, or the trade list
 * for the current account. The checks run in order, so a signed-out user sees the sign-in prompt
 * even while accounts are loading. A practice coach overlay sits on top of whichever state is
 * shown.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.PracticeCoach
import com.brinolix.client.feature.trade.ui.LoadingBlock

private const val CLOSE_ALL_MIN_POSITIONS = 2

@Composable
fun ProTradeContent(
    state: TradeUiState,
    actions: ProTradeActions,
    sortInHeader: Boolean,
    modifier: Modifier = Modifier,
) {
    // Reading the account into a local lets the compiler smart-cast it to non-null in the else
    // branch, where its summary is passed on.
    val account = state.account
    Box(modifier = modifier.fillMaxSize()) {
        when {
            !state.signedIn -> EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_trades_signed_out_title),
                subtitle = stringResource(R.string.trade_trades_signed_out_subtitle),
                primaryLabel = stringResource(R.string.trade_log_in),
                onPrimary = actions.onSignIn,
            )
            // The spinner shows only while no account exists yet; once an account is present, the
            // list shows even if the status is still loading.
            account == null && state.accountsStatus == AccountsStatus.LOADING -> LoadingBlock()
            // Covers every other accounts status with no account.
            account == null -> EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_no_account_title),
                subtitle = stringResource(R.string.trade_no_account_subtitle),
                primaryLabel = stringResource(R.string.trade_open_demo_account),
                onPrimary = actions.onCreateDemoAccount,
                links = listOf(
                    EmptyStateLink(
                        label = stringResource(R.string.trade_open_real_account_link),
                        onClick = remember(actions) {
                            // Falls back to the account switcher when no real-account action is set
                            { actions.onOpenRealAccount.let { it ?: actions.onOpenSwitcher }() }
                        },
                    ),
                ),
            )
            else -> TradeList(state, account.summary, actions, sortInHeader)
        }
        // Placed after the when so it draws above the content; matchParentSize fits it to the Box
        // without changing how the Box is measured.
        PracticeCoach(PracticeHost.TRADE, null, Modifier.matchParentSize())
    }
}
