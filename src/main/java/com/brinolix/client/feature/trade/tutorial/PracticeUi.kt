/*
 * Compose UI for a guided practice trade, drawn across several screens that each play one part.
 * Every host screen calls PracticeCoach, which registers that host and symbol with the shared
 * controller and draws a coach mark only when PracticeMachine.activeHost picks that host.
 * PracticeTutorialHost, at shell level, draws the offer sheet, the demo-only notice, the intro and
 * done cards, or a paused bar. All of these read the same state, hosts and demo flows from
 * PracticeViewModel and send user actions back to the controller. practiceMark turns the current
 * step and host into the text and target of the mark.
 */
package com.brinolix.client.feature.trade.tutorial

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.CoachMark
import com.brinolix.client.core.designsystem.component.CoachMarkOverlay
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

import kotlinx.coroutines.delay

/**
 * Wait, in milliseconds, after each new paused step before PracticePausedBar becomes visible.
 */
private const val PAUSED_BAR_DELAY_MS = 800L

/**
 * The practice coach for one host screen. Each host (instrument page, chart, ticket, position
 * management, Trades page) calls this with its own [host]. It registers the host with the practice
 * controller while composed, and renders the current step's [CoachMarkOverlay] only when the practice
 * machine makes [host] the active host. [checks] come from the host screen's own state and gate the
 * Next button.
 *
 * Renders nothing while there is no practice state.
 */
@Composable
fun PracticeCoach(
    host: PracticeHost,
    symbol: String?,
    modifier: Modifier = Modifier,
    checks: PracticeChecks = PracticeChecks(),
    /** One-tap trading is on: the trade-bar and lot prompts get the one-tap note. */
    oneTap: Boolean = false,
    viewModel: PracticeViewModel = hiltViewModel(),
) {
    // One controller serves every host, so attach, detach, next and skip calls from all screens
    // act on a single practice session.
    val controller = viewModel.controller

    // Register this host (and its symbol) with the controller while it is composed.
    DisposableEffect(controller, host, symbol) {
        // The effect is keyed on controller, host and symbol, so a change to any of them detaches
        // the old token and attaches again with the new values. Each registration is undone with
        // its own token.
        val token = controller.attach(host, symbol)
        onDispose { controller.detach(token) }
    }

    // state is null while no session exists; hosts and demo feed activeHost together with it.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The active host depends on the registered hosts and the demo flag, not only on the state.
    val hosts by viewModel.hosts.collectAsStateWithLifecycle()
    val demo by viewModel.demo.collectAsStateWithLifecycle()

    // Both returns here come before confirmEnd is remembered, so a pending end-confirmation is
    // dropped once the step moves to another host or the session ends.
    val current = state ?: return // no practice session: render nothing
    if (PracticeMachine.activeHost(current, hosts, demo) != host) return // another host's step

    // practiceMark returns null for INTRO and DONE, so a host coach never draws those steps even
    // if it is the active host.
    val mark = practiceMark(current, host, checks, oneTap) ?: return

    var confirmEnd by rememberSaveable { mutableStateOf(false) }

    // The lambda is rebuilt when checks change, so Next always passes the checks from the latest
    // composition to controller.next.
    val onNext = remember(controller, checks) { { controller.next(checks) } }
    // enableNext uses the same checks as onNext, so the button state and the advance check agree.
    CoachMarkOverlay(
        mark = mark,
        stepNumber = PracticeMachine.stepNumber(current.step),
        stepCount = PracticeMachine.STEP_COUNT,
        onNext = onNext,
        onClose = { confirmEnd = true },
        modifier = modifier,
        true,
        showNext = PracticeMachine.canNext(current, checks),
    )

    // Ending calls controller.skip after the dialog closes; dismissing the dialog or choosing
    // continue only closes it and leaves the session running.
    if (confirmEnd) {
        EndPracticeDialog(
            onEnd = {
                confirmEnd = false
                controller.skip()
            },
            onContinue = { confirmEnd = false },
        )
    }
}

/** Whether the current practice step is shown on [host]. */
@Composable
fun practiceActiveOn(
    host: PracticeHost,
    viewModel: PracticeViewModel = hiltViewModel(),
): Boolean {
    // Reads the same three flows as PracticeCoach, so the answer matches its host test, but it
    // does not depend on whether practiceMark has a mark for the step.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val hosts by viewModel.hosts.collectAsStateWithLifecycle()
    val demo by viewModel.demo.collectAsStateWithLifecycle()
    // With no session there is no active host, so every host gets false.
    val current = state ?: return false
    return PracticeMachine.activeHost(current, hosts, demo) == host
}

