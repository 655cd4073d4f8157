/*
 * Renders the copy-trading page from one CopyTradingViewModel state flow. While no profile (`me`)
 * has arrived it shows a spinner or an error with a retry button; otherwise it shows a scrolling
 * list of the user's current follows, the traders available to copy, and a section for applying to
 * be copied. Every button and field calls a view-model method and the screen only reads state
 * back, holding nothing locally. Following a trader opens a bottom-sheet draft whose fields are
 * edited through editDraft copy lambdas and submitted with startCopying. A shared busy flag
 * disables the mutating buttons while a request runs, and the accounts list gates both following
 * and applying.
 */
package com.brinolix.client.feature.referrals.copy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.CopyFollowDto
import com.brinolix.client.core.model.CopyMasterCardDto
import com.brinolix.client.core.model.MyCopyMasterDto
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.invite.Notice
import com.brinolix.client.feature.referrals.invite.NoticeTone
import com.brinolix.client.feature.referrals.invite.SectionCard
import com.brinolix.client.feature.referrals.ui.asString

/**
 * The three sizing modes offered in the follow sheet, in display order; they are compared as
 * literal strings against draft.mode and follow.mode, so they must match the values those DTOs
 * carry.
 */
private val MODES = listOf("EQUITY_RATIO", "FIXED_LOT", "MULTIPLIER")

/**
 * Maps a mode string to its localized label; anything other than FIXED_LOT or MULTIPLIER,
 * including EQUITY_RATIO or an unknown value, falls back to the ratio label.
 */
@Composable
private fun modeLabel(mode: String): String = when (mode) {
    "FIXED_LOT" -> stringResource(R.string.copy_mode_fixed)
    "MULTIPLIER" -> stringResource(R.string.copy_mode_multiplier)
    else -> stringResource(R.string.copy_mode_ratio)
}

