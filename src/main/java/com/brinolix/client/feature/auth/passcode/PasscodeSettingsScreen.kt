/*
 * Renders the passcode settings screen in Jetpack Compose. A stateful entry point reads UI state
 * and biometric prompt requests from a Hilt view model, then passes plain values and callbacks to
 * a stateless content composable. State flows one way, from the view model's uiState into
 * PasscodeSettingsContent. User actions flow back through the view model's setBiometric,
 * onBiometricSuccess and onBiometricError, or through the caller's navigation lambdas. The content
 * shows a change-passcode row, then either a biometric toggle or a not-set-up notice depending on
 * availability, then an optional message and a footer line.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.lock.PasscodeRules
import com.brinolix.client.feature.auth.ui.asString

private const val MS_PER_MINUTE = 60_000L

/**
 * The passcode settings screen: turns the biometric unlock on/off and starts changing the
 * passcode. Biometric prompts requested by the view model are shown via [BiometricPromptEffect].
 */
@Composable
fun PasscodeSettingsScreen(
    onBack: () -> Unit,
    onChangePasscode: () -> Unit,
    viewModel: PasscodeSettingsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // screen only follows state updates while it is visible, and each new emission triggers a
    // recomposition through the delegate.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The prompt subtitle is resolved here because stringResource needs a composable context.
    // Success and error results go straight to the view model, so the content never handles prompt
    // outcomes, only the state they produce.
    BiometricPromptEffect(
        requests = viewModel.biometricRequests,
        subtitle = stringResource(R.string.auth_biometric_enroll_subtitle),
        onSuccess = viewModel::onBiometricSuccess,
        onError = viewModel::onBiometricError,
    )
    // Method references are passed, so the content sees only callbacks; toggling the biometric row
    // calls setBiometric with the requested new value.
    PasscodeSettingsContent(
        state = state,
        onBack = onBack,
        onChangePasscode = onChangePasscode,
        onBiometricChange = viewModel::setBiometric,
    )
}

/**
 * Stateless layout of the settings list, driven entirely by its parameters, with no state of its
 * own beyond scroll position. The biometric row appears only when state.biometricAvailable is
 * true; otherwise a notice replaces it. While state.busy is true, both the row and the switch are
 * disabled, so no new toggle can be sent until the state clears busy.
 */
@Composable
fun PasscodeSettingsContent(
    state: PasscodeSettingsUiState,
    onBack: () -> Unit,
    onChangePasscode: () -> Unit,
    onBiometricChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = TxTheme.colors
    // verticalScroll keeps the footer reachable when the content is taller than the screen, for
    // example with large font scaling, since the column fills the whole size.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TxTopBar(stringResource(R.string.auth_passcode_settings_title), onBack = onBack)

        // clickable comes before padding so the ripple and touch target cover the padded area, and
        // heightIn keeps the row at least the list-row height.
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.listRow)
                .clickable(role = Role.Button, onClick = onChangePasscode)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title the remaining width and pushes the arrow to the row's
            // end.
            Text(
                stringResource(R.string.auth_passcode_change_title),
                color = c.textPrimary,
                style = TxType.bodyL,
                modifier = Modifier.weight(1f),
            )
            // The arrow has no content description because the row's Button role and title text
            // already describe the action.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = null,
                tint = c.textTertiary,
            )
        }

        // Start padding indents the divider to line up with the row text.
        HorizontalDivider(
            color = c.stroke1,
            modifier = Modifier.padding(start = TxSpace.gutter),
        )

        if (state.biometricAvailable) {
            // toggleable makes the whole row the touch target and passes the negation of
            // biometricEnabled to onBiometricChange. For example, it passes false while enabled is
            // true, and the shown value changes only once new state arrives.
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = TxSize.listRow)
                    .toggleable(
                        value = state.biometricEnabled,
                        enabled = !state.busy,
                        role = Role.Switch,
                        onValueChange = onBiometricChange,
                    )
                    .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.auth_biometric_setting),
                        color = c.textPrimary,
                        style = TxType.bodyL,
                    )
                    Text(
                        stringResource(R.string.auth_biometric_setting_hint),
                        color = c.textTertiary,
                        style = TxType.bodyS,
                    )
                }
                // enabled mirrors the row's !state.busy, so the switch looks disabled exactly when
                // the row ignores taps.
                Switch(
                    checked = state.biometricEnabled,
                    onCheckedChange = null, // the row's toggleable drives it
                    enabled = !state.busy,
                    colors = SwitchDefaults.colors(checkedTrackColor = c.primary),
                )
            }
        } else {
            // Shown in place of the toggle when biometrics are unavailable, so no control on this
            // screen can call setBiometric.
            Text(
                stringResource(R.string.auth_biometric_not_set_up),
                color = c.textTertiary,
                style = TxType.bodyM,
                modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
            )
        }

        // Rendered only when a message is set; asString turns it into display text during
        // composition.
        state.message?.let {
            Text(
                it.asString(),
                color = c.textSecondary,
                style = TxType.bodyM,
                modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            )
        }

        // Two plural strings joined by one space. Each pluralStringResource call uses the same
        // count both to choose the plural form and as its format argument, and that count is fixed
        // here rather than read from state.
        Text(
            "${pluralStringResource(
                R.plurals.auth_passcode_settings_lock_after,
                5,
                5,
            )} ${pluralStringResource(
                R.plurals.auth_passcode_settings_attempts,
                PasscodeRules.MAX_ATTEMPTS,
                PasscodeRules.MAX_ATTEMPTS,
            )}",
            color = c.textTertiary,
            style = TxType.bodyS,
            modifier = Modifier.padding(
                horizontal = TxSpace.gutter,
                vertical = TxSpace.s5,
            ),
        )
    }
}
