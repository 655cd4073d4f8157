/*
 * Draws a password input on top of the shared text-field look: the text is masked until the
 * trailing eye button reveals it, the keyboard is a password keyboard, and autofill is told
 * whether this is an existing or a new password. The reveal flag survives recreation; the value
 * itself stays with the caller.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

import com.brinolix.client.core.designsystem.R
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Masked password input with a show/hide toggle.
 *
 * @param error non-null shows the error state and message instead of [helper].
 * @param isNewPassword true hints autofill to offer a new (generated) password rather than a saved
 *   one.
 * @param imeAction the keyboard's action key; [onDone] runs when it is pressed, and without
 *   [onDone] the key keeps its default behaviour (for example Next moves focus).
 */
@Composable
fun TxPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    error: String? = null,
    helper: String? = null,
    enabled: Boolean = true,
    isNewPassword: Boolean = false,
    imeAction: ImeAction = ImeAction.Done,
    onDone: (() -> Unit)? = null,
) {
    // Saveable, so a rotation keeps the password revealed or hidden as the user left it.
    var visible by rememberSaveable { mutableStateOf(false) }
    val hint = if (isNewPassword) ContentType.NewPassword else ContentType.Password
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .semantics { contentType = hint },
        enabled = enabled,
        textStyle = TxType.bodyL,
        label = { Text(label) },
        trailingIcon = {
            IconButton(onClick = { visible = !visible }, enabled = enabled) {
                Icon(
                    imageVector = if (visible) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
                    contentDescription = stringResource(if (visible) R.string.tx_hide_password else R.string.tx_show_password),
                    tint = TxTheme.colors.textSecondary,
                )
            }
        },
        supportingText = supportingLine(error ?: helper, null),
        isError = error != null,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Password,
            imeAction = imeAction,
        ),
        // Any action key runs onDone when given; otherwise the key does what it does by default.
        keyboardActions = KeyboardActions(onAny = { onDone?.invoke() ?: defaultKeyboardAction(imeAction) }),
        singleLine = true,
        shape = RoundedCornerShape(TxRadius.s),
        colors = txTextFieldColors(),
    )
}
