/*
 * Supplies the Google sign-in pieces of the auth screens: a remembered launcher that requests a
 * Google ID token, the matching button and "or" divider, and mappings from results and server
 * failures to user-facing text. The launcher is meant as the button's onClick; it asks onStart
 * whether to proceed, runs the token request in the composition's coroutine scope and hands
 * exactly one GoogleIdResult to onResult. failureText and googleSignInMessage then turn a
 * GoogleIdResult or an ApiResult.Failure into a message.
 */
package com.brinolix.client.feature.auth.google

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.auth.ui.UiText
import com.brinolix.client.feature.auth.ui.toUiText

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The returned lambda does nothing while activity or clientId is null; onStart is only consulted
 * after both are present, so a false return from it also skips the request.
 */
@Composable
internal fun rememberGoogleSignIn(
    clientId: String?,
    onStart: () -> Boolean,
    onResult: (GoogleIdResult) -> Unit,
): () -> Unit {
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // The remembered lambda reads these delegates, so it always calls the latest callbacks without
    // being rebuilt each recomposition.
    val currentOnStart by rememberUpdatedState(onStart)
    val currentOnResult by rememberUpdatedState(onResult)

    // A new launcher is built only when the activity, clientId or scope changes.
    return remember(activity, clientId, scope) {
        {
            if (activity != null && clientId != null && currentOnStart()) {
                scope.launch {
                    // Reported as cancelled if the request throws.
                    var result: GoogleIdResult = GoogleIdResult.Cancelled
                    try {
                        result = requestGoogleIdToken(activity, clientId)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                    } finally {
                        // Being in finally, onResult also runs when the coroutine is cancelled,
                        // for example when the scope leaves composition.
                        currentOnResult(result)
                    }
                }
            }
        }
    }
}

@Composable
internal fun ContinueWithGoogleButton(
    onClick: () -> Unit,
    loading: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    TxButton(
        text = stringResource(R.string.auth_google_continue),
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        variant = TxButtonVariant.OUTLINE,
        enabled = enabled,
        loading = loading,
    )
}

@Composable
internal fun OrDivider(modifier: Modifier = Modifier) {
    // Both dividers take weight 1f, so they split the width left after the label equally.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = TxTheme.colors.stroke2,
        )
        Text(
            text = stringResource(R.string.auth_or),
            modifier = Modifier.padding(horizontal = TxSpace.s3),
            style = TxType.labelM,
            color = TxTheme.colors.textTertiary,
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = TxTheme.colors.stroke2,
        )
    }
}

/**
 * Null means nothing to show: Token is success, and Cancelled also covers requests that threw.
 */
internal fun GoogleIdResult.failureText(): UiText? = when (this) {
    is GoogleIdResult.Token -> null
    GoogleIdResult.Cancelled -> null
    GoogleIdResult.NoAccount -> UiText.Res(R.string.auth_google_no_account)
    is GoogleIdResult.Unavailable -> UiText.Res(R.string.auth_google_unavailable)
}

/**
 * Only these three codes get Google-specific text; any other code falls back to the generic
 * toUiText.
 */
internal fun ApiResult.Failure.googleSignInMessage(): UiText = when (errorCode) {
    ErrorCode.INVALID_CREDENTIALS -> UiText.Res(R.string.auth_google_again)
    ErrorCode.CLIENT_BLOCKED -> UiText.Res(R.string.auth_error_client_blocked)
    ErrorCode.CLIENT_CLOSED -> UiText.Res(R.string.auth_error_client_closed)
    else -> toUiText()
}