@Composable
fun CopyTradingScreen(
    onBack: () -> Unit,
    viewModel: CopyTradingViewModel = hiltViewModel(),
) {
    // Lifecycle-aware collection stops observing while the screen is below the started state, and
    // every emitted state recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val colors = TxTheme.colors

    Column(Modifier.fillMaxSize()) {
        TxTopBar(title = stringResource(R.string.copy_title), onBack = onBack)

        // The spinner shows only while the first load has produced no profile; once me is known,
        // later reloads keep the list on screen instead of blanking it.
        if (state.loading && state.me == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (state.me == null) {
            Column(Modifier.padding(TxSpace.gutter)) {
                Text(
                    state.error?.asString() ?: stringResource(R.string.referrals_error_generic),
                    color = colors.textSecondary,
                )
                TxButton(
                    text = stringResource(R.string.referrals_retry),
                    onClick = viewModel::load,
                    modifier = Modifier.padding(top = TxSpace.s4),
                )
            }
        } else {
            // Read into a local so the sections below share one value; the earlier branches
            // already handled a null profile.
            val me = state.me
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = TxSpace.s2, bottom = TxSpace.s8),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
            ) {
                // A dismissible warning at the top of the list; dismissMessage removes it from state
                // so it does not reappear on the next recomposition.
                state.message?.let { message ->
                    item {
                        Notice(message.asString(), NoticeTone.WARNING, viewModel::dismissMessage)
                    }
                }

                // A disabled profile gets a notice item above the sections; the same enabled flag
                // also disables Follow and Apply further down.
                if (me != null && !me.enabled) {
                    item(content = ComposableSingletonsCopyTradingScreen.copyUnavailableNotice)
                }

                item {
                    SectionCard {
                        Text(
                            stringResource(R.string.copy_my_copies),
                            color = colors.textPrimary,
                            style = TxType.titleL,
                        )
                        Text(
                            stringResource(R.string.copy_intro),
                            color = colors.textSecondary,
                            style = TxType.bodyM,
                            modifier = Modifier.padding(top = TxSpace.s2),
                        )
                        // The empty-state text and the loop below are independent, so with no
                        // follows only the text appears and with any follows only the rows.
                        if (state.follows.isEmpty()) {
                            Text(
                                stringResource(R.string.copy_none_yet),
                                color = colors.textTertiary,
                                style = TxType.bodyM,
                                modifier = Modifier.padding(top = TxSpace.s4),
                            )
                        }
                        // All follow rows sit in a Column inside a single lazy item, so they
                        // compose together rather than lazily one by one.
                        state.follows.forEach { follow ->
                            FollowRow(
                                follow = follow,
                                busy = state.busy,
                                onStatus = viewModel::setStatus,
                                onStop = viewModel::stop,
                            )
                        }
                    }
                }

                item {
                    SectionCard {
                        Text(
                            stringResource(R.string.copy_traders),
                            color = colors.textPrimary,
                            style = TxType.titleL,
                        )
                        if (state.masters.isEmpty()) {
                            Text(
                                stringResource(R.string.copy_no_traders),
                                color = colors.textTertiary,
                                style = TxType.bodyM,
                                modifier = Modifier.padding(top = TxSpace.s2),
                            )
                        }
                        // Follow requires an enabled profile and at least one account, because the
                        // draft needs an accountId to start; for example, enabled with zero
                        // accounts leaves every Follow button disabled and shows the hint below.
                        state.masters.forEach { master ->
                            MasterRow(
                                master,
                                canFollow = me?.enabled == true && state.accounts.isNotEmpty(),
                                onFollow = { viewModel.openDraft(master) },
                            )
                        }
                        if (state.accounts.isEmpty()) {
                            Text(
                                stringResource(R.string.copy_need_real),
                                color = colors.textTertiary,
                                style = TxType.bodyS,
                                modifier = Modifier.padding(top = TxSpace.s3),
                            )
                        }
                    }
                }

                item {
                    SectionCard {
                        Text(
                            stringResource(R.string.copy_become_master),
                            color = colors.textPrimary,
                            style = TxType.titleL,
                        )
                        // MasterBox takes the whole state and view model because it reads the
                        // apply selections and writes them back through view-model calls.
                        if (me != null) MasterBox(me, state, viewModel)
                    }
                }
            }
        }
    }

    // The sheet is drawn outside the Column so it overlays whichever branch is showing; it exists
    // exactly while state.draft is non-null, closeDraft dismisses it, and Start stays disabled
    // while busy or until an account is picked.
    state.draft?.let { draft ->
        TxBottomSheet(
            onDismiss = viewModel::closeDraft,
            title = stringResource(R.string.copy_follow_title, draft.master.displayName),
            primaryLabel = stringResource(R.string.copy_start),
            onPrimary = viewModel::startCopying,
            primaryEnabled = !state.busy && draft.accountId.isNotBlank(),
        ) {
            // The trader's share percent is formatted into the note so the user sees it before
            // starting.
            Text(
                stringResource(R.string.copy_follow_note, draft.master.sharePercent),
                color = colors.textSecondary,
                style = TxType.bodyM,
            )
            Text(
                stringResource(R.string.copy_account),
                color = colors.textTertiary,
                style = TxType.labelS,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
            // Picking an account replaces only accountId in the draft through a copy lambda,
            // leaving the other typed fields intact.
            state.accounts.forEach { account ->
                Choice(
                    label = "${account.number} · ${account.currency}",
                    selected = draft.accountId == account.id,
                    onClick = { viewModel.editDraft { it.copy(accountId = account.id) } },
                )
            }
            Text(
                stringResource(R.string.copy_size),
                color = colors.textTertiary,
                style = TxType.labelS,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
            // Switching mode leaves modeValue as typed, so a number entered under FIXED_LOT
            // carries over if the user then picks MULTIPLIER.
            MODES.forEach { mode ->
                Choice(
                    label = modeLabel(mode),
                    selected = draft.mode == mode,
                    onClick = { viewModel.editDraft { it.copy(mode = mode) } },
                )
            }
            // Equity ratio takes no extra number, so the field is hidden; for the other two modes
            // the one modeValue field is relabelled as lot size or multiplier.
            if (draft.mode != "EQUITY_RATIO") {
                Field(
                    label = stringResource(
                        if (draft.mode == "FIXED_LOT") R.string.copy_lot else R.string.copy_multiplier,
                    ),
                    value = draft.modeValue,
                    decimal = true,
                    onChange = { v -> viewModel.editDraft { it.copy(modeValue = v) } },
                )
            }
            // Limits are kept as the raw typed strings; the decimal flag only picks the keyboard
            // and does not parse or validate the text.
            Field(
                label = stringResource(R.string.copy_max_lot),
                value = draft.maxLot,
                decimal = true,
                onChange = { v -> viewModel.editDraft { it.copy(maxLot = v) } },
            )
            // Max open trades gets a whole-number keyboard, unlike the other limits.
            Field(
                label = stringResource(R.string.copy_max_open),
                value = draft.maxOpenTrades,
                decimal = false,
                onChange = { v -> viewModel.editDraft { it.copy(maxOpenTrades = v) } },
            )
            Field(
                label = stringResource(R.string.copy_max_drawdown),
                value = draft.maxDrawdown,
                decimal = true,
                onChange = { v -> viewModel.editDraft { it.copy(maxDrawdown = v) } },
            )
        }
    }
}

/**
 * Shared numeric text field; decimal chooses between the Decimal and Number keyboards, and each
 * keystroke goes straight to onChange unfiltered, so the caller's state is the only source of the
 * displayed value.
 */
@Composable
private fun Field(label: String, value: String, decimal: Boolean, onChange: (String) -> Unit) {
    TxTextField(
        value = value,
        onValueChange = onChange,
        label = label,
        keyboardOptions = KeyboardOptions(
            keyboardType = if (decimal) KeyboardType.Decimal else KeyboardType.Number,
        ),
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s3),
    )
}

