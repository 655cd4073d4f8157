/*
 * Serializable error body: details and requestId may be missing and then decode as null, and
 * errorCode is recomputed from code on every read.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String,
    val message: String,
    val details: List<ApiErrorDetail>? = null,
    val requestId: String? = null,
) {
    /** 把线上 code 字符串映射到 [ErrorCode]。 */
    val errorCode: ErrorCode? get() = ErrorCode.fromWire(code)
}