/** A ticket check-set from the host ticket UI: the typed volume + SL/TP toggles. */
fun practiceTicketChecks(volumeText: String, stopLoss: Boolean, takeProfit: Boolean) = PracticeChecks(
    volumeText.trim().toBigDecimalOrNull(),
    stopLoss,
    takeProfit,
)

/**
 * Lays out [content] in a column for a sheet and draws the practice coach for [host] over the whole
 * area.
 */
@Composable
fun PracticeSheetArea(
    host: PracticeHost,
    symbol: String?,
    checks: PracticeChecks = PracticeChecks(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The Column sets the Box size; matchParentSize lets the coach cover exactly that area without
    // changing it.
    Box {
        Column(content = content)
        // oneTap is not passed, so coach marks inside a sheet never get the one-tap note.
        PracticeCoach(host, symbol, Modifier.matchParentSize(), checks)
    }
}

/**
 * The shell-level practice UI:
 *  - once [ready] on a demo account with no offer made yet and no running session, the offer sheet;
 *  - while a session runs and the shell is the active host: a demo-only notice on a non-demo account,
 *    the intro card, the done card, or otherwise the [PracticePausedBar] whose "Continue" resumes the
 *    practice on the trade screen ([onOpenTrade]) or on the instrument page.
 */
@Composable
fun PracticeTutorialHost(
    ready: Boolean,
    onOpenInstrument: (String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenTrade: (() -> Unit)? = null,
    viewModel: PracticeViewModel = hiltViewModel(),
) {
    val controller = viewModel.controller
    val state by viewModel.state.collectAsStateWithLifecycle()
    val hosts by viewModel.hosts.collectAsStateWithLifecycle()
    val demo by viewModel.demo.collectAsStateWithLifecycle()
    // Without practice state nothing is drawn, not even the offer sheet.
    val current = state ?: return
    // Remembered before the early returns below, so it lasts as long as a practice state exists,
    // whichever branch is shown.
    var confirmEnd by rememberSaveable { mutableStateOf(false) }

    // Offer the practice on a demo account that has not been offered it yet.
    if (ready && demo == true && !current.offered && !current.running) {
        // demo must be exactly true, so a null demo flag shows no offer. Both dismissing the sheet
        // and tapping skip call controller.skip.
        PracticeOfferSheet(
            onStart = controller::startOrResume,
            onSkip = controller::skip,
        )
    }

    // These returns come after the offer sheet, so the sheet can show while no session runs and
    // whatever host is active.
    if (!ready || !current.running) return
    // Steps owned by a screen host are drawn by that host's PracticeCoach; the shell draws only
    // when activeHost resolves to SHELL.
    if (PracticeMachine.activeHost(current, hosts, demo) != PracticeHost.SHELL) return

    val step = current.step
    // The step number and STEP_COUNT fill the progress shown in every shell overlay and in the
    // paused text.
    val stepNumber = PracticeMachine.stepNumber(step)
    val count = PracticeMachine.STEP_COUNT

    // A full-size Box lets the overlays cover the shell and lets the paused bar align to the
    // bottom centre.
    Box(modifier = modifier.fillMaxSize()) {
        // Only a false demo flag shows the notice; with a null flag the step branches below still
        // apply. Next calls controller.useDemo rather than advancing a step.
        if (demo == false) {
            CoachMarkOverlay(
                mark = CoachMark(
                    targetId = null,
                    title = stringResource(R.string.practice_demo_only_title),
                    body = stringResource(R.string.practice_demo_only_body),
                ),
                stepNumber = stepNumber,
                stepCount = count,
                onNext = controller::useDemo,
                onClose = { confirmEnd = true },
                modifier = Modifier,
                true,
                nextLabel = stringResource(R.string.practice_use_demo),
            )
        } else if (step == PracticeStep.INTRO) {
            // The intro names the practice symbol; Next advances and opens that instrument's page.
            CoachMarkOverlay(
                mark = CoachMark(
                    targetId = null,
                    title = stringResource(R.string.practice_intro_title),
                    body = stringResource(R.string.practice_intro_body, current.symbol),
                ),
                stepNumber = stepNumber,
                stepCount = count,
                onNext = {
                    controller.next(PracticeChecks())
                    onOpenInstrument(current.symbol)
                },
                onClose = { confirmEnd = true },
                nextLabel = stringResource(R.string.practice_intro_next, current.symbol),
            )
        } else if (step == PracticeStep.DONE) {
            // Next and skip both call controller.finish, so the last card ends the session without
            // the end-confirmation dialog.
            CoachMarkOverlay(
                mark = CoachMark(
                    targetId = null,
                    title = stringResource(R.string.practice_done_title),
                    body = stringResource(R.string.practice_done_body),
                ),
                stepNumber = stepNumber,
                stepCount = count,
                onNext = controller::finish,
                onClose = controller::finish,
            )
        } else {
            // The user left the step's screen: show only the paused bar so the page stays usable.
            // "Continue" resumes on the trade screen when the step continues there, else on the
            // instrument page; the close button asks to end the practice.
            val paused = stringResource(R.string.practice_paused, stepNumber, count)
            // Example: with onOpenTrade null, Continue resumes and opens the instrument page even
            // when continuesOnTrade(step) is true.
            PracticePausedBar(
                step = step,
                text = paused,
                onContinue = {
                    controller.resume()
                    val trade = onOpenTrade
                    if (PracticeMachine.continuesOnTrade(step) && trade != null) {
                        // Taken only when the step continues on the trade screen and the caller
                        // gave a way to open it.
                        trade()
                    } else {
                        // The fallback always uses the session's symbol, not the symbol of the
                        // screen the user is on.
                        onOpenInstrument(current.symbol)
                    }
                },
                onClose = { confirmEnd = true },
            )
        }
    }

    // Shared by the demo-only notice, intro and paused bar; the done card never sets confirmEnd.
    if (confirmEnd) {
        EndPracticeDialog(
            onEnd = {
                confirmEnd = false
                controller.skip()
            },
            onContinue = { confirmEnd = false },
        )
    }
}

/**
 * The bottom bar shown while the practice is paused; for each [step] it appears after a short delay.
 */
@Composable
private fun BoxScope.PracticePausedBar(
    step: PracticeStep,
    text: String,
    onContinue: () -> Unit,
    onClose: () -> Unit,
) {
    // Keyed on step, so each step change starts the bar hidden again instead of keeping the
    // previous step's visibility.
    var visible by remember(step) { mutableStateOf(false) }
    // Restarted on each step change and cancelled if the bar leaves composition. Example: moving
    // from one paused step to the next hides the bar, then shows it 800 ms later.
    LaunchedEffect(step) {
        delay(PAUSED_BAR_DELAY_MS)
        visible = true
    }
    // Until the delay ends the bar draws nothing, and the shell stays fully usable.
    if (!visible) return

    val colors = TxTheme.colors
    // Modifier order matters: the first padding is an outer margin outside the rounded surface,
    // the width is capped at 480dp and then filled, and the last padding insets the content inside
    // the clipped background.
    Row(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(TxSpace.gutter, TxSpace.s4)
            .widthIn(max = 480.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.surfaceInverse)
            .padding(start = TxSpace.gutter, top = TxSpace.s2, end = TxSpace.s2, bottom = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only, so it has no content description; the text next to it carries the
        // meaning.
        Icon(Icons.Rounded.School, contentDescription = null, tint = colors.textInverse)
        // weight(1f) takes the remaining width, so the Continue button and close icon stay at the
        // end of the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s3),
            style = TxType.labelM,
            color = colors.textInverse,
        )
        TxButton(
            text = stringResource(R.string.practice_continue),
            onClick = onContinue,
        )
        // Only asks for confirmation through onClose; it does not end the practice by itself.
        IconButton(onClick = onClose) {
            Icon(
                Icons.Rounded.Close,
                contentDescription = stringResource(R.string.practice_close),
                tint = colors.textInverse,
            )
        }
    }
}

/** The sheet offering to start the practice, or to skip it. */
@Composable
private fun PracticeOfferSheet(onStart: () -> Unit, onSkip: () -> Unit) {
    // Dismissing the sheet uses onSkip, so closing it counts the same as choosing skip.
    TxBottomSheet(onDismiss = onSkip, title = stringResource(R.string.practice_offer_title)) {
        Text(
            text = stringResource(R.string.practice_offer_body),
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
        )
        TxButton(
            text = stringResource(R.string.practice_offer_start),
            modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s7),
            onClick = onStart,
        )
        TxButton(
            text = stringResource(R.string.practice_offer_skip),
            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s3),
            variant = TxButtonVariant.TEXT,
            onClick = onSkip,
        )
    }
}