/**
 * Radio option whose whole row is clickable with the RadioButton role for accessibility; the
 * RadioButton's own onClick is null so the tap is handled once and the button only reflects
 * selected.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(
            label,
            color = TxTheme.colors.textPrimary,
            style = TxType.bodyM,
            modifier = Modifier.padding(start = TxSpace.s3, top = TxSpace.s2, bottom = TxSpace.s2),
        )
    }
}

/**
 * Shows one follow with a status chip, a detail line and controls; pause, resume and stop are
 * reported to the caller with the follow, and all are disabled while busy.
 */
@Composable
private fun FollowRow(
    follow: CopyFollowDto,
    busy: Boolean,
    onStatus: (CopyFollowDto, String) -> Unit,
    onStop: (CopyFollowDto) -> Unit,
) {
    val colors = TxTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = TxSpace.s4)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${follow.masterName} · ${follow.accountNumber}",
                color = colors.textPrimary,
                style = TxType.titleS,
                modifier = Modifier.weight(1f),
            )
            // A follow stopped by the drawdown limit gets its own label; otherwise the raw status is shown.
            StatusChip(
                follow.stopReason
                    .takeIf { follow.status == "STOPPED" && it == "MAX_DRAWDOWN" }
                    ?.let { stringResource(R.string.copy_stopped_drawdown) }
                    ?: follow.status,
                when (follow.status) {
                    "ACTIVE" -> StatusTone.SUCCESS
                    "PAUSED" -> StatusTone.WARNING
                    else -> StatusTone.NEUTRAL
                },
            )
        }
        // The detail line combines the localized mode label, the open copy count, fees paid and
        // their currency.
        Text(
            stringResource(
                R.string.copy_row_detail,
                modeLabel(follow.mode),
                follow.openCopies,
                follow.feePaid,
                follow.currency,
            ),
            color = colors.textSecondary,
            style = TxType.bodyS,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // A stopped follow gets no buttons, so it cannot be resumed or stopped again from this
        // screen.
        if (follow.status != "STOPPED") {
            Row(
                Modifier.padding(top = TxSpace.s3),
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                // The toggle sends the opposite status: ACTIVE offers Pause, while any other
                // non-stopped status, such as PAUSED, offers Resume and sends ACTIVE.
                if (follow.status == "ACTIVE") {
                    TxButton(
                        text = stringResource(R.string.copy_pause),
                        onClick = { onStatus(follow, "PAUSED") },
                        variant = TxButtonVariant.OUTLINE,
                        modifier = Modifier.weight(1f),
                        enabled = !busy,
                    )
                } else {
                    TxButton(
                        text = stringResource(R.string.copy_resume),
                        onClick = { onStatus(follow, "ACTIVE") },
                        variant = TxButtonVariant.OUTLINE,
                        modifier = Modifier.weight(1f),
                        enabled = !busy,
                    )
                }
                TxButton(
                    text = stringResource(R.string.copy_stop),
                    onClick = { onStop(follow) },
                    variant = TxButtonVariant.OUTLINE,
                    modifier = Modifier.weight(1f),
                    enabled = !busy,
                )
            }
        }
    }
}

