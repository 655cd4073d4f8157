/*
 * Renders one of the four pro-bar trade pages (quotes, trade, history, menu) from a single shared
 * TradeUiState, with callbacks coming from TradeTabCallbacks and TradeScreenActions. ProPage picks
 * the page and, for each one, pairs a top bar with its content. On the quotes and trade pages a
 * BannerSlot sits between the two. The top bars take the title, the account state and optional
 * action icons, and the menu page has its own bar with unread counters. ProPage also watches a
 * shared switcher request flow and opens the account switcher when a request is pending, so code
 * outside this screen can trigger it.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.AccountTitleBlock
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.component.maskedAccountNumber
import com.brinolix.client.core.designsystem.component.navigationBadgeText
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.domain.QuoteViewMode
import com.brinolix.client.feature.trade.domain.RiskTools
import com.brinolix.client.feature.trade.order.MarginLevelBanner
import com.brinolix.client.feature.trade.R

/**
 * Pages de la barre pro : chacune reçoit le même état, seul le contenu diffère.
 */
@Composable
internal fun ProPage(
    page: TradePage,
    state: TradeUiState,
    navigation: TradeTabCallbacks,
    actions: TradeScreenActions,
    modifier: Modifier = Modifier,
) {
    val menu = navigation.menu
    // The flag is collected with lifecycle awareness, so a request raised while the screen is
    // stopped is only handled once collection resumes.
    val switcherRequested by ProShellRequests.switcher.collectAsStateWithLifecycle()
    // Ouvre le sélecteur de comptes quand une demande est en attente.
    LaunchedEffect(switcherRequested) {
        // The effect restarts each time the flag changes value, but it acts only on true.
        // switcherOpened is called before the switcher opens, so the request is acknowledged
        // first.
        if (switcherRequested) {
            ProShellRequests.switcherOpened()
            actions.onOpenSwitcher()
        }
    }
    Column(modifier = modifier.fillMaxSize()) {
        // Every page repeats the same drawer and switcher wiring. Only the title, the action icons
        // and the content below differ.
        when (page) {
            TradePage.PRO_QUOTES -> {
                TabTopBar(
                    title = stringResource(R.string.trade_pro_quotes),
                    state = state,
                    onOpenSwitcher = actions.onOpenSwitcher,
                    onOpenDrawer = menu.onOpenDrawer,
                    actions = {
                        IconButton(onClick = navigation.onOpenAddSymbol) {
                            // Adding a symbol is offered on the quotes page whatever the sign-in
                            // state, because this button has no signedIn guard.
                            Icon(Icons.Rounded.Add, contentDescription = stringResource(R.string.trade_add_symbol_a11y))
                        }
                        QuotesOverflow(
                            mode = state.quotes.viewMode,
                            onToggleViewMode = actions.onToggleViewMode,
                            onEditList = navigation.onOpenEditSymbols,
                        )
                    },
                )
                // The banner is placed after the top bar and before the list, so it stays fixed
                // above the scrolling quotes.
                BannerSlot(state, actions, navigation)
                ProQuotesList(
                    ui = state.quotes,
                    signedIn = state.signedIn,
                    actions = actions.quotes,
                    onOpenAddSymbol = navigation.onOpenAddSymbol,
                )
            }
            TradePage.PRO_TRADE -> {
                TabTopBar(
                    title = stringResource(R.string.trade_pro_trade),
                    state = state,
                    onOpenSwitcher = actions.onOpenSwitcher,
                    onOpenDrawer = menu.onOpenDrawer,
                    actions = {
                        if (state.signedIn) {
                            // The performance shortcut appears only when signed in. Sort and new
                            // order are always shown.
                            IconButton(onClick = navigation.onOpenPerformance) {
                                Icon(Icons.Rounded.BarChart, contentDescription = stringResource(R.string.trade_performance))
                            }
                        }
                        SortMenuButton(state.trades.sort, actions.trades.onSort)
                        IconButton(onClick = actions.onNewOrderAnySymbol) {
                            Icon(Icons.Rounded.AddCircle, contentDescription = stringResource(R.string.trade_new_order_any_symbol))
                        }
                    },
                )
                BannerSlot(state, actions, navigation)
                // The trade page shares the banner slot with quotes; its top bar already holds the
                // sort menu, so the list header gets none.
                ProTradeContent(state = state, actions = actions.trades, sortInHeader = false)
            }
            TradePage.PRO_HISTORY -> {
                TabTopBar(
                    title = stringResource(R.string.trade_pro_history),
                    state = state,
                    onOpenSwitcher = actions.onOpenSwitcher,
                    onOpenDrawer = menu.onOpenDrawer,
                )
                // History has no action icons and no banner slot. When signed out it gets the
                // sign-in callback and a way back to the quotes.
                HistoryContent(
                    signedIn = state.signedIn,
                    onSignIn = navigation.onSignIn,
                    onShowQuotes = menu.onShowQuotes,
                )
            }
            TradePage.PRO_MENU -> {
                // The menu page skips TabTopBar, so it never shows the account block or the
                // switcher, and it has no banner slot.
                MenuTopBar(menu)
                ProMenuContent(state, navigation, actions)
            }
        }
    }
}

