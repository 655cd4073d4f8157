/*
 * Turns funds-domain values (errors, upload outcomes, statuses, transaction types, periods, payout
 * and payment-method kinds, next steps, field and amount problems, durations) into localised text
 * for the fund screens, and maps statuses to a StatusTone for colouring. Most mappers are
 * read-only composables that resolve string resources from the current composition. The
 * Resources-based mappers, FundsError.describe and UploadOutcome.problem, can also run outside
 * composition, and fundsErrorText just calls describe with the composition's Resources.
 * rememberNow supplies a ticking clock; callers subtract it from a deadline and pass the remainder
 * to durationText.
 */
package com.brinolix.client.feature.fund.ui

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.model.DepositStatus
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.PaymentMethodCategory
import com.brinolix.client.core.model.PayoutAccountStatus
import com.brinolix.client.core.model.PayoutAccountType
import com.brinolix.client.core.model.TransactionStatus
import com.brinolix.client.core.model.TransactionType
import com.brinolix.client.core.model.WithdrawalStatus
import com.brinolix.client.feature.fund.R
import com.brinolix.client.feature.fund.data.FundsError
import com.brinolix.client.feature.fund.data.UploadOutcome
import com.brinolix.client.feature.fund.domain.AmountError
import com.brinolix.client.feature.fund.domain.FieldProblem
import com.brinolix.client.feature.fund.domain.TransactionPeriod
import kotlinx.coroutines.delay

/** The localised, human sentence that goes with a [FundsError]. */
@Composable
@ReadOnlyComposable
fun fundsErrorText(error: FundsError): String = error.describe(LocalResources.current)

/** The localised sentence that explains a [UploadOutcome] problem. */
fun UploadOutcome.problem(resources: Resources): String? = when (this) {
    is UploadOutcome.Uploaded -> null
    // Each fixed outcome has its own resource string. Only Failed defers to FundsError.describe,
    // so upload failures read the same as other funds errors. A null result (Uploaded) means there
    // is nothing to report.
    UploadOutcome.TooLarge -> resources.getString(R.string.fund_upload_too_large)
    UploadOutcome.TypeNotAllowed -> resources.getString(R.string.fund_upload_type)
    UploadOutcome.Unreadable -> resources.getString(R.string.fund_upload_unreadable)
    is UploadOutcome.Failed -> error.describe(resources)
}

/**
 * Network and Unexpected get fixed strings. A Rejected error with a known code gets a localised
 * sentence, and any other code falls back to the server-supplied message, which is shown
 * untranslated.
 */
fun FundsError.describe(resources: Resources): String = when (this) {
    FundsError.Network -> resources.getString(R.string.fund_error_network)
    FundsError.Unexpected -> resources.getString(R.string.fund_error_unexpected)
    is FundsError.Rejected -> when (code) {
        // Each code listed here has its own localised sentence. Adding an ErrorCode without a
        // branch silently routes it to the server message instead of a compile error.
        ErrorCode.INSUFFICIENT_FUNDS -> resources.getString(R.string.fund_error_insufficient_funds)
        ErrorCode.WALLET_FROZEN -> resources.getString(R.string.fund_error_wallet_frozen)
        ErrorCode.CURRENCY_MISMATCH -> resources.getString(R.string.fund_error_currency_mismatch)
        ErrorCode.NOT_ENOUGH_MARGIN -> resources.getString(R.string.fund_error_not_enough_margin)
        ErrorCode.TRADING_DISABLED -> resources.getString(R.string.fund_error_trading_disabled)
        ErrorCode.METHOD_NOT_AVAILABLE -> resources.getString(R.string.fund_error_method_not_available)
        ErrorCode.PAYOUT_ACCOUNT_NOT_VERIFIED ->
            resources.getString(R.string.fund_error_payout_not_verified)
        ErrorCode.OTP_INVALID -> resources.getString(R.string.fund_error_otp_invalid)
        ErrorCode.OTP_EXPIRED -> resources.getString(R.string.fund_error_otp_expired)
        ErrorCode.OTP_TOO_MANY_ATTEMPTS -> resources.getString(R.string.fund_error_otp_attempts)
        // A resend refused for being too soon is reported with the same rate-limit sentence as a
        // general RATE_LIMITED rejection.
        ErrorCode.OTP_RESEND_TOO_SOON,
        ErrorCode.RATE_LIMITED -> resources.getString(R.string.fund_error_rate_limited)
        // Tells the user the item's status changed underneath them, e.g. a deposit reviewed while
        // they were acting on it.
        ErrorCode.INVALID_STATUS_TRANSITION -> resources.getString(R.string.fund_error_status_changed)
        else -> message
    }
}

