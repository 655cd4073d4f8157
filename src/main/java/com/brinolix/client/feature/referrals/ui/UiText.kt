/*
 * Declares UiText, the text a view model hands to the screen, and resolves UiText values to
 * display strings during composition and maps API failures to UiText.
 * Resource texts get their format arguments only at composition time, and failures turn into a
 * server message or a localized fallback.
 */
package com.brinolix.client.feature.referrals.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.referrals.R

/** View-level text reference: lets a ViewModel stay free of [android.content.res.Resources], so
 *  resolving to a string is deferred to the UI layer, where [UiText.Res] becomes a
 *  `stringResource(...)` call. */
sealed interface UiText {
    /** Text that is already final (a server message, a code). */
    data class Plain(val value: String) : UiText

    /** A string-resource id with format args. */
    data class Res(val id: Int, val args: List<Any> = emptyList()) : UiText
}

/**
 * A Res with no args uses the plain stringResource overload, and any args are spread as format
 * arguments.
 */
@Composable
internal fun UiText.asString(): String = when (this) {
    is UiText.Res -> if (args.isEmpty()) stringResource(id) else stringResource(id, *args.toTypedArray())
    is UiText.Plain -> value
}

/**
 * A non-blank server-provided message wins when present; otherwise a localized generic error is used.
 */
internal fun ApiResult.Failure.toUiText(): UiText = when (this) {
    is ApiResult.Failure.Http -> error?.message?.takeIf { it.isNotBlank() }?.let { UiText.Plain(it) }
        ?: UiText.Res(R.string.referrals_error_generic)
    is ApiResult.Failure.Network -> UiText.Res(R.string.referrals_error_network)
    is ApiResult.Failure.Decoding -> UiText.Res(R.string.referrals_error_generic)
}
