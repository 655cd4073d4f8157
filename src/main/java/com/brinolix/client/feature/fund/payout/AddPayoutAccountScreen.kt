/*
 * Renders the "add payout account" form from AddPayoutAccountViewModel state and sends every user
 * edit straight back to the view model, so the screen keeps no form state of its own. The view
 * model's state flow decides what is shown: a loading pane, a retryable error, a "no methods"
 * message, or the form built from the fields of the selected method. Closing the screen happens in
 * two ways: through the shared back path, which asks before discarding edits, and through the
 * saved flow, which pops the screen once a save succeeds.
 */
package com.brinolix.client.feature.fund.payout

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.designsystem.component.rememberDiscardChangesBack
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.secure.SecureScreen
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.ui.DynamicFieldInput
import com.brinolix.client.feature.fund.ui.ErrorPane
import com.brinolix.client.feature.fund.ui.FundPage
import com.brinolix.client.feature.fund.ui.LoadingPane
import com.brinolix.client.feature.fund.ui.fieldProblemText
import com.brinolix.client.feature.fund.ui.fundsErrorText

/** "Add payout account": pick a method, fill the fields the chosen method declares,
 *  optional label + default. Pops back on success. */
@Composable
fun AddPayoutAccountScreen(
    onBack: () -> Unit,
    viewModel: AddPayoutAccountViewModel = hiltViewModel(),
) {
    SecureScreen()
    // Collection follows the lifecycle, so state updates are only gathered while the screen is at
    // least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on the view model, so the collector starts once per view model instance and survives
    // recomposition. Every emission on saved calls onBack, so a successful save closes the screen.
    LaunchedEffect(viewModel) { viewModel.saved.collect { onBack() } }

    // Back asks before discarding once the label or any field has been filled in.
    val dirty =
        !state.saving &&
            (state.label.isNotBlank() || state.values.values.any { it.isNotBlank() })
    // While a save is running, dirty is forced to false. For example, label "Main" with saving
    // false gives dirty true, but the same label with saving true gives dirty false. The same back
    // callback is passed to both the toolbar and the system back handler.
    val back = rememberDiscardChangesBack(dirty, onBack)
    // System back is intercepted only when dirty; otherwise it falls through to the default
    // handling with no prompt.
    BackHandler(enabled = dirty, onBack = back)

    FundPage(
        title = stringResource(R.string.fund_payout_add),
        onBack = back,
        bottomBar =
            if (state.method != null) {
                {
                    // The save button is offered only once a method is selected, and it shows its
                    // loading state for the whole save.
                    TxButton(
                        text = stringResource(R.string.fund_payout_save),
                        onClick = viewModel::save,
                        loading = state.saving,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            } else {
                // A null slot leaves the page without an action area when there is no method to
                // save against.
                null
            },
    ) {
        // Copied into a local value so the else branch can treat it as non-null without reading
        // state again.
        val method = state.method
        // Branch order sets the priority: loading wins over a load error, and a load error wins
        // over the empty-methods message.
        when {
            state.loading -> LoadingPane()
            state.loadError != null ->
                state.loadError?.let { ErrorPane(it, viewModel::load) }
            method == null ->
                // no payout method available.
                Text(
                    text = stringResource(R.string.fund_payout_no_methods),
                    style = TxType.bodyM,
                    color = TxTheme.colors.textSecondary,
                    modifier = Modifier.padding(TxSpace.gutter),
                )
            else ->
                Column(
                    modifier =
                        Modifier.fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(TxSpace.gutter),
                    verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
                ) {
                    Text(
                        stringResource(R.string.fund_payout_kind),
                        style = TxType.titleS,
                        color = TxTheme.colors.textPrimary,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
                    ) {
                        // Each chip is marked selected by matching ids, and tapping a chip hands
                        // its id to selectMethod.
                        state.methods.forEach { m ->
                            TxFilterChip(
                                label = m.name,
                                selected = m.id == method.id,
                                onClick = { viewModel.selectMethod(m.id) },
                            )
                        }
                    }

                    TxTextField(
                        value = state.label,
                        onValueChange = viewModel::setLabel,
                        label = stringResource(R.string.fund_payout_label),
                        helper = stringResource(R.string.fund_payout_label_hint),
                        error =
                            if (state.showErrors && state.labelMissing) {
                                // The local "required" message takes priority, but only after
                                // showErrors has been set, so untouched forms stay quiet.
                                stringResource(R.string.fund_payout_label_required)
                            } else {
                                // otherwise shows the server's rejection of the label, if any.
                                state.labelServerError
                            },
                    )

                    // Inputs are driven by the selected method's field list, and values are keyed
                    // by field.key. A key with no stored value shows an empty string.
                    method.fields.forEach { field ->
                        val problem = state.fieldProblems[field.key]
                        DynamicFieldInput(
                            field = field,
                            value = state.values[field.key].orEmpty(),
                            onValueChange = { viewModel.setField(field.key, it) },
                            error =
                                state.serverFieldErrors[field.key]
                                    ?: if (state.showErrors && problem != null) {
                                        fieldProblemText(field.label, problem)
                                    } else {
                                        null
                                    },
                        )
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            stringResource(R.string.fund_payout_make_default),
                            style = TxType.bodyL,
                            color = TxTheme.colors.textPrimary,
                            modifier = Modifier.weight(1f),
                        )
                        // The toggle writes straight to setDefault, and its checked state always
                        // mirrors isDefault from the view model.
                        Switch(
                            checked = state.isDefault,
                            onCheckedChange = viewModel::setDefault,
                            colors =
                                SwitchDefaults.colors(
                                    checkedTrackColor = TxTheme.colors.primary,
                                ),
                        )
                    }

                    Text(
                        stringResource(R.string.fund_payout_verification_note),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )

                    // A form-wide error, when present, is turned into text by fundsErrorText and
                    // rendered at the end of the form.
                    state.generalError?.let {
                        Text(
                            fundsErrorText(it),
                            style = TxType.bodyM,
                            color = TxTheme.colors.danger,
                        )
                    }
                }
        }
    }
}