/**
 * The when is exhaustive over DepositStatus, so a new status fails compilation here until it gets
 * a label.
 */
@Composable
@ReadOnlyComposable
fun depositStatusLabel(status: DepositStatus): String = stringResource(
    when (status) {
        DepositStatus.AWAITING_PAYMENT -> R.string.fund_deposit_status_awaiting_payment
        DepositStatus.UNDER_REVIEW -> R.string.fund_deposit_status_under_review
        // Terminal states reuse the shared fund_status_* strings that the withdrawal, transaction
        // and payout labels also use, so one wording covers all flows.
        DepositStatus.COMPLETED -> R.string.fund_status_completed
        DepositStatus.REJECTED -> R.string.fund_status_rejected
        DepositStatus.CANCELLED -> R.string.fund_status_cancelled
        DepositStatus.EXPIRED -> R.string.fund_status_expired
        DepositStatus.FAILED -> R.string.fund_status_failed
    },
)

/**
 * AWAITING_PAYMENT is WARNING because the user still has to act, while UNDER_REVIEW is INFO
 * because the user only has to wait. Failures share DANGER, and states that simply ended are
 * NEUTRAL.
 */
fun DepositStatus.tone(): StatusTone = when (this) {
    DepositStatus.AWAITING_PAYMENT -> StatusTone.WARNING
    DepositStatus.UNDER_REVIEW -> StatusTone.INFO
    DepositStatus.COMPLETED -> StatusTone.SUCCESS
    DepositStatus.REJECTED, DepositStatus.FAILED -> StatusTone.DANGER
    DepositStatus.CANCELLED, DepositStatus.EXPIRED -> StatusTone.NEUTRAL
}

@Composable
@ReadOnlyComposable
fun withdrawalStatusLabel(status: WithdrawalStatus): String = stringResource(
    when (status) {
        WithdrawalStatus.REQUESTED -> R.string.fund_withdrawal_status_requested
        WithdrawalStatus.APPROVED -> R.string.fund_withdrawal_status_approved
        WithdrawalStatus.PROCESSING -> R.string.fund_status_processing
        WithdrawalStatus.COMPLETED -> R.string.fund_status_completed
        WithdrawalStatus.REJECTED -> R.string.fund_status_rejected
        WithdrawalStatus.CANCELLED -> R.string.fund_status_cancelled
        WithdrawalStatus.FAILED -> R.string.fund_status_failed
    },
)

/**
 * Every in-flight withdrawal stage is INFO because none needs the user to act. Unlike deposits, no
 * withdrawal state maps to WARNING.
 */
fun WithdrawalStatus.tone(): StatusTone = when (this) {
    WithdrawalStatus.REQUESTED, WithdrawalStatus.APPROVED, WithdrawalStatus.PROCESSING -> StatusTone.INFO
    WithdrawalStatus.COMPLETED -> StatusTone.SUCCESS
    WithdrawalStatus.REJECTED, WithdrawalStatus.FAILED -> StatusTone.DANGER
    WithdrawalStatus.CANCELLED -> StatusTone.NEUTRAL
}

@Composable
@ReadOnlyComposable
fun transactionStatusLabel(status: TransactionStatus): String = stringResource(
    when (status) {
        TransactionStatus.PENDING -> R.string.fund_status_pending
        TransactionStatus.PROCESSING -> R.string.fund_status_processing
        TransactionStatus.COMPLETED -> R.string.fund_status_completed
        TransactionStatus.REJECTED -> R.string.fund_status_rejected
        TransactionStatus.CANCELLED -> R.string.fund_status_cancelled
        TransactionStatus.FAILED -> R.string.fund_status_failed
        TransactionStatus.EXPIRED -> R.string.fund_status_expired
    },
)

/**
 * PENDING is WARNING and PROCESSING is INFO, matching how the deposit tones split
 * waiting-for-action from in-progress.
 */
fun TransactionStatus.tone(): StatusTone = when (this) {
    TransactionStatus.PENDING -> StatusTone.WARNING
    TransactionStatus.PROCESSING -> StatusTone.INFO
    TransactionStatus.COMPLETED -> StatusTone.SUCCESS
    TransactionStatus.REJECTED, TransactionStatus.FAILED -> StatusTone.DANGER
    TransactionStatus.CANCELLED, TransactionStatus.EXPIRED -> StatusTone.NEUTRAL
}

