/*
 * Builds the app's modal navigation drawer around the screen content, with a profile header, an
 * account block showing the active account's equity and P&L, the catalog's menu sections with
 * unread badges, a log-out row, an update row and the app version. AppDrawer collects
 * DrawerViewModel state and finds the drawer route that matches the current back stack entry. It
 * sends every menu tap through one handler, which closes the drawer (except for log-out) and then
 * calls openMenuItem. Switching accounts either closes the drawer and asks ProShellRequests for
 * the switcher sheet, or expands an inline list whose choice goes back to the view model.
 * LogOutConfirmation reads the same view model state to show a dialog that calls onConfirmed
 * before signOut.
 */
package com.brinolix.client.ui.drawer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.brinolix.client.R
import com.brinolix.client.core.designsystem.component.AccountTypeTag
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.update.ui.AppUpdateMenuRow
import com.brinolix.client.feature.trade.tab.ProShellRequests
import com.brinolix.client.navigation.DrawerRules
import com.brinolix.client.navigation.MenuActions
import com.brinolix.client.navigation.MenuCatalog
import com.brinolix.client.navigation.MenuItem
import com.brinolix.client.navigation.openMenuItem
import com.brinolix.client.ui.AppVersion
import com.brinolix.client.ui.LogOutDialog
import com.brinolix.client.ui.MenuRow
import com.brinolix.client.ui.ShellBadges
import kotlinx.coroutines.launch

/**
 * Wraps content in a ModalNavigationDrawer whose sheet is built from view model state, the nav
 * back stack and the badge counts; chartSymbol and actions are passed through unchanged to
 * openMenuItem for every item tap.
 */
@Composable
fun AppDrawer(
    drawerState: DrawerState,
    navController: NavHostController,
    chartSymbol: String?,
    viewModel: DrawerViewModel,
    badges: ShellBadges,
    actions: MenuActions,
    content: @Composable () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // drawer shows the last value it received until the screen is visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // The drawer route the current destination matches, if any.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // The value is null when there is no back stack entry or no drawer route matches; if several
    // routes match, the first one in DrawerRules.routes order wins.
    val onPage = backStackEntry?.destination?.let { current ->
        DrawerRules.routes.firstOrNull { current.hasRoute(it) }
    }

    // Treat the drawer as open while it is still opening.
    val open = drawerState.isOpen || drawerState.targetValue == DrawerValue.Open
    // DrawerState.close suspends while it animates, so it runs in the composition's scope, and
    // that scope is cancelled if AppDrawer leaves composition.
    val close: () -> Unit = { scope.launch { drawerState.close() } }

    // The width is read from the current configuration, so it is recomputed after a change such as
    // a rotation.
    val width = DrawerRules.widthDp(LocalConfiguration.current.screenWidthDp.toFloat())
    // The effect restarts whenever open changes, and onOpened is called only when it turns true,
    // so it runs once per opening rather than on each recomposition. Because open also counts a
    // target of Open, this fires as the opening animation starts.
    LaunchedEffect(open) {
        if (open) viewModel.onOpened()
    }

    // close() only launches the animation and does not wait for it, so navigation starts while the
    // drawer is still sliding shut.
    val onItem: (MenuItem) -> Unit = { item ->
        // Log-out leaves the drawer open.
        if (item != MenuItem.LOG_OUT) close()
        navController.openMenuItem(item, chartSymbol, actions)
    }

    // Whether swipe gestures are allowed depends on the open flag worked out above, as DrawerRules
    // decides.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = DrawerRules.gesturesEnabled(open),
        scrimColor = TxTheme.colors.scrim,
        drawerContent = {
            val colors = TxTheme.colors
            ModalDrawerSheet(
                modifier = Modifier.width(width.dp),
                drawerContainerColor = colors.surface1,
                drawerContentColor = colors.textPrimary,
            ) {
                // The sheet scrolls so the log-out, update and version rows at the bottom stay
                // reachable on short screens.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                ) {
                    // A tap on the profile area goes through onItem, so it closes the drawer and
                    // navigates just like the PROFILE menu item.
                    DrawerHeader(state, onOpenProfile = { onItem(MenuItem.PROFILE) }, onClose = close)

                    // DrawerRules decides from the matched route whether switching should open the
                    // sheet. In that case the drawer is closed before the sheet is requested, so
                    // the two do not overlap.
                    AccountBlock(
                        state = state,
                        sheetOnPage = DrawerRules.switcherSheetOn(onPage),
                        onOpenSwitcherSheet = {
                            close()
                            ProShellRequests.openSwitcher()
                        },
                        onSelectAccount = viewModel::selectAccount,
                    )

                    // A heading per section, followed by its items.
                    MenuCatalog.drawer.forEach { section ->
                        Text(
                            text = stringResource(section.group.label).uppercase(),
                            modifier = Modifier
                                .padding(
                                    start = TxSpace.gutter,
                                    end = TxSpace.gutter,
                                    top = TxSpace.s5,
                                    bottom = TxSpace.s2,
                                )
                                .semantics { heading() },
                            color = colors.textTertiary,
                            style = TxType.labelS,
                        )
                        // MenuCatalog.badge gets both the mailbox and chat unread counts and picks
                        // the count, if any, that fits each item.
                        section.items.forEach { item ->
                            MenuRow(
                                item = item,
                                badgeCount = MenuCatalog.badge(item, badges.mailboxUnread, badges.chatUnread),
                                onClick = { onItem(item) },
                            )
                        }
                    }

                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = TxSpace.s3),
                        color = colors.stroke1,
                    )

                    // Log-out sits outside the catalog sections, with a fixed badge of 0 and
                    // danger tints. Its tap goes through onItem, which leaves the drawer open.
                    MenuRow(
                        item = MenuItem.LOG_OUT,
                        badgeCount = 0,
                        onClick = { onItem(MenuItem.LOG_OUT) },
                        leadingTint = colors.danger,
                        labelTint = colors.danger,
                    )

                    AppUpdateMenuRow(
                        modifier = Modifier.padding(top = TxSpace.s3),
                    )

                    AppVersion(Modifier.padding(vertical = TxSpace.s5))
                }
            }
        },
    ) {
        // Because it is composed after content, this handler is registered after any handlers
        // inside content, so while the drawer is open it gets the back press first.
        content()
        // Back closes the drawer while it is open.
        BackHandler(enabled = open, onBack = close)
    }
}