/**
 * Barre de titre d'une page : le titre et, quand un compte est connu, le bloc compte
 * qui ouvre le sélecteur. Sinon, un titre simple.
 */
@Composable
private fun TabTopBar(
    title: String,
    state: TradeUiState,
    onOpenSwitcher: () -> Unit,
    onOpenDrawer: (() -> Unit)?,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .padding(
                start = if (onOpenDrawer != null) TxSpace.s2 else TxSpace.s3,
                end = TxSpace.s2,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null drawer callback hides the menu button entirely instead of showing a disabled one.
        if (onOpenDrawer != null) {
            IconButton(onClick = onOpenDrawer) {
                Icon(Icons.Rounded.Menu, contentDescription = stringResource(R.string.trade_pro_nav_menu))
            }
        }
        // The title box takes all leftover width, which pushes the action icons to the end of the
        // row.
        Box(modifier = Modifier.weight(1f)) {
            when {
                // Compte actif : titre de page + type et numéro masqué du compte.
                state.account != null -> AccountTitleBlock(
                    title = title,
                    accountType = state.account.type,
                    maskedNumber = maskedAccountNumber(state.account.number),
                    onClick = onOpenSwitcher,
                )
                // A user who is signed in with a ready account list but no active account still
                // gets a clickable account block, with no service and no number. Signed-out users,
                // and accounts that are not ready, fall through to a plain title.
                state.signedIn && state.accountsStatus == AccountsStatus.READY -> AccountTitleBlock(
                    title = title,
                    accountType = null,
                    maskedNumber = null,
                    onClick = onOpenSwitcher,
                )
                else -> PlainTitle(title)
            }
        }
        // Actions run in the Row's scope, so callers can use weight or alignment on their icons.
        actions()
    }
}

@Composable
private fun PlainTitle(title: String) {
    // The title is kept to one ellipsized line and marked as a heading for accessibility services.
    Text(
        text = title,
        style = TxType.titleL,
        color = TxTheme.colors.textPrimary,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.padding(horizontal = TxSpace.s2).semantics { heading() },
    )
}

@Composable
private fun MenuTopBar(menu: ProMenuCallbacks) {
    // The shell info is read during composition and supplies the unread counts for both buttons
    // below.
    val info = menu.shellInfo()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .padding(start = TxSpace.gutter, end = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title's weight pushes the chat and mailbox buttons to the end of the bar.
        Text(
            text = stringResource(R.string.trade_pro_menu),
            style = TxType.titleL,
            color = TxTheme.colors.textPrimary,
            modifier = Modifier.weight(1f).semantics { heading() },
        )
        // Compteurs non lus du chat et de la messagerie.
        CountIconButton(
            icon = Icons.AutoMirrored.Rounded.Chat,
            label = stringResource(R.string.trade_shell_live_chat),
            count = info.chatUnread,
            onClick = menu.onOpenLiveChat,
            modifier = Modifier.coachMarkTarget("menu_live_chat"),
        )
        CountIconButton(
            icon = Icons.Rounded.Mail,
            label = stringResource(R.string.trade_shell_mailbox),
            count = info.mailboxUnread,
            onClick = menu.onOpenMailbox,
        )
    }
}

/** Bouton d'AppBar avec un compteur rouge superposé ([navigationBadgeText]). */
@Composable
private fun CountIconButton(
    icon: ImageVector,
    label: String,
    count: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // The spoken description includes the count only when it is positive. For example, 3 unread
    // gives the formatted unread string with the label and 3, while 0 gives the bare label.
    val description = if (count > 0) {
        stringResource(R.string.trade_shell_unread, label, count)
    } else {
        label
    }
    IconButton(onClick = onClick, modifier = modifier) {
        Box {
            Icon(icon, contentDescription = description, tint = colors.textPrimary)
            // With zero or negative counts no badge is drawn at all, and the icon alone remains.
            if (count > 0) {
                Text(
                    text = navigationBadgeText(count),
                    style = TxType.labelS,
                    color = colors.onSell,
                    maxLines = 1,
                    // Débordement du coin haut-droit.
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(x = 8.dp, y = (-6).dp)
                        .clip(RoundedCornerShape(TxRadius.pill))
                        .background(colors.danger)
                        .padding(horizontal = 5.dp),
                )
            }
        }
    }
}

/**
 * Bandeau sticky de la page trading — un seul à la fois, selon [ProBannerRules].
 */
