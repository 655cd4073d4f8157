/*
 * Renders one deposit's tracker from the state of DepositDetailViewModel and sends every user
 * action back to that view model. DepositDetailScreen collects the state, chooses between content,
 * loading and error panes, and adds the sticky actions, the cancel dialog and the confirm-paid
 * sheet. DepositDetail lays out the read-only body; PayToCard, BonusLine and the deadline line
 * appear only while the deposit awaits payment. One-shot messages go to a snackbar and are then
 * acknowledged through messageShown, so the view model can clear them. Reference copies in any
 * card raise a shared counter that the screen turns into a snackbar.
 */
package com.brinolix.client.feature.fund.deposit

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.QrCodeImage
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.DepositBonusDto
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.DepositPayToDto
import com.brinolix.client.core.model.DepositStatus
import com.brinolix.client.core.model.FileUpload
import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.FormFieldType
import com.brinolix.client.core.model.PaymentMethodCategory
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.DynamicFieldInput
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.ReferenceRow
import com.brinolix.client.feature.fund.ui.StatusNotes
import com.brinolix.client.feature.fund.ui.SummaryRow
import com.brinolix.client.feature.fund.ui.TrackerTimeline
import com.brinolix.client.feature.fund.ui.depositStatusLabel
import com.brinolix.client.feature.fund.ui.describe
import com.brinolix.client.feature.fund.ui.durationText
import com.brinolix.client.feature.fund.ui.rememberNow
import com.brinolix.client.feature.fund.ui.tone

/** Below this remaining time, the "pay before" line turns to the warning tone. */
private const val EXPIRY_WARNING_MS = 6L * 60L * 60_000L

/** Dynamic-field key of the proof attachment in the confirm-paid form. */
private const val PROOF_KEY = "proof"

/**
 * Deposit tracker: summary, status timeline, monetary summary and status
 * notes. While the deposit awaits payment, the sticky actions offer
 * "Continue to payment" (bound gateway) or "I have paid", plus Cancel.
 */
