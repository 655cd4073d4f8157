/*
 * Shows the user's saved payout accounts and lets them add or delete one. The screen reads a state
 * object from PayoutAccountsViewModel, asks it to refresh each time the screen starts, and shows
 * one of four bodies: a loading pane, an error pane, an empty state or the account list. Deletion
 * takes two steps: the trash button stores the account id in local saveable state, which opens a
 * confirmation dialog, and confirming clears that id and calls the view model's delete. One-off
 * messages in the state are shown as snackbars and then acknowledged with messageShown.
 */
package com.brinolix.client.feature.fund.payout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalance
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.CurrencyBitcoin
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleStartEffect
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.model.PayoutAccountType
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.WarningBanner
import com.brinolix.client.feature.fund.ui.describe
import com.brinolix.client.feature.fund.ui.payoutStatusLabel
import com.brinolix.client.feature.fund.ui.payoutTypeLabel
import com.brinolix.client.feature.fund.ui.tone
import com.brinolix.client.feature.fund.R

/** Saved payout accounts, with add and delete actions. */
@Composable
fun PayoutAccountsScreen(
    onBack: () -> Unit,
    onAdd: () -> Unit,
    viewModel: PayoutAccountsViewModel = hiltViewModel()
) {
    SecureScreen()
    // Collection follows the lifecycle, so state updates are only gathered while the screen is at
    // least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Resources are captured here because the snackbar text is built inside a coroutine, where the
    // composable stringResource can't be called.
    val resources = LocalResources.current
    // Holds the id of the account awaiting confirmation, with null meaning no dialog. Being
    // saveable, an open dialog survives rotation and process recreation.
    var deleteCandidate by rememberSaveable { mutableStateOf<String?>(null) }

    // Runs on every start, not just the first composition, so the list reloads when the user
    // returns from the add screen or from the background. The stop callback is empty because there
    // is nothing to undo.
    LifecycleStartEffect(Unit) {
        viewModel.refresh()
        onStopOrDispose { }
    }

    // The effect restarts whenever the message changes and does nothing while it is null.
    LaunchedEffect(state.message) {
        val message = state.message ?: return@LaunchedEffect
        // Exhaustive over PayoutMessage: Deleted uses a fixed string, while Failed turns its error
        // into text through describe.
        val text = when (message) {
            PayoutMessage.Deleted -> resources.getString(R.string.fund_payout_deleted)
            is PayoutMessage.Failed -> message.error.describe(resources)
        }
        // showSnackbar suspends until the snackbar is dismissed or times out, so messageShown runs
        // only after display. If the message changes first, this coroutine is cancelled and the
        // acknowledgement is skipped.
        snackbarHostState.showSnackbar(text)
        viewModel.messageShown()
    }

    FundPage(
        title = stringResource(R.string.fund_payout_accounts_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = onAdd) {
                Icon(
                    Icons.Rounded.Add,
                    contentDescription = stringResource(R.string.fund_payout_accounts_actions),
                    tint = TxTheme.colors.textPrimary
                )
            }
        },
        content = {
            when {
                // Order matters: loading wins even when accounts are already loaded, so the whole
                // list gives way to the loading pane during a refresh. An error with a non-empty
                // list falls through to the list.
                state.loading -> LoadingPane()
                // Kotlin can't smart cast state.error here, so the let repeats the null check
                // before the error pane, whose retry calls refresh.
                state.accounts.isEmpty() && state.error != null -> state.error?.let { ErrorPane(it, viewModel::refresh) }
                state.accounts.isEmpty() -> EmptyState(
                    icon = Icons.Rounded.AccountBalance,
                    title = stringResource(R.string.fund_payout_empty_title),
                    subtitle = stringResource(R.string.fund_payout_empty_subtitle),
                    actionLabel = stringResource(R.string.fund_payout_add),
                    onAction = onAdd
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = TxSpace.s8)
                ) {
                    // The banner is the first item, so it scrolls away with the list rather than
                    // staying pinned.
                    item(key = "hint") {
                        WarningBanner(stringResource(R.string.fund_payout_first_hint))
                    }
                    // Keys are account ids, so rows keep their identity when the list reorders.
                    // LazyColumn throws on duplicate keys, so ids must be unique.
                    items(state.accounts, key = { it.id }) { account ->
                        PayoutAccountRow(
                            account = account,
                            deleting = deleteCandidate == account.id,
                            onDelete = { deleteCandidate = account.id }
                        )
                    }
                }
            }
        }
    )

    // Confirming clears the id before calling delete, which closes the dialog at once. Dismissing
    // or tapping keep only clears it.
    deleteCandidate?.let { accountId ->
        AlertDialog(
            onDismissRequest = { deleteCandidate = null },
            confirmButton = {
                TxButton(
                    stringResource(R.string.fund_payout_delete),
                    onClick = {
                        deleteCandidate = null
                        viewModel.delete(accountId)
                    },
                    variant = TxButtonVariant.DESTRUCTIVE
                )
            },
            dismissButton = {
                TxButton(stringResource(R.string.fund_keep), { deleteCandidate = null }, variant = TxButtonVariant.TEXT)
            },
            title = { Text(stringResource(R.string.fund_payout_delete_title)) },
            text = { Text(stringResource(R.string.fund_payout_delete_body)) },
            containerColor = TxTheme.colors.surface2
        )
    }
}