/**
 * The header row has a clickable profile area with an initials avatar, a name and a "view profile"
 * hint, plus a close button pinned to the end.
 */
@Composable
private fun DrawerHeader(
    state: DrawerUiState,
    onOpenProfile: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, end = TxSpace.s2, top = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the profile area take all the width the close button leaves. Clipping
        // before clickable keeps the press ripple inside the rounded corners.
        Row(
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(TxRadius.m))
                .clickable(role = Role.Button, onClick = onOpenProfile)
                .padding(vertical = TxSpace.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circular avatar shows state.initials centred on the primary container colour.
            Box(
                modifier = Modifier
                    .size(AVATAR_SIZE)
                    .clip(CircleShape)
                    .background(colors.primaryContainer),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = state.initials,
                    color = colors.onPrimaryContainer,
                    style = TxType.labelL,
                )
            }
            Column(Modifier.padding(start = TxSpace.s4)) {
                Text(
                    // Falls back to the brand name when no name is known.
                    text = state.name ?: TxTheme.brandName,
                    color = colors.textPrimary,
                    style = TxType.titleM,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = stringResource(R.string.drawer_view_profile),
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                )
            }
        }
        IconButton(onClick = onClose) {
            Icon(
                imageVector = Icons.Rounded.Close,
                tint = colors.textSecondary,
                contentDescription = stringResource(R.string.drawer_close),
            )
        }
    }
}

/**
 * The account card has three cases: no active account, where only the sheet switch row can appear;
 * an active account with the sheet switch row; or an active account with an inline expandable list
 * when there is more than one account.
 */
