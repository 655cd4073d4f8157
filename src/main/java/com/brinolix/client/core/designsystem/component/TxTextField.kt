/*
 * Draws the app's text input: a Material 3 outlined field skinned with the theme's colours and
 * radius, with an optional label, placeholder and leading or trailing icon, and one line of
 * supporting text underneath. The supporting line shows the error when there is one, else the
 * helper text, with an optional counter at its end. The caller owns the value; every edit goes out
 * through onValueChange, and the field keeps no text state of its own.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Themed text input — the design-system `TxTextField`.
 *
 * Stateless: the caller owns [value]. A non-null [error] turns the border and the supporting line
 * to the danger colour and replaces [helper]; [counter] (for example "12 / 200") sits at the end of
 * the supporting line. [contentType] is passed to autofill through semantics.
 *
 * @param singleLine true keeps the text on one line; false lets it grow from [minLines] up to
 *   [maxLines].
 */
@Composable
fun TxTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    helper: String? = null,
    error: String? = null,
    counter: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    contentType: ContentType? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        // The autofill hint is added only when one is given, so plain fields carry no content type.
        modifier = modifier
            .fillMaxWidth()
            .then(if (contentType != null) Modifier.semantics { this.contentType = contentType } else Modifier),
        enabled = enabled,
        readOnly = readOnly,
        textStyle = TxType.bodyL,
        label = label?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it, color = TxTheme.colors.textTertiary) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingLine(error ?: helper, counter),
        isError = error != null,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else maxLines,
        minLines = minLines,
        shape = RoundedCornerShape(TxRadius.s),
        colors = txTextFieldColors(),
    )
}

/**
 * The supporting slot for a field: [message] at the start and [counter] at the end, or null when
 * both are null so the field reserves no space below itself.
 */
internal fun supportingLine(message: String?, counter: String?): (@Composable () -> Unit)? =
    if (message == null && counter == null) {
        null
    } else {
        {
            Row {
                Text(
                    text = message.orEmpty(),
                    style = TxType.bodyS,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                if (counter != null) {
                    Text(
                        text = counter,
                        style = TxType.bodyS,
                        textAlign = TextAlign.End,
                        modifier = Modifier.padding(start = TxSpace.s3),
                    )
                }
            }
        }
    }

/** Outlined-field colours from the active palette, shared by [TxTextField] and [TxPasswordField]. */
@Composable
internal fun txTextFieldColors(): TextFieldColors {
    val c = TxTheme.colors
    return OutlinedTextFieldDefaults.colors(
        focusedTextColor = c.textPrimary,
        unfocusedTextColor = c.textPrimary,
        disabledTextColor = c.textDisabled,
        errorTextColor = c.textPrimary,
        focusedContainerColor = c.surface2,
        unfocusedContainerColor = c.surface2,
        disabledContainerColor = c.surface1,
        errorContainerColor = c.surface2,
        cursorColor = c.focus,
        errorCursorColor = c.danger,
        focusedBorderColor = c.focus,
        unfocusedBorderColor = c.stroke2,
        disabledBorderColor = c.stroke1,
        errorBorderColor = c.danger,
        focusedLabelColor = c.focus,
        unfocusedLabelColor = c.textSecondary,
        disabledLabelColor = c.textDisabled,
        errorLabelColor = c.danger,
        focusedSupportingTextColor = c.textTertiary,
        unfocusedSupportingTextColor = c.textTertiary,
        disabledSupportingTextColor = c.textDisabled,
        errorSupportingTextColor = c.danger,
    )
}