@Composable
fun DepositDetailScreen(
    onBack: () -> Unit,
    viewModel: DepositDetailViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as Resources so the message effect can resolve strings inside a coroutine, where
    // stringResource cannot be called.
    val resources = LocalResources.current
    // rememberSaveable keeps the cancel dialog open across configuration changes; the snackbar
    // host and copy counter are plain remember and reset.
    var cancelDialogOpen by rememberSaveable { mutableStateOf(false) }
    // Resolved during composition because the copy effect runs in a coroutine and cannot call
    // stringResource.
    val referenceCopied = stringResource(R.string.fund_reference_copied)
    // A counter rather than a flag, so every copy changes the effect key and shows the snackbar
    // again, even when the same reference is copied twice in a row. It starts at 0, so nothing
    // shows on first composition.
    var copyEvents by remember { mutableIntStateOf(0) }

    // Notifies the view model each time the screen starts.
    LifecycleStartEffect(Unit) {
        // Runs each time the lifecycle reaches STARTED, including when the user comes back from
        // the gateway page that "Continue to payment" opens in another app.
        viewModel.onStart()
        // Nothing needs undoing on stop, but the block must end with onStopOrDispose.
        onStopOrDispose { }
    }

    // Keyed on the message, so a new message restarts the effect; a change of key cancels a
    // running snackbar before its messageShown call, and the newer run acknowledges instead.
    val message = state.message
    LaunchedEffect(message) {
        // Reads state again through the delegate; a null message means there is nothing to show.
        val current = state.message ?: return@LaunchedEffect
        val text = when (current) {
            DepositMessage.Confirmed -> resources.getString(R.string.fund_deposit_confirmed)
            DepositMessage.Cancelled -> resources.getString(R.string.fund_deposit_cancelled)
            is DepositMessage.Failed -> current.error.describe(resources)
        }
        // showSnackbar suspends until the snackbar is dismissed or times out, so messageShown runs
        // only after the user has had the chance to see it.
        snackbarHostState.showSnackbar(text)
        viewModel.messageShown()
    }
    // Each increment cancels any pending copy snackbar and shows a fresh one.
    LaunchedEffect(copyEvents) {
        if (copyEvents > 0) snackbarHostState.showSnackbar(referenceCopied)
    }

    val uriHandler = LocalUriHandler.current
    // A non-null redirect URL marks a bound gateway and picks which primary action is shown.
    val gatewayUrl = state.deposit?.redirectUrl
    // Actions are passed only while the state says payment is awaited; null leaves the page
    // without sticky actions.
    FundPage(
        title = stringResource(R.string.fund_deposit_tracker_title),
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        bottomBar = if (state.awaitingPayment) {
            {
                // A bound gateway gets "Continue to payment"; other
                // methods get "I have paid".
                if (gatewayUrl != null) {
                    TxButton(
                        text = stringResource(R.string.fund_deposit_continue_payment),
                        onClick = { uriHandler.openUri(gatewayUrl) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    // The button shows a spinner while a CONFIRM request is in flight; the sheet
                    // itself is shown further down only while state.confirmSheetOpen is set.
                    TxButton(
                        text = stringResource(R.string.fund_deposit_i_have_paid),
                        onClick = viewModel::openConfirm,
                        modifier = Modifier.fillMaxWidth(),
                        loading = state.acting == RequestAction.CONFIRM,
                    )
                }
                // Cancel never calls the view model directly; it opens the confirmation dialog
                // first, and its spinner follows a CANCEL request in flight.
                TxButton(
                    text = stringResource(R.string.fund_deposit_cancel),
                    onClick = { cancelDialogOpen = true },
                    modifier = Modifier.fillMaxWidth(),
                    variant = TxButtonVariant.TEXT,
                    loading = state.acting == RequestAction.CANCEL,
                )
            }
        } else {
            null
        },
    ) {
        // Branch order matters: an existing deposit stays on screen even while loading is true,
        // the loading pane shows only when nothing is loaded yet, and otherwise an error pane
        // shows if loadError is set, or nothing at all.
        val current = state.deposit
        when {
            current != null -> DepositDetail(
                deposit = current,
                finished = state.finished,
                onCopied = { copyEvents++ },
                qrImageUrl = viewModel::qrImageUrl,
            )
            state.loading -> LoadingPane()
            else -> state.loadError?.let { ErrorPane(it, onRetry = viewModel::refresh) }
        }
    }

    // The sheet, and the document picker it registers, exists only while the view model keeps
    // confirmSheetOpen set.
    if (state.confirmSheetOpen) {
        ConfirmPaidSheet(state = state, viewModel = viewModel)
    }

    if (cancelDialogOpen) {
        // Confirm closes the dialog before calling cancel; Keep and tapping outside only close it.
        AlertDialog(
            onDismissRequest = { cancelDialogOpen = false },
            confirmButton = {
                TxButton(
                    text = stringResource(R.string.fund_deposit_cancel_confirm),
                    onClick = {
                        cancelDialogOpen = false
                        viewModel.cancel()
                    },
                    variant = TxButtonVariant.DESTRUCTIVE,
                )
            },
            dismissButton = {
                TxButton(
                    text = stringResource(R.string.fund_keep),
                    onClick = { cancelDialogOpen = false },
                    variant = TxButtonVariant.TEXT,
                )
            },
            title = { Text(text = stringResource(R.string.fund_deposit_cancel_title)) },
            text = {
                Text(
                    text = stringResource(R.string.fund_deposit_cancel_message),
                    color = TxTheme.colors.textSecondary,
                    style = TxType.bodyM,
                )
            },
            containerColor = TxTheme.colors.surface2,
        )
    }
}

/** The full read-only tracker body. */
@Composable
private fun DepositDetail(
    deposit: DepositDto,
    finished: Boolean,
    onCopied: () -> Unit,
    qrImageUrl: (key: String) -> String,
) {
    val colors = TxTheme.colors
    // A single clock value, given a 30 000 ms argument, shared by the countdown and the timeline
    // so both agree on the current time.
    val now = rememberNow(30_000L)
    val uriHandler = LocalUriHandler.current
    // Padding comes after verticalScroll, so the gutter scrolls with the content instead of
    // staying fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        // Summary card — method, amount, status and the copyable reference.
        FundCard {
            Text(
                text = deposit.method.name,
                style = TxType.bodyM,
                color = colors.textSecondary,
            )
            Text(
                text = FundFormat.money(deposit.amount, deposit.currency),
                style = TxType.numXL,
                color = colors.textPrimary,
                modifier = Modifier.padding(vertical = TxSpace.s2),
            )
            StatusChip(text = depositStatusLabel(deposit.status), tone = deposit.status.tone())
            // Copies bubble up through onCopied to the screen's counter.
            ReferenceRow(
                label = stringResource(R.string.fund_reference),
                reference = deposit.reference,
                onCopied = onCopied,
                modifier = Modifier.padding(top = TxSpace.s4),
            )
        }

        // Parsed once and used only for the countdown; when epochMs yields null the pay-before
        // line is skipped.
        val expiresAt = FundFormat.epochMs(deposit.expiresAt)
        // Instructions, pay-to, bonus and deadline show only for AWAITING_PAYMENT; other statuses
        // go straight to the tracker.
        if (deposit.status == DepositStatus.AWAITING_PAYMENT) {
            if (expiresAt != null) {
                // Pay-before deadline with a countdown.
                val remaining = expiresAt - now
                // remaining is negative once the deadline has passed, which also falls below the
                // threshold. EXPIRY_WARNING_MS is 6 × 60 × 60 000 = 21 600 000 ms, so 5 h left (18
                // 000 000 ms) shows the warning colour and 7 h left shows the secondary colour.
                Text(
                    text = stringResource(
                        R.string.fund_deposit_pay_before,
                        FundFormat.dueTime(deposit.expiresAt),
                        durationText(remaining),
                    ),
                    style = TxType.bodyM,
                    color = if (remaining < EXPIRY_WARNING_MS) {
                        colors.warning
                    } else {
                        colors.textSecondary
                    },
                )
            }

            // Payment instructions, shown only when not blank.
            val instructions = deposit.instructions?.takeIf { it.isNotBlank() }
            // Null and blank instructions both skip the whole card.
            if (instructions != null) {
                FundCard {
                    Text(
                        text = stringResource(R.string.fund_deposit_how_to_pay),
                        style = TxType.titleS,
                        color = colors.textPrimary,
                        modifier = Modifier.padding(bottom = TxSpace.s3),
                    )
                    // Selectable so users can copy parts of the instructions, such as bank
                    // details.
                    MarkdownText(markdown = instructions, selectable = true)
                }
            }

            // Where to send the money.
            deposit.payTo?.let { PayToCard(it, onCopied, qrImageUrl) }

            // Deposit-bonus outcome.
            deposit.bonus?.let { BonusLine(bonus = it, currency = deposit.currency) }
        }

        // Status tracker.
        FundCard {
            Text(
                text = stringResource(R.string.fund_status_title),
                style = TxType.titleS,
                color = colors.textPrimary,
                modifier = Modifier.padding(bottom = TxSpace.s4),
            )
            // Gets the screen's finished flag and the same now as the countdown.
            TrackerTimeline(
                steps = deposit.steps,
                slaDueAt = deposit.slaDueAt,
                finished = finished,
                now = now,
            )
            // Present only when the deposit carries a reject reason.
            deposit.rejectReason?.let {
                // The failure reason renders in red under the timeline.
                Text(
                    text = stringResource(R.string.fund_reason, it),
                    style = TxType.bodyM,
                    color = colors.danger,
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        // Read-only monetary summary.
        FundCard {
            // Amount and fee always show; credited amount and completion time only when the
            // deposit has them.
            SummaryRow(
                label = stringResource(R.string.fund_detail_amount),
                value = FundFormat.money(deposit.amount, deposit.currency),
            )
            SummaryRow(
                label = stringResource(R.string.fund_detail_fee),
                value = FundFormat.money(deposit.fee, deposit.currency),
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            // The credited amount is emphasized as the key figure once it is known.
            deposit.amountCredited?.let {
                SummaryRow(
                    label = stringResource(R.string.fund_deposit_credited),
                    value = FundFormat.money(it, deposit.currency),
                    emphasized = true,
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
            SummaryRow(
                label = stringResource(R.string.fund_detail_created),
                value = FundFormat.dateTime(deposit.createdAt),
                modifier = Modifier.padding(top = TxSpace.s3),
            )
            deposit.completedAt?.let {
                SummaryRow(
                    label = stringResource(R.string.fund_detail_completed),
                    value = FundFormat.dateTime(it),
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        // Status notes from the deposit timeline, after the summary.
        StatusNotes(deposit.timeline)
    }
}

/**
 * "Confirm you've paid" sheet: the crypto tx-hash (CRYPTO methods), plus an
 * optional file receipt and a note for any method. The receipt uses the
 * dynamic-form file widget of the shared [DynamicFieldInput].
 */
@Composable
private fun ConfirmPaidSheet(
    state: DepositDetailUiState,
    viewModel: DepositDetailViewModel,
) {
    // OpenDocument returns null when the user backs out of the picker, and that result is ignored;
    // a chosen document goes to attachProof.
    val proofPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
    ) { uri: Uri? -> if (uri != null) viewModel.attachProof(uri) }
    // Rebuilt on each recomposition. Marked optional, so the sheet never blocks on a missing
    // receipt.
    val proofField = FormFieldDto(
        key = PROOF_KEY,
        label = stringResource(R.string.fund_deposit_proof),
        type = FormFieldType.FILE,
        required = false,
    )
    // Only crypto methods ask for the transaction hash.
    val isCrypto =
        state.deposit?.method?.category == PaymentMethodCategory.CRYPTO
    // Sending is blocked while any request is in flight or the proof is uploading, and for crypto
    // methods until looksLikeTxHash accepts the hash. A card deposit with no hash, no proof and
    // nothing in flight is enabled at once.
    TxBottomSheet(
        onDismiss = viewModel::dismissConfirm,
        title = stringResource(R.string.fund_deposit_confirm_title),
        primaryLabel = stringResource(R.string.fund_deposit_send_for_review),
        onPrimary = viewModel::confirmPaid,
        primaryEnabled = state.acting == null &&
            !state.proof.uploading &&
            (!isCrypto || looksLikeTxHash(state.txHash)),
    ) {
        Text(
            text = stringResource(R.string.fund_deposit_confirm_message),
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(bottom = TxSpace.s5),
        )
        // The hash field is shown only for crypto methods, matching the check in confirmEnabled.
        if (isCrypto) {
            TxTextField(
                value = state.txHash,
                onValueChange = viewModel::setTxHash,
                label = stringResource(R.string.fund_deposit_txhash),
                helper = stringResource(R.string.fund_deposit_txhash_hint),
                modifier = Modifier.padding(bottom = TxSpace.s4),
            )
        }
        // The value is the uploaded file id, or empty when none is set. onValueChange is a no-op
        // because the value changes only through the picker and attachProof, while state.proof
        // drives the upload progress. The picker is limited to FileUpload.MIME_TYPES.
        DynamicFieldInput(
            field = proofField,
            value = state.proofFileId.orEmpty(),
            onValueChange = {},
            error = null,
            upload = state.proof,
            onPickFile = {
                proofPicker.launch(FileUpload.MIME_TYPES.toTypedArray())
            },
        )
        // A multi-line note with at least two visible lines, sent along with the confirmation.
        TxTextField(
            value = state.note,
            onValueChange = viewModel::setNote,
            label = stringResource(R.string.fund_deposit_note),
            modifier = Modifier.padding(top = TxSpace.s4),
            singleLine = false,
            minLines = 2,
        )
    }
}

/**
 * Where to send the money: the copyable receiving address and its QR on a
 * white tile, inside a highlighted box. A generated QR stands in when no
 * image is bound or the image fails to load.
 */
@Composable
private fun PayToCard(
    payTo: DepositPayToDto,
    onCopied: () -> Unit,
    qrImageUrl: (key: String) -> String,
) {
    val colors = TxTheme.colors
    // Keying remember on the file id resets imageFailed when the id changes, so a new uploaded
    // image gets a fresh attempt.
    val qrKey = payTo.qrFileId
    // Falls back to the generated QR when the uploaded image fails to load.
    var imageFailed by remember(qrKey) { mutableStateOf(false) }
    // Border and background use the same rounded shape, so the tint fills the outlined box
    // exactly.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, colors.primary, RoundedCornerShape(TxRadius.l))
            .background(colors.primaryContainer.copy(alpha = 0.25f), RoundedCornerShape(TxRadius.l))
            .padding(TxSpace.gutter),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shares the screen's copy callback, so copying the address shows the same snackbar as the
        // reference.
        ReferenceRow(
            label = stringResource(R.string.fund_deposit_pay_to),
            reference = payTo.address,
            onCopied = onCopied,
        )
        val qrDescription = stringResource(R.string.fund_deposit_pay_to_qr)
        val qrFile = payTo.qrFileId
        // White regardless of theme so the QR stays scannable.
        Box(
            modifier = Modifier
                .padding(top = TxSpace.s4)
                .background(Color.White, RoundedCornerShape(TxRadius.m))
                .padding(TxSpace.s2),
            contentAlignment = Alignment.TopStart,
        ) {
            // The uploaded image is used only when an id exists and has not failed. onError flips
            // imageFailed, and the recomposition swaps in a QR generated from the address at the
            // same 180 dp size.
            if (qrFile != null && !imageFailed) {
                AsyncImage(
                    model = qrImageUrl(qrFile),
                    contentDescription = qrDescription,
                    modifier = Modifier.size(180.dp),
                    onError = { imageFailed = true },
                )
            } else {
                QrCodeImage(
                    text = payTo.address,
                    contentDescription = qrDescription,
                    size = 180.dp,
                )
            }
        }
    }
}

/**
 * Turns the bonus status string into one line in a card: GRANTED and ENDED show amount and
 * account, PENDING shows only the account, and any other status, unknown ones included, shows the
 * skipped text with bonus.reason, or an empty reason when it is null.
 */
@Composable
private fun BonusLine(
    bonus: DepositBonusDto,
    currency: String,
) {
    // "-" stands in when the bonus has no account number yet.
    val accountNumber = bonus.accountNumber?.toString() ?: "-"
    val text = when (bonus.status) {
        "GRANTED" -> stringResource(
            R.string.fund_bonus_granted,
            FundFormat.money(bonus.amount, currency),
            accountNumber,
        )
        "ENDED" -> stringResource(
            R.string.fund_bonus_ended,
            FundFormat.money(bonus.amount, currency),
            accountNumber,
        )
        "PENDING" -> stringResource(R.string.fund_bonus_pending, accountNumber)
        else -> stringResource(R.string.fund_bonus_skipped, bonus.reason ?: "")
    }
    FundCard {
        Text(
            text = text,
            style = TxType.bodyM,
            color = TxTheme.colors.textPrimary,
        )
    }
}
