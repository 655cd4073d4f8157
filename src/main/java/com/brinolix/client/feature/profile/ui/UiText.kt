/*
 * Holds user-facing text without resources and maps API and upload outcomes onto it. Code outside
 * composition builds UiText values, and only asString, called during composition, resolves them to
 * strings. Upload failures that wrap an API failure reuse the API mapping, so both paths give the
 * same messages.
 */
package com.brinolix.client.feature.profile.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.UploadResult

/**
 * Text the profile UI can show without holding a `Context`: either a verbatim
 * string, a string resource with format arguments, or a plural resource,
 * resolved at render time by [asString].
 */
sealed interface UiText {
    /**
     * Shown verbatim, as done below for a backend-supplied error message.
     */
    data class Plain(val value: String) : UiText
    /**
     * The args are spread in order as the format arguments; an empty list passes none.
     */
    data class Res(val id: Int, val args: List<Any> = emptyList()) : UiText
    /**
     * The count both selects the plural form and fills the single format argument, e.g. count 3
     * picks English "other" and substitutes 3.
     */
    data class Plural(val id: Int, val count: Int) : UiText
}

/** Resolves a [UiText] to a string during composition. */
@Composable
fun UiText.asString(): String = when (this) {
    is UiText.Plain -> value
    is UiText.Res -> stringResource(id, *args.toTypedArray())
    is UiText.Plural -> pluralStringResource(id, count, count)
}

/**
 * Maps a failed API result to user-facing text. Known error codes get a
 * dedicated message; other HTTP errors show the backend's message, or a
 * generic one when it is missing or blank.
 */
fun ApiResult.Failure.toUiText(): UiText = when (this) {
    is ApiResult.Failure.Network -> UiText.Res(R.string.profile_error_network)
    is ApiResult.Failure.Decoding -> UiText.Res(R.string.profile_error_generic)
    is ApiResult.Failure.Http -> when (error?.errorCode) {
        // A null error or errorCode fails every branch here and falls through to the else case.
        ErrorCode.OTP_INVALID -> UiText.Res(R.string.profile_error_otp_invalid)
        ErrorCode.OTP_EXPIRED -> UiText.Res(R.string.profile_error_otp_expired)
        ErrorCode.OTP_TOO_MANY_ATTEMPTS -> UiText.Res(R.string.profile_error_otp_too_many)
        // Each known code maps to a fixed resource, and any message sent by the backend is
        // ignored.
        ErrorCode.RATE_LIMITED -> UiText.Res(R.string.profile_error_rate_limited)
        else -> error?.message?.takeIf { it.isNotBlank() }
            ?.let(UiText::Plain)
            ?: UiText.Res(R.string.profile_error_generic)
    }
}

/** Null for a successful upload, otherwise the reason it failed. */
fun UploadResult.toUiText(): UiText? = when (this) {
    is UploadResult.Uploaded -> null
    // These cases carry no data, so they match by equality without an is check.
    UploadResult.TooLarge -> UiText.Res(R.string.profile_upload_too_large)
    UploadResult.UnsupportedType -> UiText.Res(R.string.profile_upload_unsupported)
    UploadResult.Unreadable -> UiText.Res(R.string.profile_upload_unreadable)
    is UploadResult.Failed -> failure.toUiText()
}
