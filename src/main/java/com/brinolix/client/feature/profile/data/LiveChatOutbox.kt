package com.brinolix.client.feature.profile.data

import com.brinolix.client.core.network.ApiResult

/** The server's human-readable message, when it sent one. */
internal fun ApiResult.Failure.serverText(): String? =
    (this as? ApiResult.Failure.Http)?.error?.message?.takeIf { it.isNotBlank() }
