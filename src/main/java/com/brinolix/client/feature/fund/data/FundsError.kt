/*
 * Turns a failed ApiResult into a FundsError. Network failures and undecodable responses become
 * plain variants. An HTTP error with a parsed body is split into its outer message, per-field
 * reasons and recognised next steps. The extension members below then read that value to decide
 * whether a failure is a verification gate and whether it needs a separate text line.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.ApiError
import com.brinolix.client.core.model.ApiErrorDetail
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.network.ApiResult

/**
 * This is the Rejected.fieldErrors key for an amount detail whose field is "fields.amount" or
 * "amount", because the prefix is stripped before keying.
 */
const val AMOUNT_FIELD = "amount"

/**
 * A funding call's failure. The API returns an outer `message` with
 * per-field reasons and next steps nested in `details` — this pulls both out.
 */
sealed interface FundsError {
    data object Network : FundsError

    data object Unexpected : FundsError

    data class Rejected(
        val code: ErrorCode?,
        /** The envelope's outer message. */
        val message: String,
        /** Field-scoped reasons keyed by the field name, without its `fields.` prefix. */
        val fieldErrors: Map<String, String> = emptyMap(),
        /** Details whose message names a [NextStep]. */
        val nextSteps: List<NextStep> = emptyList(),
    ) : FundsError

    companion object {
        private const val FIELDS_PREFIX = "fields."

        fun of(failure: ApiResult.Failure): FundsError =
            when (failure) {
                is ApiResult.Failure.Network -> Network
                is ApiResult.Failure.Decoding -> Unexpected
                is ApiResult.Failure.Http -> failure.error?.let(FundsError::rejected) ?: Unexpected
            }

        /**
         * Null details act as an empty list. Details without a field are left out of fieldErrors.
         * If two details share a field, toMap keeps the later one. A detail's message becomes a
         * next step only when it exactly equals a NextStep constant name, and one detail can feed
         * both lists.
         */
        fun rejected(error: ApiError): Rejected {
            val details = error.details.orEmpty()
            return Rejected(
                code = error.errorCode,
                message = error.message,
                fieldErrors =
                    details
                        .mapNotNull { detail ->
                            detail.field?.let { field -> field.removePrefix(FIELDS_PREFIX) to fieldMessage(error, detail) }
                        }.toMap(),
                nextSteps =
                    details.mapNotNull { detail ->
                        NextStep.entries.firstOrNull { it.name == detail.message }
                    },
            )
        }

        /**
         * A detail without a code, or with a validation code, is shown as-is.
         * Anything else keeps the outer message and appends the detail, unless
         * the outer message already contains it.
         */
        private fun fieldMessage(
            error: ApiError,
            detail: ApiErrorDetail,
        ): String {
            // A code that is present but that fromWire does not map to VALIDATION_FAILED counts as
            // not self-contained.
            val selfContained =
                detail.code == null ||
                    ErrorCode.fromWire(detail.code) == ErrorCode.VALIDATION_FAILED
            return when {
                selfContained -> detail.message
                // For example, the outer message "Deposit rejected" with the detail "Limit
                // exceeded" gives "Deposit rejected (Limit exceeded)". If the outer message
                // already includes "Limit exceeded", it is returned unchanged so the text is not
                // repeated.
                error.message.contains(detail.message) -> error.message
                else -> "${error.message} (${detail.message})"
            }
        }
    }
}

/** The rejection's code; `null` for network and unexpected failures. */
val FundsError.code: ErrorCode?
    get() = (this as? FundsError.Rejected)?.code

/** Whether the failure is a KYC or e-mail verification gate. */
val FundsError.needsVerification: Boolean
    get() = code == ErrorCode.KYC_REQUIRED || code == ErrorCode.EMAIL_NOT_VERIFIED

/**
 * Whether this error needs its own plain-text line. A rejection does not when
 * it is a verification gate, or when [shownFields] already cover all of its
 * field errors. Network and Unexpected always do.
 */
fun FundsError.needsOwnMessage(shownFields: Set<String>): Boolean =
    when (this) {
        is FundsError.Network, is FundsError.Unexpected -> true
        is FundsError.Rejected ->
            when {
                // This check comes before field coverage, so a verification gate returns false
                // even when its field errors are not shown.
                needsVerification -> false
                // With no field errors, containsAll would be true for any set, so the isNotEmpty
                // check keeps a field-less rejection at true. For example, shownFields {"amount"}
                // covers keys {"amount"} and gives false.
                fieldErrors.isNotEmpty() && shownFields.containsAll(fieldErrors.keys) -> false
                else -> true
            }
    }

/** The error if this result failed, else `null`. */
fun ApiResult<*>.fundsErrorOrNull(): FundsError? = (this as? ApiResult.Failure)?.let(FundsError::of)