@Composable
private fun AccountBlock(
    state: DrawerUiState,
    sheetOnPage: Boolean,
    onOpenSwitcherSheet: () -> Unit,
    onSelectAccount: (String) -> Unit,
) {
    val colors = TxTheme.colors
    val active = state.active
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3)
            .clip(RoundedCornerShape(TxRadius.l))
            .background(colors.surface2),
    ) {
        // When there is no active account, no inline list is shown even if accounts exist;
        // switching is offered only when the sheet applies to the current page.
        if (active == null) {
            Text(
                text = stringResource(R.string.drawer_no_account),
                modifier = Modifier.padding(TxSpace.s5),
                color = colors.textSecondary,
                style = TxType.bodyM,
            )
            if (sheetOnPage) SwitchRow(expanded = false, onClick = onOpenSwitcherSheet)
        } else {
            // The account summary is read out as a single description.
            val accountType = accountTypeLabel(active.type)
            // Last digits, type label, equity and P&L are formatted into one string.
            // clearAndSetSemantics then replaces the child texts' semantics, so screen readers
            // announce the summary in one pass.
            val spoken = stringResource(
                R.string.drawer_account_description,
                active.lastDigits,
                accountType,
                active.equity,
                active.pnl,
            )
            Column(
                modifier = Modifier
                    .padding(TxSpace.s5)
                    .clearAndSetSemantics { contentDescription = spoken },
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AccountTypeTag(active.type)
                    Text(
                        text = active.maskedNumber,
                        color = colors.textPrimary,
                        style = TxType.numM,
                    )
                }
                Row(Modifier.padding(top = TxSpace.s4)) {
                    Figure(
                        label = stringResource(R.string.drawer_equity),
                        value = active.equity,
                        color = colors.textPrimary,
                        modifier = Modifier.weight(1f),
                    )
                    Figure(
                        label = stringResource(R.string.drawer_pnl),
                        value = active.pnl,
                        color = when {
                            // The sign picks the colour. For example, a pnlSign of 1 uses the "up"
                            // colour, -1 the "down" colour, and 0 the neutral secondary text
                            // colour.
                            active.pnlSign > 0 -> TxTheme.direction.up
                            active.pnlSign < 0 -> TxTheme.direction.down
                            else -> colors.textSecondary
                        },
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // rememberSaveable keeps the expanded flag through configuration changes and
            // saved-state restoration. It exists only while an active account is shown.
            var expanded by rememberSaveable { mutableStateOf(false) }
            // When the sheet applies, the row is always shown collapsed and opens the sheet, even
            // if the inline list was expanded earlier.
            if (sheetOnPage) {
                SwitchRow(expanded = false, onClick = onOpenSwitcherSheet)
            } else if (state.accounts.size > 1) {
                SwitchRow(expanded = expanded, onClick = { expanded = !expanded })
                if (expanded) {
                    // The active account is found by comparing ids. Tapping any option, including
                    // the active one, calls onSelectAccount with that id.
                    state.accounts.forEach { account ->
                        AccountOption(
                            account = account,
                            active = account.id == active.id,
                            onClick = { onSelectAccount(account.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a divider and then a full-width tappable row at least one touch target tall. The label is
 * chosen from expanded, so the same row serves both the sheet case and the inline toggle.
 */
@Composable
private fun SwitchRow(expanded: Boolean, onClick: () -> Unit) {
    val colors = TxTheme.colors
    HorizontalDivider(color = colors.stroke1)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.s5),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Rounded.SwapHoriz,
            contentDescription = null,
            modifier = Modifier.size(TxSize.iconInChip),
            tint = colors.primaryText,
        )
        Text(
            text = stringResource(
                if (expanded) R.string.drawer_switch_account else R.string.drawer_switch_account_sheet,
            ),
            modifier = Modifier
                .weight(1f)
                .padding(start = TxSpace.s3),
            color = colors.primaryText,
            style = TxType.labelM,
        )
    }
}

/**
 * Shows a tertiary label above a single-line value; a long value is cut off with an ellipsis so
 * the two figures sharing the row keep equal width.
 */
@Composable
private fun Figure(label: String, value: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(text = label, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
        Text(
            text = value,
            color = color,
            style = TxType.numS,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One tappable row in the inline account list. The spoken description combines last digits, type
 * label and balance, and the check icon marks the active account.
 */
@Composable
private fun AccountOption(account: DrawerAccount, active: Boolean, onClick: () -> Unit) {
    val colors = TxTheme.colors
    val accountType = accountTypeLabel(account.type)
    val spoken = stringResource(R.string.drawer_account_option, account.lastDigits, accountType, account.balance)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .selectable(selected = active, role = Role.RadioButton, onClick = onClick)
            // The row is read out as a single description.
            .clearAndSetSemantics { contentDescription = spoken }
            .padding(horizontal = TxSpace.s5, vertical = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        Text(
            text = account.maskedNumber,
            color = colors.textPrimary,
            style = TxType.numS,
        )
        AccountTypeTag(account.type)
        // The balance takes the remaining width and ellipsizes, so a long value never pushes the
        // check icon off the row.
        Text(
            text = account.balance,
            modifier = Modifier.weight(1f),
            color = colors.textSecondary,
            style = TxType.numS,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The check icon has no description because selection is already conveyed by the
        // selectable modifier.
        if (active) {
            Icon(
                imageVector = Icons.Rounded.Check,
                contentDescription = null,
                modifier = Modifier.size(TxSize.iconInChip),
                tint = colors.primaryText,
            )
        }
    }
}

/**
 * Composes nothing and collects no state while not visible. On confirm, onConfirmed runs before
 * viewModel.signOut, and state.signingOut lets the dialog show progress while signing out.
 */
@Composable
fun LogOutConfirmation(
    visible: Boolean,
    viewModel: DrawerViewModel,
    onDismiss: () -> Unit,
    onConfirmed: () -> Unit,
) {
    if (visible) {
        val state by viewModel.state.collectAsStateWithLifecycle()
        LogOutDialog(
            signingOut = state.signingOut,
            onConfirm = {
                onConfirmed()
                viewModel.signOut()
            },
            onDismiss = onDismiss,
        )
    }
}

/**
 * Only AccountType.REAL gets the real label; every other type falls through to the demo label.
 */
@Composable
private fun accountTypeLabel(type: AccountType): String = stringResource(
    if (type == AccountType.REAL) {
        com.brinolix.client.core.designsystem.R.string.tx_account_real
    } else {
        com.brinolix.client.core.designsystem.R.string.tx_account_demo
    },
)

/**
 * Diameter of the circular initials avatar in the header.
 */
private val AVATAR_SIZE = 44.dp
