/*
 * Builds the wallet screen and a compact wallet tile with Compose. WalletScreen collects
 * HomeViewModel's uiState with lifecycle awareness and passes the wallets and the current user's
 * flags into WalletCard. It wires each wallet action to a lambda from HomeDestinations, then adds
 * a payment-methods row that opens payment details. WalletTile does not use the view model: the
 * caller passes it a wallet list, and it shows the available balance of one chosen wallet.
 * Navigation happens only through the supplied callbacks, and the composables share no state
 * beyond what their callers pass in.
 */
package com.brinolix.client.feature.home.hub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.feature.home.HomeViewModel
import com.brinolix.client.feature.home.R
import com.brinolix.client.feature.home.components.WalletCard
import com.brinolix.client.feature.home.navigation.HomeDestinations
import com.brinolix.client.feature.home.ui.HomeFormat

/**
 * Отдельный экран «Кошелёк» с блоком кошельков и его действиями (Deposit / Withdraw /
 * Transfer / Transactions).
 *
 * Переиспользует [WalletCard] (показывает все кошельки + кнопки действий) и
 * destinations через [HomeDestinations]. Стейт кошельков берётся из [HomeViewModel].
 */
@Composable
fun WalletScreen(
    onBack: () -> Unit,
    destinations: HomeDestinations,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Delegated reading makes every new uiState emission recompose this screen, and collection
    // pauses while the lifecycle is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The outer column does not scroll, so the top bar stays fixed while only the inner column
    // scrolls beneath it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg),
    ) {
        TxTopBar(
            title = stringResource(R.string.home_wallet_title),
            onBack = onBack,
        )
        // navigationBarsPadding comes after verticalScroll, so the inset becomes padding inside
        // the scrolled content and the last row can still be scrolled above the system navigation
        // bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(vertical = TxSpace.s4),
        ) {
            // flags stays null while uiState.me is null, so WalletCard gets no flags until the
            // user is loaded; the four action callbacks pass through unchanged.
            WalletCard(
                wallets = uiState.wallets,
                flags = uiState.me?.flags,
                onDeposit = destinations.openDeposit,
                onWithdraw = destinations.openWithdraw,
                onTransfer = destinations.openTransfer,
                onOpenTransactions = destinations.openTransactions,
            )
            // The row sits in the same scrolling column as WalletCard, so it scrolls with the
            // wallets instead of being pinned.
            PaymentMethodsRow(onClick = destinations.openPaymentDetails)
        }
    }
}

/**
 * Строка «Способы оплаты» на экране кошелька.
 */
@Composable
private fun PaymentMethodsRow(onClick: () -> Unit) {
    val c = TxTheme.colors
    // The modifier order matters: the first padding is a margin outside the tappable area, clip
    // runs before background and clickable so both the fill and the ripple follow the rounded
    // corners, and the last padding is inner spacing inside the touch target.
    Row(
        modifier = Modifier
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(c.surface1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(TxSpace.s5),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icons have no content description, so the clickable row's merged semantics are
        // announced through its two text lines.
        Icon(
            imageVector = Icons.Rounded.CreditCard,
            contentDescription = null,
            tint = c.primary,
            modifier = Modifier.size(24.dp),
        )
        // weight(1f) gives the text column all the width left after the two icons, which pushes
        // the arrow to the end edge.
        Column(modifier = Modifier.weight(1f).padding(start = TxSpace.s5)) {
            Text(
                text = stringResource(R.string.home_wallet_payment_methods),
                style = TxType.titleS,
                color = c.textPrimary,
            )
            Text(
                text = stringResource(R.string.home_wallet_payment_methods_hint),
                style = TxType.bodyS,
                color = c.textSecondary,
            )
        }
        // The auto-mirrored arrow flips in right-to-left layouts, so it always points toward the
        // end side.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = c.textTertiary,
            modifier = Modifier.size(24.dp),
        )
    }
}

/**
 * Компактная tile-карточка «Wallet». Показывает доступный баланс основного (USD)
 * кошелька; при отсутствии кошельков → «—». Кликабельна целиком.
 */
@Composable
fun WalletTile(wallets: List<WalletDto>, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val c = TxTheme.colors
    // USD-кошелёк как основной для tile; при отсутствии — первый доступный.
    val primary = wallets.firstOrNull { it.currency == "USD" } ?: wallets.firstOrNull()
    // widthIn sets only a maximum of 148dp, so a long balance is ellipsized instead of widening
    // the tile.
    Column(
        modifier = modifier
            .widthIn(max = 148.dp)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(c.surface1)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Rounded.AccountBalanceWallet,
                contentDescription = null,
                tint = c.primary,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = stringResource(R.string.home_wallet_title),
                style = TxType.labelM,
                color = c.textSecondary,
                modifier = Modifier.padding(start = TxSpace.s2),
            )
        }
        // Example: for wallets [EUR, USD with available 25.5], the USD wallet is chosen and the
        // text is HomeFormat.amount(25.5) followed by a space and "USD". For an empty list,
        // primary is null and a dash is shown.
        val amount = primary?.let {
            "${HomeFormat.amount(it.available)} ${it.currency}"
        } ?: "—"
        // A single line with an ellipsis keeps large amounts from wrapping inside the width-capped
        // tile.
        Text(
            text = amount,
            style = TxType.numM,
            color = c.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = TxSpace.s1),
        )
    }
}
