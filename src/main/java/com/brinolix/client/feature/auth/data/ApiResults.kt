/*
 * The error accessors all start from an Http failure that carries a structured error body. Any
 * other failure gives null or an empty map. resendAvailableAt builds on errorCode and
 * fieldMessages. (map and flatMap stand with ApiResult in core.network.)
 */
package com.brinolix.client.feature.auth.data

import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.network.ApiResult
import java.time.Instant
import java.time.format.DateTimeParseException

// ApiResult helpers that turn failures into plain values: typed error codes,
// field-level messages and rate-limit timestamps.

/** Backend error code for HTTP failures carrying a structured envelope. */
val ApiResult.Failure.errorCode: ErrorCode?
    get() = (this as? ApiResult.Failure.Http)?.error?.errorCode

/**
 * Server validation details keyed by field name. Details without a field are
 * skipped; when a field repeats, the last entry wins.
 */
val ApiResult.Failure.fieldMessages: Map<String, String>
    get() =
        (this as? ApiResult.Failure.Http)?.error?.details.orEmpty()
            .mapNotNull { detail -> detail.field?.let { it to detail.message } }
            .toMap()

/**
 * Earliest time another OTP may be sent, parsed from the
 * `resendAvailableAt` field of an OTP_RESEND_TOO_SOON failure.
 */
val ApiResult.Failure.resendAvailableAt: Instant?
    get() =
        if (errorCode == ErrorCode.OTP_RESEND_TOO_SOON) {
            // The timestamp travels as the message of the detail whose field is resendAvailableAt;
            // if that detail is absent or cannot be parsed, the result is null.
            parseInstant(fieldMessages["resendAvailableAt"])
        } else {
            null
        }

/**
 * Null input, or text that Instant.parse rejects such as not-a-time, gives null instead of
 * throwing.
 */
fun parseInstant(iso: String?): Instant? =
    iso?.let {
        try {
            Instant.parse(it)
        } catch (_: DateTimeParseException) {
            null
        }
    }
