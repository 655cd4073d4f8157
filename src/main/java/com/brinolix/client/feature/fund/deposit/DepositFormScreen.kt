/*
 * Shows the deposit form for one payment method and drives it entirely from the view model's state
 * flow. User edits go to view model setters, and a one-shot Created event reports a finished
 * submission. The screen picks a loading pane, an error pane with retry, a verification gate or
 * the form. The form stacks the amount field, the method's dynamic fields, the quote, the bonus
 * card, a note on where money lands and any errors. File picks go through the system document
 * picker, and the target field key is held in saveable state between launch and result.
 */
package com.brinolix.client.feature.fund.deposit

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.rememberDiscardChangesBack
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.FileUpload
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.BonusRules
import com.brinolix.client.feature.fund.ui.AmountField
import com.brinolix.client.feature.fund.ui.DynamicFieldInput
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundCard
import com.brinolix.client.feature.fund.ui.FundFormat
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.QuoteSummary
import com.brinolix.client.feature.fund.ui.VerificationGate
import com.brinolix.client.feature.fund.ui.amountErrorText
import com.brinolix.client.feature.fund.ui.fieldProblemText
import com.brinolix.client.feature.fund.ui.fundsErrorText
import com.brinolix.client.feature.fund.ui.methodCategoryLabel

/**
 * Key under which the server reports a rejection of the chosen bonus account; that error is shown
 * under the destination note rather than beside any field.
 */
private const val BONUS_FIELD = "bonusAccountId"

/**
 * The deposit form for a chosen method: the amount, the method's dynamic
 * fields, a live quote and the optional first-deposit bonus. A gated method
 * shows its verification steps instead of the form.
 */
@Composable
fun DepositFormScreen(
    onBack: () -> Unit,
    onCreated: (String) -> Unit,
    onOpenNextStep: (NextStep) -> Unit,
    viewModel: DepositFormViewModel = hiltViewModel(),
) {
    // Collection pauses while the screen is below STARTED, so state updates are not consumed in
    // the background.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // The field a picked file belongs to, kept across process death.
    var pendingFileKey by rememberSaveable { mutableStateOf<String?>(null) }
    // OpenDocument yields a null Uri when the user cancels; the file is attached only when both a
    // key and a Uri exist, and the key is cleared either way so a later result cannot land on a
    // stale field.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        pendingFileKey?.let { key -> if (uri != null) viewModel.attach(key, uri) }
        pendingFileKey = null
    }

    // Notify the view model every time the screen starts, including on return
    // to the foreground.
    LifecycleStartEffect(Unit) {
        // Keyed on Unit, so this runs on every ON_START for the screen's lifetime, not just on
        // first composition.
        viewModel.onStart()
        // Nothing needs undoing on stop, but the effect must still return an onStopOrDispose
        // result.
        onStopOrDispose { }
    }
    // Keyed on the view model instance, so the collector restarts only if a different instance is
    // supplied.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is DepositFormEvent.Created -> onCreated(event.depositId)
            }
        }
    }

    // Ask before discarding typed input while the form is shown and not submitting.
    val showForm = !state.loading && state.loadError == null && state.method != null && !state.gated
    // Only typed text counts as unsaved input; attached uploads and bonus choices alone do not,
    // and nothing is treated as dirty while a submit is in flight.
    val dirty = showForm && !state.submitting &&
        (state.amount.isNotBlank() || state.values.values.any { it.isNotBlank() })
    // The top-bar back and the system back share this one lambda, so both ask before discarding.
    val back = rememberDiscardChangesBack(dirty, onBack)
    // Enabled only while dirty; otherwise system back falls through to the default handling.
    BackHandler(dirty, back)

    FundPage(
        title = stringResource(R.string.fund_deposit_title),
        onBack = back,
        bottomBar = if (showForm) {
            {
                TxButton(
                    text = stringResource(R.string.fund_deposit_continue),
                    onClick = viewModel::submit,
                    loading = state.submitting,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            null
        },
    ) {
        val method = state.method
        // Loading is checked first, so the loading pane wins even if a previous load error is
        // still set; a null method with no error also falls to the error pane.
        when {
            state.loading -> LoadingPane()
            state.loadError != null || method == null -> ErrorPane(
                message = stringResource(R.string.fund_deposit_method_unavailable),
                onRetry = viewModel::load,
            )
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(TxSpace.gutter),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
            ) {
                // The method header is shown above both the gate and the form.
                MethodHeader(method)
                if (state.gated) {
                    VerificationGate(
                        title = stringResource(R.string.fund_gate_deposit_title),
                        message = stringResource(R.string.fund_gate_deposit_message),
                        steps = state.gateSteps,
                        onOpenStep = onOpenNextStep,
                    )
                } else {
                    // The dynamic fields come from the method, but their values, uploads and
                    // problems come from the state, keyed by each field's key.
                    DepositForm(
                        state = state,
                        method = method,
                        onAmount = viewModel::setAmount,
                        onField = viewModel::setField,
                        onPickFile = { key ->
                            pendingFileKey = key
                            picker.launch(FileUpload.MIME_TYPES.toTypedArray())
                        },
                        onClaimBonus = viewModel::setClaimBonus,
                        onBonusAccount = viewModel::setBonusAccount,
                    )
                }
            }
        }
    }
}