/**
 * Only a label is given for transaction types; no tone function exists for them in this file.
 */
@Composable
@ReadOnlyComposable
fun transactionTypeLabel(type: TransactionType): String = stringResource(
    when (type) {
        TransactionType.DEPOSIT -> R.string.fund_tx_type_deposit
        TransactionType.WITHDRAWAL -> R.string.fund_tx_type_withdrawal
        TransactionType.TRANSFER -> R.string.fund_tx_type_transfer
        TransactionType.ADJUSTMENT -> R.string.fund_tx_type_adjustment
        TransactionType.CREDIT -> R.string.fund_tx_type_credit
        TransactionType.PARTNER_COMMISSION -> R.string.fund_tx_type_partner_commission
        TransactionType.REFERRAL_COMMISSION -> R.string.fund_tx_type_referral_commission
    },
)

@Composable
@ReadOnlyComposable
fun periodLabel(period: TransactionPeriod): String = stringResource(
    when (period) {
        TransactionPeriod.ALL_TIME -> R.string.fund_period_all_time
        TransactionPeriod.TODAY -> R.string.fund_period_today
        TransactionPeriod.LAST_7_DAYS -> R.string.fund_period_7_days
        TransactionPeriod.LAST_30_DAYS -> R.string.fund_period_30_days
        TransactionPeriod.LAST_90_DAYS -> R.string.fund_period_90_days
    },
)

/**
 * A rejected payout account uses the generic rejected label, while pending and verified have
 * payout-specific wording.
 */
@Composable
@ReadOnlyComposable
fun payoutStatusLabel(status: PayoutAccountStatus): String = stringResource(
    when (status) {
        PayoutAccountStatus.PENDING_VERIFICATION -> R.string.fund_payout_status_pending
        PayoutAccountStatus.VERIFIED -> R.string.fund_payout_status_verified
        PayoutAccountStatus.REJECTED -> R.string.fund_status_rejected
    },
)

/**
 * Pending verification is WARNING because a withdrawal to an unverified account is refused with
 * PAYOUT_ACCOUNT_NOT_VERIFIED.
 */
fun PayoutAccountStatus.tone(): StatusTone = when (this) {
    PayoutAccountStatus.PENDING_VERIFICATION -> StatusTone.WARNING
    PayoutAccountStatus.VERIFIED -> StatusTone.SUCCESS
    PayoutAccountStatus.REJECTED -> StatusTone.DANGER
}

@Composable
@ReadOnlyComposable
fun payoutTypeLabel(type: PayoutAccountType): String = stringResource(
    when (type) {
        PayoutAccountType.BANK_ACCOUNT -> R.string.fund_payout_type_bank
        PayoutAccountType.E_WALLET -> R.string.fund_payout_type_e_wallet
        PayoutAccountType.CRYPTO_WALLET -> R.string.fund_payout_type_crypto
        PayoutAccountType.CARD -> R.string.fund_payout_type_card
    },
)

@Composable
@ReadOnlyComposable
fun methodCategoryLabel(category: PaymentMethodCategory): String = stringResource(
    when (category) {
        PaymentMethodCategory.CARD -> R.string.fund_method_category_card
        PaymentMethodCategory.BANK_TRANSFER -> R.string.fund_method_category_bank
        PaymentMethodCategory.E_WALLET -> R.string.fund_method_category_e_wallet
        PaymentMethodCategory.CRYPTO -> R.string.fund_method_category_crypto
        PaymentMethodCategory.LOCAL_AGENT -> R.string.fund_method_category_local_agent
        PaymentMethodCategory.QR_PAYMENT -> R.string.fund_method_category_qr
    },
)

@Composable
@ReadOnlyComposable
fun nextStepLabel(step: NextStep): String = stringResource(
    when (step) {
        NextStep.VERIFY_EMAIL -> R.string.fund_next_verify_email
        NextStep.COMPLETE_PROFILE -> R.string.fund_next_complete_profile
        NextStep.TAKE_APPROPRIATENESS_TEST -> R.string.fund_next_appropriateness
        NextStep.UPLOAD_DOCUMENTS -> R.string.fund_next_upload_documents
        NextStep.ACCEPT_LEGAL_DOCUMENTS -> R.string.fund_next_accept_legal
        NextStep.WAIT_FOR_REVIEW -> R.string.fund_next_wait_review
        NextStep.CREATE_REAL_ACCOUNT -> R.string.fund_next_create_account
        NextStep.DEPOSIT -> R.string.fund_next_deposit
        NextStep.CONTACT_SUPPORT -> R.string.fund_next_contact_support
    },
)