@Composable
private fun BannerSlot(
    state: TradeUiState,
    actions: TradeScreenActions,
    navigation: TradeTabCallbacks,
) {
    val menu = navigation.menu
    val info = menu.shellInfo()
    // ProBannerRules decides which banner to show from three inputs: whether a risk alert exists,
    // whether the account falls in a risk band, and the pending next step. Exactly one banner, or
    // none, is shown.
    when (ProBannerRules.banner(state.riskAlert != null, RiskTools.accountBand(state.account) != null, info.nextStep)) {
        // The alert is re-read through let because the state field is nullable. If it were null
        // here, nothing would render.
        ProBanner.RISK_ALERT -> state.riskAlert?.let { alert ->
            RiskBanner(alert = alert, onDismiss = actions.onDismissRiskAlert)
        }
        ProBanner.MARGIN_LEVEL -> MarginLevelBanner(state.account)
        // The next step is also re-checked for null. Opening it passes the step to navigation,
        // while dismissing goes through the menu callbacks.
        ProBanner.NEXT_STEP -> info.nextStep?.let { step ->
            NextStepLine(
                step = step,
                onOpen = { navigation.onNextStep(step) },
                onDismiss = menu.onDismissNextStep,
            )
        }
        // NONE leaves the slot empty, so the content moves up with no gap.
        ProBanner.NONE -> Unit
    }
}

/**
 * Étape à compléter pour le compte : un appui l'ouvre, la croix la masque.
 */
@Composable
private fun NextStepLine(
    step: NextStep,
    onOpen: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = TxTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.infoContainer)
            .clickable(role = Role.Button, onClick = onOpen)
            .heightIn(min = TxSize.minTouchTarget)
            .padding(start = TxSpace.s5),
    ) {
        // The text takes the free width and wraps to at most two lines before ellipsizing.
        Text(
            text = stringResource(step.nextStepLine()),
            style = TxType.labelM,
            color = colors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The chevron has no description because the row's click already carries the action.
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = colors.textSecondary)
        // The close button is a separate click target inside the clickable row, so tapping it
        // dismisses the step without opening it.
        IconButton(onClick = onDismiss) {
            Icon(
                Icons.Rounded.Close,
                contentDescription = stringResource(R.string.trade_shell_step_hide),
                tint = colors.textSecondary,
            )
        }
    }
}

/**
 * The when is exhaustive over NextStep with no else branch, so adding a new step fails compilation
 * until it has a string here.
 */
private fun NextStep.nextStepLine(): Int = when (this) {
    NextStep.VERIFY_EMAIL -> R.string.trade_shell_step_verify_email
    NextStep.COMPLETE_PROFILE -> R.string.trade_shell_step_profile
    NextStep.TAKE_APPROPRIATENESS_TEST -> R.string.trade_shell_step_test
    NextStep.UPLOAD_DOCUMENTS -> R.string.trade_shell_step_documents
    NextStep.ACCEPT_LEGAL_DOCUMENTS -> R.string.trade_shell_step_legal
    NextStep.WAIT_FOR_REVIEW -> R.string.trade_shell_step_review
    NextStep.CREATE_REAL_ACCOUNT -> R.string.trade_shell_step_account
    NextStep.DEPOSIT -> R.string.trade_shell_step_deposit
    NextStep.CONTACT_SUPPORT -> R.string.trade_shell_step_support
}

@Composable
private fun QuotesOverflow(
    mode: QuoteViewMode,
    onToggleViewMode: () -> Unit,
    onEditList: () -> Unit,
) {
    // The menu's open state is saveable, so an open menu survives recreation such as a rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.Rounded.MoreVert, contentDescription = stringResource(R.string.trade_more))
        }
        // Both items close the menu before running their callback.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // « Modifier la liste » des symboles.
            DropdownMenuItem(
                text = { Text(stringResource(R.string.trade_shell_edit_list), style = TxType.bodyM) },
                onClick = { open = false; onEditList() },
            )
            DropdownMenuItem(
                text = {
                    Text(
                        stringResource(
                            if (mode == QuoteViewMode.ADVANCED) R.string.trade_pro_simple_view
                            else R.string.trade_pro_advanced_view,
                        ),
                        style = TxType.bodyM,
                    )
                },
                onClick = { open = false; onToggleViewMode() },
            )
        }
    }
}

/**
 * Page Pro « Menu » : carte du compte de trading entourée des slots du hub fournis
 * par [ProMenuCallbacks], rafraîchissable en tirant.
 */
@Composable
private fun ProMenuContent(state: TradeUiState, navigation: TradeTabCallbacks, actions: TradeScreenActions) {
    val menu = navigation.menu
    // The refresh indicator follows only the hub's refreshing flag. The accounts retry starts
    // alongside it but does not keep the indicator visible.
    val refresh = menu.hubRefresh()
    PullToRefreshBox(
        isRefreshing = refresh.refreshing,
        onRefresh = {
            refresh.onRefresh()
            actions.onRetryAccounts()
        },
        modifier = Modifier.fillMaxSize(),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        ) {
            // Each hub slot is optional and is skipped when null. The order is fixed: top slot,
            // account card, body, then links.
            menu.hubTop?.invoke()
            MenuAccountCard(state, actions.onOpenSwitcher, menu.onOpenDeposit, menu.onOpenRealAccount, actions.onRetryAccounts)
            menu.hubBody?.invoke()
            menu.hubLinks?.invoke()
            // The trailing spacer leaves room after the last slot at the bottom of the scroll.
            Spacer(Modifier.height(TxSpace.s5))
        }
    }
}
