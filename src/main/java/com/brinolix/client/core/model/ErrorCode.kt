/*
 * Turns error code strings from the wire into enum entries, each paired with an HTTP status.
 * Lookup goes through a name-keyed map that the companion builds once.
 */
package com.brinolix.client.core.model

/**
 * Machine-readable error codes. Each entry carries its HTTP status.
 */
enum class ErrorCode(val httpStatus: Int) {
    // Platform core
    VALIDATION_FAILED(400),
    BAD_REQUEST(400),
    /**
     * Several entries share a status, so httpStatus alone cannot tell codes apart:
     * UNAUTHENTICATED, TOKEN_EXPIRED and TOKEN_REVOKED are all 401.
     */
    UNAUTHENTICATED(401),
    TOKEN_EXPIRED(401),
    TOKEN_REVOKED(401),
    FORBIDDEN(403),
    PERMISSION_DENIED(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INVALID_STATUS_TRANSITION(409),
    RATE_LIMITED(429),
    IDEMPOTENCY_KEY_REQUIRED(400),
    IDEMPOTENCY_KEY_REUSED(422),
    FILE_TOO_LARGE(413),
    FILE_TYPE_NOT_ALLOWED(415),
    FEATURE_DISABLED(403),
    INTERNAL_ERROR(500),
    SERVICE_UNAVAILABLE(503),

    // Auth
    INVALID_CREDENTIALS(401),
    EMAIL_TAKEN(409),
    EMAIL_NOT_VERIFIED(403),
    PASSWORD_TOO_WEAK(400),
    COUNTRY_NOT_ALLOWED(403),
    CLIENT_BLOCKED(403),
    CLIENT_CLOSED(403),
    STAFF_DISABLED(403),
    MFA_REQUIRED(401),
    OTP_INVALID(400),
    OTP_EXPIRED(400),
    OTP_TOO_MANY_ATTEMPTS(429),
    OTP_RESEND_TOO_SOON(429),

    // KYC & suitability
    KYC_REQUIRED(403),
    KYC_INCOMPLETE(422),
    KYC_ALREADY_SUBMITTED(409),
    APPROPRIATENESS_RETAKE_TOO_SOON(409),
    ACCOUNT_LIMIT_REACHED(409),

    // Trading
    TRADING_DISABLED(403),
    MARKET_CLOSED(422),
    INSTRUMENT_DISABLED(422),
    CLOSE_ONLY(422),
    NO_QUOTE(503),
    INVALID_VOLUME(422),
    MAX_VOLUME_EXCEEDED(422),
    INVALID_PRICE(422),
    INVALID_STOPS(422),
    INVALID_EXPIRATION(422),
    PRICE_CHANGED(409),
    NOT_ENOUGH_MARGIN(422),
    LEVERAGE_NOT_ALLOWED(422),
    RISK_CONFIRMATION_REQUIRED(422),
    DEMO_ONLY(422),
    ORDER_NOT_FOUND(404),
    POSITION_NOT_FOUND(404),
    PRICE_ALERT_LIMIT_REACHED(409),

    // Wallet
    INSUFFICIENT_FUNDS(422),
    AMOUNT_BELOW_MIN(422),
    AMOUNT_ABOVE_MAX(422),
    DEPOSIT_LIMIT_REACHED(422),
    METHOD_NOT_AVAILABLE(422),
    CURRENCY_MISMATCH(422),
    WALLET_FROZEN(403),
    PAYOUT_ACCOUNT_NOT_VERIFIED(422),
    ;

    companion object {
        /**
         * Keyed by the exact constant name, so matching is case-sensitive: "NOT_FOUND" resolves,
         * while "not_found" does not.
         */
        private val byWire: Map<String, ErrorCode> = entries.associateBy { it.name }

        /**
         * Returns null both for null input and for any string with no matching entry, so callers
         * must handle unknown codes; fromWire("OTP_EXPIRED") gives OTP_EXPIRED, whose httpStatus
         * is 400.
         */
        fun fromWire(code: String?): ErrorCode? = code?.let(byWire::get)
    }
}
