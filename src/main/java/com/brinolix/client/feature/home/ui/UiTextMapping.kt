/*
 * Carries failures from ApiResult into UiText, a type the ViewModel can hold, and resolves UiText
 * to a string only during composition. Network and Decoding failures always map to resource ids.
 * Only an Http failure can carry the service's own wording.
 */
package com.brinolix.client.feature.home.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.home.R

/** Resolve a [UiText] to a string during composition. */
@Composable
fun UiText.asString(): String =
    when (this) {
        is UiText.Res -> stringResource(id)
        is UiText.Plain -> value
    }

/**
 * Map a failed [ApiResult] to presentation text. Surfaces the service's own
 * message when it sends a non-blank one, otherwise a generic line.
 */
fun ApiResult.Failure.toUiText(): UiText =
    when (this) {
        is ApiResult.Failure.Network -> UiText.Res(R.string.home_error_network)
        is ApiResult.Failure.Decoding -> UiText.Res(R.string.home_error_generic)
        is ApiResult.Failure.Http -> {
            // A null error, a null message and a blank message all fall through to the generic
            // resource.
            val message = error?.message?.takeIf { it.isNotBlank() }
            if (message != null) UiText.Plain(message) else UiText.Res(R.string.home_error_generic)
        }
    }