/**
 * Shows one trader card with statistics, a Follow button gated only by canFollow, and an optional
 * link to the trader's full results.
 */
@Composable
private fun MasterRow(
    master: CopyMasterCardDto,
    canFollow: Boolean,
    onFollow: () -> Unit,
) {
    val colors = TxTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = TxSpace.s4)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                master.displayName,
                color = colors.textPrimary,
                style = TxType.titleS,
                modifier = Modifier.weight(1f),
            )
            // The chip marks traders the user already copies; it does not affect whether Follow is
            // enabled.
            if (master.following) {
                StatusChip(stringResource(R.string.copy_copying), StatusTone.SUCCESS)
            }
        }
        // winRate arrives as a string; parsable values are shown to one decimal with a percent
        // sign using the default locale, e.g. "62.456" becomes "62.5%", while null or unparsable
        // text shows "-".
        val win = master.winRate?.toDoubleOrNull()?.let { "%.1f%%".format(it) } ?: "-"
        // profitFactor is shown as delivered, without formatting, and "-" when null.
        val pf = master.profitFactor ?: "-"
        Text(
            stringResource(R.string.copy_master_stats, master.trades, win, pf, master.followers, master.sharePercent),
            color = colors.textSecondary,
            style = TxType.bodyS,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // Read during composition because a CompositionLocal cannot be read inside the click
        // lambda.
        val uriHandler = LocalUriHandler.current
        Row(
            Modifier.padding(top = TxSpace.s3),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        ) {
            TxButton(
                text = stringResource(R.string.copy_follow),
                onClick = onFollow,
                variant = TxButtonVariant.TONAL,
                modifier = Modifier.weight(1f),
                enabled = canFollow,
            )
            // The full-results button appears only when a profile URL exists and opens it through
            // the platform URI handler.
            master.profileUrl?.let { url ->
                TxButton(
                    text = stringResource(R.string.copy_full_results),
                    onClick = { uriHandler.openUri(url) },
                    variant = TxButtonVariant.OUTLINE,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Either reports the user's existing master status or shows the form for applying to become a
 * master.
 */
@Composable
private fun MasterBox(
    me: MyCopyMasterDto,
    state: CopyTradingUiState,
    viewModel: CopyTradingViewModel,
) {
    val colors = TxTheme.colors
    // Any status other than NONE means a master record already exists, so its status, share (or
    // "-") and follower count are shown and the early return skips the form.
    if (me.status != "NONE") {
        Text(
            stringResource(R.string.copy_master_status, me.status, me.sharePercent ?: "-", me.followers),
            color = colors.textSecondary,
            style = TxType.bodyM,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        return
    }
    Text(
        stringResource(R.string.copy_master_intro),
        color = colors.textSecondary,
        style = TxType.bodyM,
        modifier = Modifier.padding(top = TxSpace.s2),
    )
    // These choices use state.applyAccountId, kept apart from the follow draft's account, so the
    // two selections never affect each other.
    state.accounts.forEach { account ->
        Choice(
            label = "${account.number} · ${account.currency}",
            selected = state.applyAccountId == account.id,
            onClick = { viewModel.onApplyAccount(account.id) },
        )
    }
    // The label shows the maximum allowed share; the typed text goes to onApplyShare without
    // checks here.
    Field(
        label = stringResource(R.string.copy_share_ask, me.maxSharePercent),
        value = state.applyShare,
        decimal = true,
        onChange = viewModel::onApplyShare,
    )
    // Apply needs an enabled profile, no request in flight and a chosen account; this check does
    // not look at the share field, so it may still be empty.
    TxButton(
        text = stringResource(R.string.copy_apply),
        onClick = viewModel::apply,
        enabled = me.enabled && !state.busy && state.applyAccountId.isNotBlank(),
        modifier = Modifier.padding(top = TxSpace.s4),
    )
}