/**
 * Asks whether to end the practice; dismissing continues it.
 */
@Composable
private fun EndPracticeDialog(onEnd: () -> Unit, onContinue: () -> Unit) {
    // A dismiss request, such as a tap outside the dialog, calls onContinue, so only the confirm
    // button ends the practice.
    AlertDialog(
        onDismissRequest = onContinue,
        confirmButton = { TextButton(onClick = onEnd) { Text(stringResource(R.string.practice_end)) } },
        title = { Text(stringResource(R.string.practice_skip_title)) },
        text = { Text(stringResource(R.string.practice_skip_body)) },
        dismissButton = { TextButton(onClick = onContinue) { Text(stringResource(R.string.practice_continue)) } },
        containerColor = TxTheme.colors.surface2,
    )
}

/** Resolve the guidance to show for the state's step on [host], or null when the step has none there. */
@Composable
private fun practiceMark(
    state: PracticeState,
    host: PracticeHost,
    checks: PracticeChecks,
    oneTap: Boolean,
): CoachMark? {
    // The note is set off by a blank line and is appended only to the SELL_BUY, SET_LOT and
    // OPEN_TICKET bodies.
    val oneTapNote = if (oneTap) "\n\n" + stringResource(R.string.practice_one_tap_note) else ""
    // The when covers every PracticeStep with no else branch, so adding a step to the enum will
    // not compile until it gets a branch here.
    return when (state.step) {
        PracticeStep.SELL_BUY -> CoachMark(
            targetId = "practice_trade_bar",
            title = stringResource(R.string.practice_sell_buy_title),
            body = stringResource(R.string.practice_sell_buy_body) + oneTapNote,
        )
        PracticeStep.SET_LOT -> {
            val title = stringResource(R.string.practice_lot_title)
            val body = stringResource(R.string.practice_lot_body)
            // The hint is added while the lot check fails, so the text reflects the checks from
            // the current composition; the body order is text, hint, then one-tap note.
            val why = if (!PracticeMachine.lotsOk(checks)) {
                "\n\n" + stringResource(R.string.practice_lot_hint)
            } else {
                ""
            }
            CoachMark(
                targetId = "practice_lot_card",
                title = title,
                body = body + why + oneTapNote,
            )
        }
        PracticeStep.OPEN_TICKET -> CoachMark(
            targetId = "practice_trade_bar",
            title = stringResource(R.string.practice_ticket_title),
            body = stringResource(R.string.practice_ticket_body) + oneTapNote,
        )
        PracticeStep.SET_SL_TP -> {
            val title = stringResource(R.string.practice_protection_title)
            val body = stringResource(R.string.practice_protection_body)
            // This step tests the whole canNext rule, not a single check, so the hint stays until
            // Next would be enabled.
            val why = if (!PracticeMachine.canNext(state, checks)) {
                "\n\n" + stringResource(R.string.practice_protection_hint)
            } else {
                ""
            }
            CoachMark(
                targetId = "practice_ticket_protection",
                title = title,
                body = body + why,
            )
        }
        // No one-tap note and no hint: the mark points at the ticket confirm target.
        PracticeStep.PLACE -> CoachMark(
            targetId = "practice_ticket_confirm",
            title = stringResource(R.string.practice_place_title),
            body = stringResource(R.string.practice_place_body),
        )
        // The chart has no target for this step, so it gets a mark with a null targetId and a
        // chart-specific body; every other host points at the open-trades target.
        PracticeStep.WATCH_PNL -> if (host == PracticeHost.CHART) {
            CoachMark(
                targetId = null,
                title = stringResource(R.string.practice_pnl_title),
                body = stringResource(R.string.practice_pnl_chart_body),
            )
        } else {
            CoachMark(
                targetId = "practice_open_trades",
                title = stringResource(R.string.practice_pnl_title),
                body = stringResource(R.string.practice_pnl_body),
            )
        }
        // The position host points at its close control, the chart gets a mark with no target, and
        // every other host points at the open-trades target with the page text.
        PracticeStep.CLOSE -> when (host) {
            PracticeHost.POSITION -> CoachMark(
                targetId = "practice_position_close",
                title = stringResource(R.string.practice_close_title),
                body = stringResource(R.string.practice_close_sheet_body),
            )
            PracticeHost.CHART -> CoachMark(
                targetId = null,
                title = stringResource(R.string.practice_close_title),
                body = stringResource(R.string.practice_close_chart_body),
            )
            else -> CoachMark(
                targetId = "practice_open_trades",
                title = stringResource(R.string.practice_close_title),
                body = stringResource(R.string.practice_close_page_body),
            )
        }
        // INTRO and DONE are shown by the shell-level [PracticeTutorialHost], not by a host coach mark.
        PracticeStep.INTRO, PracticeStep.DONE -> null
    }
}