/**
 * Lays out one account: the type icon, a weighted middle column that takes the remaining width,
 * and at the end either a spinner or the delete button. The deleting flag is true only for the row
 * whose id is pending confirmation.
 */
@Composable
private fun PayoutAccountRow(
    account: PayoutAccountDto,
    deleting: Boolean,
    onDelete: () -> Unit
) {
    val colors = TxTheme.colors
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = TxSpace.gutter, top = TxSpace.s4, bottom = TxSpace.s4),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icon(account.type), contentDescription = null, tint = colors.textSecondary)
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The label takes the free width so a default chip stays at the end of the
                    // line.
                    Text(
                        text = account.label,
                        color = colors.textPrimary,
                        style = TxType.titleS,
                        modifier = Modifier.weight(1f)
                    )
                    if (account.isDefault) {
                        StatusChip(
                            text = stringResource(R.string.fund_payout_default),
                            tone = StatusTone.INFO,
                            modifier = Modifier.padding(start = TxSpace.s3)
                        )
                    }
                }
                // Builds the type label, a middle dot and the masked details on one line, for
                // example a bank label followed by the masked number.
                Text(
                    text = "${payoutTypeLabel(account.type)} · ${account.maskedDetails}",
                    color = colors.textTertiary,
                    style = TxType.bodyS
                )
                // Both the chip text and its tone come from the account status through helpers.
                StatusChip(payoutStatusLabel(account.status), account.status.tone(), modifier = Modifier.padding(top = TxSpace.s2))
                // The reason line appears only when rejectReason is non-null.
                account.rejectReason?.let {
                    Text(
                        text = stringResource(R.string.fund_reason, it),
                        color = colors.danger,
                        style = TxType.bodyS,
                        modifier = Modifier.padding(top = TxSpace.s1)
                    )
                }
            }
            // While this row's confirmation is open, its delete button is replaced by a spinner,
            // so the row can't be tapped again.
            if (deleting) {
                CircularProgressIndicator(
                    color = colors.primary,
                    strokeWidth = 2.dp,
                    modifier = Modifier.padding(TxSpace.s4)
                )
            } else {
                IconButton(onClick = onDelete) {
                    Icon(
                        Icons.Rounded.DeleteOutline,
                        contentDescription = stringResource(R.string.fund_payout_delete),
                        tint = colors.textSecondary
                    )
                }
            }
        }
        // The divider starts at the gutter, so it lines up with the row content instead of running
        // edge to edge.
        HorizontalDivider(color = colors.stroke1, modifier = Modifier.padding(start = TxSpace.gutter))
    }
}

/**
 * This when is an expression over an enum, so adding a PayoutAccountType won't compile until it is
 * mapped to an icon here.
 */
private fun icon(type: PayoutAccountType): ImageVector = when (type) {
    PayoutAccountType.BANK_ACCOUNT -> Icons.Rounded.AccountBalance
    PayoutAccountType.E_WALLET -> Icons.Rounded.AccountBalanceWallet
    PayoutAccountType.CRYPTO_WALLET -> Icons.Rounded.CurrencyBitcoin
    PayoutAccountType.CARD -> Icons.Rounded.CreditCard
}