/**
 * Header row for the method: its logo, sized as the standard icon plus s5 spacing, beside its name
 * and a label for its category.
 */
@Composable
private fun MethodHeader(method: PaymentMethodDto) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        InstrumentLogo(
            symbol = method.name,
            logoUrl = method.logoUrl,
            size = TxSize.icon + TxSpace.s5,
        )
        Column(modifier = Modifier.padding(start = TxSpace.s4)) {
            Text(
                text = method.name,
                style = TxType.titleM,
                color = TxTheme.colors.textPrimary,
            )
            Text(
                text = methodCategoryLabel(method.category),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
            )
        }
    }
}

/**
 * Body of the form, drawn inside the screen's scrolling Column; every input is disabled while
 * submitting, and every error prefers a server field error over a locally computed one.
 */
@Composable
private fun DepositForm(
    state: DepositFormUiState,
    method: PaymentMethodDto,
    onAmount: (String) -> Unit,
    onField: (String, String) -> Unit,
    onPickFile: (String) -> Unit,
    onClaimBonus: (Boolean) -> Unit,
    onBonusAccount: (String) -> Unit,
) {
    val colors = TxTheme.colors
    val terms = state.terms

    // Instructions appear only when present and non-blank, and are selectable so the user can copy
    // details from them.
    method.instructions?.takeIf { it.isNotBlank() }?.let { instructions ->
        FundCard {
            MarkdownText(markdown = instructions, selectable = true)
        }
    }

    // A missing amount is only flagged once errors are shown; other amount
    // errors show as soon as something is typed.
    val amountError = state.amountError
    // For example, an empty amount with Required stays quiet until showErrors is set, while typing
    // an amount that fails any other check shows its error at once.
    val showAmountError = amountError != null &&
        (state.showErrors || (state.amount.isNotEmpty() && amountError != AmountError.Required))
    // The min and max helper appears only when terms are known.
    AmountField(
        value = state.amount,
        onValueChange = onAmount,
        currency = state.currency,
        label = stringResource(R.string.fund_amount_label),
        error = state.serverFieldErrors["amount"]
            ?: if (showAmountError) amountErrorText(amountError, state.currency) else null,
        helper = terms?.let {
            stringResource(R.string.fund_amount_limits, FundFormat.limit(it.min), FundFormat.limit(it.max), state.currency)
        },
        enabled = !state.submitting,
    )

    // Unlike the amount, a local field problem waits for showErrors even after the user types; a
    // field with no stored value renders as empty.
    method.fields.forEach { field ->
        val problem = state.fieldProblems[field.key]
        DynamicFieldInput(
            field = field,
            value = state.values[field.key].orEmpty(),
            onValueChange = { value -> onField(field.key, value) },
            error = state.serverFieldErrors[field.key]
                ?: if (state.showErrors && problem != null) fieldProblemText(field.label, problem) else null,
            upload = state.uploads[field.key],
            onPickFile = { onPickFile(field.key) },
            enabled = !state.submitting,
        )
    }

    // The quote is labelled as the amount that will be credited.
    QuoteSummary(
        quote = state.quote,
        currency = state.currency,
        receiveLabel = stringResource(R.string.fund_deposit_credited),
    )

    // Draws nothing unless a bonus is available.
    BonusClaimCard(
        state = state,
        onClaim = onClaimBonus,
        onAccount = onBonusAccount,
    )

    // The processing time is the method's own text, placed into the string resource as given.
    Text(
        text = stringResource(R.string.fund_processing_time, method.processingTime),
        style = TxType.bodyM,
        color = colors.textSecondary,
    )

    // Where the deposit will be credited.
    Row(verticalAlignment = Alignment.Top) {
        Icon(
            imageVector = Icons.Rounded.Info,
            contentDescription = null,
            modifier = Modifier.padding(end = TxSpace.s3),
            tint = colors.info,
        )
        // The bonus account number is named only when both bonusClaimed is true and an account is
        // chosen; otherwise the note says the deposit goes to the user's own account.
        Text(
            text = state.bonusAccount
                ?.takeIf { state.bonusClaimed }
                ?.let { stringResource(R.string.fund_bonus_money_goes, it.number.toString()) }
                ?: stringResource(R.string.fund_deposit_own_account),
            style = TxType.bodyS,
            color = colors.textSecondary,
        )
    }

    // A server-side error on the chosen bonus account.
    state.serverFieldErrors[BONUS_FIELD]?.let { rejection ->
        Text(text = rejection, style = TxType.bodyM, color = colors.danger)
    }

    // A general error code is mapped to text and shown last, after all field-level errors.
    state.generalError?.let { code ->
        Text(text = fundsErrorText(code), style = TxType.bodyM, color = colors.danger)
    }
}

