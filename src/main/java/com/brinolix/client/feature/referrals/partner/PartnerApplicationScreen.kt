/*
 * Renders the partner-programme application form as a scrollable column of five text fields, a
 * general error line and a submit button. The screen keeps no state of its own. Every field value,
 * error and the button's loading flag come from the view model's collected ui state, and each edit
 * goes back through a view model callback. When the state reports submitted, the onSubmitted
 * callback runs. fieldError turns each field's error into display text and lets server messages
 * override local validation codes.
 */
package com.brinolix.client.feature.referrals.partner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.referrals.R
import com.brinolix.client.feature.referrals.ui.asString

/** Sub-screen: apply for the partner programme. */
@Composable
fun PartnerApplicationScreen(
    onBack: () -> Unit,
    onSubmitted: () -> Unit,
    viewModel: PartnerApplicationViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on state.submitted, the effect restarts only when that flag changes, so onSubmitted
    // runs once as it turns true, not on every recomposition; a change back to false restarts the
    // effect but does nothing.
    LaunchedEffect(state.submitted) { if (state.submitted) onSubmitted() }
    val colors = TxTheme.colors

    // imePadding shrinks this column while the soft keyboard is open, so the scrolling inner
    // column can still bring lower fields and the submit button above the keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        TxTopBar(title = stringResource(R.string.partner_title), onBack = onBack)
        // The top bar stays outside this scrolling column, so it remains fixed while the form
        // scrolls beneath it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = TxSpace.gutter),
        ) {
            Text(stringResource(R.string.partner_intro), style = TxType.bodyM, color = colors.textSecondary)
            TxTextField(
                value = state.input.experience,
                onValueChange = viewModel::onExperienceChange,
                modifier = Modifier.padding(top = TxSpace.s5),
                label = stringResource(R.string.partner_experience),
                placeholder = stringResource(R.string.partner_experience_hint),
                singleLine = false,
                minLines = 3,
                error = fieldError(state, PartnerField.EXPERIENCE),
            )
            TxTextField(
                value = state.input.audience,
                onValueChange = viewModel::onAudienceChange,
                modifier = Modifier.padding(top = TxSpace.s4),
                label = stringResource(R.string.partner_audience),
                placeholder = stringResource(R.string.partner_audience_hint),
                singleLine = false,
                minLines = 3,
                error = fieldError(state, PartnerField.AUDIENCE),
            )
            // The Uri keyboard type only changes the soft keyboard layout; the text is still free
            // multi-line input, and its errors arrive as LINK_INVALID or TOO_MANY_LINKS.
            TxTextField(
                value = state.input.links,
                onValueChange = viewModel::onLinksChange,
                modifier = Modifier.padding(top = TxSpace.s4),
                label = stringResource(R.string.partner_links),
                placeholder = stringResource(R.string.partner_links_hint),
                singleLine = false,
                minLines = 2,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                error = fieldError(state, PartnerField.LINKS),
            )
            // This is the only single-line field, with a number keyboard; its value remains a
            // string in state, and an out-of-range value is reported as NUMBER_OUT_OF_RANGE.
            TxTextField(
                value = state.input.expectedClients,
                onValueChange = viewModel::onExpectedClientsChange,
                modifier = Modifier.padding(top = TxSpace.s4),
                label = stringResource(R.string.partner_expected_clients),
                placeholder = stringResource(R.string.partner_expected_clients_hint),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                error = fieldError(state, PartnerField.EXPECTED_CLIENTS),
            )
            TxTextField(
                value = state.input.message,
                onValueChange = viewModel::onMessageChange,
                modifier = Modifier.padding(top = TxSpace.s4),
                label = stringResource(R.string.partner_message),
                singleLine = false,
                minLines = 2,
                error = fieldError(state, PartnerField.MESSAGE),
            )
            // A form-wide error is drawn below the fields and above the button, and only while
            // state.error is non-null.
            state.error?.let {
                Text(it.asString(), style = TxType.bodyM, color = colors.danger, modifier = Modifier.padding(top = TxSpace.s4))
            }
            // onClick always calls submit; state.submitting only controls the loading display.
            TxButton(
                text = stringResource(R.string.partner_submit),
                onClick = viewModel::submit,
                modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s6, bottom = TxSpace.s8),
                loading = state.submitting,
            )
        }
    }
}

/**
 * This is composable because stringResource needs a composition to resolve resources.
 */
@Composable
private fun fieldError(state: PartnerApplicationUiState, field: PartnerField): String? {
    // Server text wins. If serverErrors holds a LINKS message while fieldErrors holds
    // LINK_INVALID, the server message is shown as given and the local code is ignored.
    state.serverErrors[field]?.let { return it }
    // A null lookup means the field has no local error, so the field shows no error text.
    return when (state.fieldErrors[field]) {
        null -> null
        // The limits are PartnerForm's constants, passed as format arguments. TOO_SHORT always
        // displays TEXT_MIN, whatever threshold produced the code.
        PartnerFieldError.TOO_SHORT -> stringResource(R.string.partner_error_too_short, PartnerForm.TEXT_MIN)
        PartnerFieldError.TOO_LONG -> stringResource(R.string.partner_error_too_long, PartnerForm.TEXT_MAX)
        PartnerFieldError.LINK_INVALID -> stringResource(R.string.partner_error_link_invalid)
        PartnerFieldError.TOO_MANY_LINKS -> stringResource(R.string.partner_error_too_many_links, PartnerForm.LINKS_MAX)
        // Both bounds go in as separate format arguments, so the message reads the range 1 to
        // 100000.
        PartnerFieldError.NUMBER_OUT_OF_RANGE -> stringResource(
            R.string.partner_error_clients_range,
            PartnerForm.CLIENTS_MIN,
            PartnerForm.CLIENTS_MAX,
        )
    }
}
