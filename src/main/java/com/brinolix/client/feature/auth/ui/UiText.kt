/*
 * Failures become UiText values outside composition via toUiText, and asString turns them into
 * displayed text only inside composition, where string resources can be looked up.
 */
package com.brinolix.client.feature.auth.ui

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.R

/*
 * UI string resolution from backend errors: known `error.errorCode` values
 * map to localized messages. Unmapped codes fall back to the server's
 * `error.message`, then to a generic localized error; network failures map
 * to their own message and decoding failures to the generic one.
 */

/**
 * A display string that is either a literal value or a string resource
 * (with format arguments) resolved during composition.
 */
sealed interface UiText {
    data class Plain(val value: String) : UiText
    /**
     * The args are passed in list order as format arguments, so they must match the placeholders
     * of the resource.
     */
    data class Res(@StringRes val id: Int, val args: List<Any> = emptyList()) : UiText
}

/**
 * This must be called from a composable, because resource lookup reads the current composition.
 */
@Composable
fun UiText.asString(): String = when (this) {
    is UiText.Res -> stringResource(id, *args.toTypedArray())
    is UiText.Plain -> value
}

/**
 * An Http failure with a null error body has a null errorCode and no message, so it lands on the
 * generic resource; a blank message does the same.
 */
fun ApiResult.Failure.toUiText(): UiText = when (this) {
    is ApiResult.Failure.Network -> UiText.Res(R.string.auth_error_network)
    is ApiResult.Failure.Decoding -> UiText.Res(R.string.auth_error_generic)
    is ApiResult.Failure.Http -> when (error?.errorCode) {
        ErrorCode.RATE_LIMITED -> UiText.Res(R.string.auth_error_rate_limited)
        ErrorCode.OTP_INVALID -> UiText.Res(R.string.auth_error_otp_invalid)
        ErrorCode.OTP_EXPIRED -> UiText.Res(R.string.auth_error_otp_expired)
        ErrorCode.OTP_TOO_MANY_ATTEMPTS -> UiText.Res(R.string.auth_error_otp_too_many)
        else -> error?.message?.takeIf { it.isNotBlank() }?.let { UiText.Plain(it) }
            ?: UiText.Res(R.string.auth_error_generic)
    }
}