/**
 * The first-deposit bonus claim: a checkbox, and, once it is ticked, a radio
 * list of the accounts that can receive the bonus. Without such accounts the
 * claim is disabled and a note says so.
 */
@Composable
private fun BonusClaimCard(
    state: DepositFormUiState,
    onClaim: (Boolean) -> Unit,
    onAccount: (String) -> Unit,
) {
    // Returns before drawing anything when there is no offer or the offer is not available.
    val offer = state.bonusOffer?.takeIf { it.available } ?: return
    val colors = TxTheme.colors
    // Whether the terms are expanded is kept here, not in the view model, and survives
    // configuration changes.
    var showTerms by rememberSaveable { mutableStateOf(false) }
    // Claiming needs at least one eligible account and no submit in flight; the same flag disables
    // both the row and the checkbox.
    val canClaim = state.bonusAccounts.isNotEmpty() && !state.submitting

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, colors.primary, RoundedCornerShape(TxRadius.l))
            .background(colors.primaryContainer.copy(alpha = 0.25f), RoundedCornerShape(TxRadius.l))
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // The whole row toggles the claim, not just the checkbox.
        Row(
            modifier = Modifier.fillMaxWidth().toggleable(
                value = state.claimBonus,
                enabled = canClaim,
                role = Role.Checkbox,
                onValueChange = onClaim,
            ),
            verticalAlignment = Alignment.Top,
        ) {
            // With onCheckedChange null the checkbox is not a separate click target, so a tap
            // toggles only once, through the row, and accessibility sees a single checkbox.
            Checkbox(
                checked = state.claimBonus,
                onCheckedChange = null,
                enabled = canClaim,
            )
            Column(modifier = Modifier.padding(start = TxSpace.s3)) {
                Text(
                    text = stringResource(R.string.fund_bonus_title, BonusRules.percentText(offer.percent)),
                    style = TxType.titleS,
                    color = colors.textPrimary,
                )
                // Both amounts in the body are formatted in USD: the remaining bonus and the
                // minimum deposit that qualifies.
                Text(
                    text = stringResource(
                        R.string.fund_bonus_body,
                        FundFormat.money(offer.remainingUsd, "USD"),
                        FundFormat.money(offer.minDepositUsd, "USD"),
                    ),
                    style = TxType.bodyS,
                    color = colors.textSecondary,
                )
            }
        }

        // The note names the deposit currency, for which no account can receive the bonus.
        if (state.bonusAccounts.isEmpty()) {
            Text(
                text = stringResource(R.string.fund_bonus_no_account, state.currency),
                style = TxType.bodyS,
                color = colors.textSecondary,
            )
        }

        // The account list, estimate and terms appear only while the claim is ticked and accounts
        // exist, so unticking hides the terms too, though showTerms keeps its value.
        if (state.claimBonus && state.bonusAccounts.isNotEmpty()) {
            Text(
                text = stringResource(R.string.fund_bonus_account_label),
                style = TxType.labelM,
                color = colors.textSecondary,
            )
            state.bonusAccounts.forEach { account ->
                val selected = account.id == state.bonusAccount?.id
                Row(
                    modifier = Modifier.fillMaxWidth().selectable(
                        selected = selected,
                        enabled = !state.submitting,
                        role = Role.RadioButton,
                        onClick = { onAccount(account.id) },
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // As with the checkbox, the row's selectable handles the click so the radio
                    // button does not.
                    RadioButton(selected = selected, onClick = null)
                    Text(
                        text = stringResource(R.string.fund_bonus_account_option, account.number.toString(), account.currency),
                        style = TxType.bodyM,
                        color = colors.textPrimary,
                        modifier = Modifier.padding(start = TxSpace.s3),
                    )
                }
            }

            // The estimated bonus, in USD.
            state.bonusEstimate?.let { usd ->
                Text(
                    text = stringResource(R.string.fund_bonus_estimate, FundFormat.money(usd, "USD")),
                    style = TxType.bodyM,
                    color = colors.textPrimary,
                )
            }

            // Toggling flips only the local showTerms flag; the offer's terms text is shown as
            // plain text below.
            TextButton(onClick = { showTerms = !showTerms }) {
                BonusTermsToggleLabel()
            }
            if (showTerms) {
                Text(text = offer.terms, style = TxType.bodyS, color = colors.textSecondary)
            }
        }
    }
}

/** Label of the button that shows or hides the bonus terms. */
@Composable
private fun BonusTermsToggleLabel() {
    Text(
        text = stringResource(R.string.fund_bonus_terms),
        style = TxType.labelM,
        color = TxTheme.colors.primaryText,
    )
}