/**
 * The label is formatted only into the required, too-short, too-long and invalid-format messages.
 * The email, phone, number and option messages are fixed sentences that ignore it.
 */
@Composable
@ReadOnlyComposable
fun fieldProblemText(label: String, problem: FieldProblem): String = when (problem) {
    FieldProblem.REQUIRED -> stringResource(R.string.fund_field_required, label)
    FieldProblem.TOO_SHORT -> stringResource(R.string.fund_field_too_short, label)
    FieldProblem.TOO_LONG -> stringResource(R.string.fund_field_too_long, label)
    // Format-specific problems describe the expected input rather than naming the field, so no
    // label argument is passed.
    FieldProblem.INVALID_EMAIL -> stringResource(R.string.fund_field_invalid_email)
    FieldProblem.INVALID_PHONE -> stringResource(R.string.fund_field_invalid_phone)
    FieldProblem.INVALID_NUMBER -> stringResource(R.string.fund_field_invalid_number)
    FieldProblem.INVALID_OPTION -> stringResource(R.string.fund_field_invalid_option)
    FieldProblem.INVALID_FORMAT -> stringResource(R.string.fund_field_invalid_format, label)
}

/**
 * Limit errors carry the bound as a raw amount, which FundFormat.money formats in the given
 * currency before it is substituted into the sentence. The other cases need no arguments.
 */
@Composable
@ReadOnlyComposable
fun amountErrorText(error: AmountError, currency: String): String = when (error) {
    AmountError.Required -> stringResource(R.string.fund_amount_required)
    AmountError.Invalid -> stringResource(R.string.fund_amount_invalid)
    AmountError.TooManyDecimals -> stringResource(R.string.fund_amount_decimals)
    is AmountError.BelowMin ->
        stringResource(R.string.fund_amount_below_min, FundFormat.money(error.min, currency))
    is AmountError.AboveMax ->
        stringResource(R.string.fund_amount_above_max, FundFormat.money(error.max, currency))
    is AmountError.AboveAvailable ->
        stringResource(R.string.fund_amount_above_available, FundFormat.money(error.available, currency))
    // Reached when the fee would consume the whole amount or more, leaving nothing to send.
    AmountError.FeeNotBelowAmount -> stringResource(R.string.fund_amount_fee_too_high)
}

/**
 * A wall-clock value that refreshes every [intervalMs], so countdowns keep moving
 * while a screen is on display.
 */
@Composable
fun rememberNow(intervalMs: Long = 30_000L): Long {
    // Held in remembered state so that each tick triggers recomposition of readers, and the value
    // survives recomposition between ticks.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on intervalMs, so a new interval cancels the old loop and starts a fresh one. The loop
    // is also cancelled when the caller leaves composition.
    LaunchedEffect(intervalMs) {
        // The loop never exits on its own; it ends only when delay throws on cancellation.
        while (true) {
            // Reading the clock before delaying refreshes the value as soon as the effect starts,
            // instead of waiting a full interval. With the 30 s default a countdown can lag by up
            // to 30 s, which suits the minute granularity of durationText.
            now = System.currentTimeMillis()
            delay(intervalMs)
        }
    }
    // Returns the latest tick, not the live clock, so two calls within one interval return the
    // same value.
    return now
}

@Composable
@ReadOnlyComposable
fun durationText(millis: Long): String {
    // Negative input, such as a deadline already passed, clamps to zero. Seconds are truncated, so
    // 119,999 ms counts as 1 minute.
    val minutes = (millis.coerceAtLeast(0L) / 60_000L).toInt()
    // Example: 90,061,000 ms is 1501 minutes, giving days 1, hours 25 % 24 = 1 and mins 1501 % 60
    // = 1.
    val days = minutes / (60 * 24)
    val hours = (minutes / 60) % 24
    val mins = minutes % 60
    // Only the two largest non-zero units are shown, so the example above renders with the
    // days-hours string as 1 day 1 hour, dropping the minute. Anything under 60,000 ms, including
    // zero, uses the under-a-minute string.
    return when {
        days > 0 -> stringResource(R.string.fund_duration_days_hours, days, hours)
        hours > 0 -> stringResource(R.string.fund_duration_hours_minutes, hours, mins)
        mins > 0 -> stringResource(R.string.fund_duration_minutes, mins)
        else -> stringResource(R.string.fund_duration_under_minute)
    }
}
