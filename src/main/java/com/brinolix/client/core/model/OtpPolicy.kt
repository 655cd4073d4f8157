package com.brinolix.client.core.model

/**
 * OTP policy defaults kept in one place so countdown / resend / code-length values stay consistent.
 */
object OtpPolicy {
    /** Default OTP code length. */
    const val CODE_LENGTH = 6

    /** Challenge lifetime (5 minutes). */
    const val TTL_SECONDS = 5 * 60

    /** Minimum wait before Resend is allowed. */
    const val RESEND_AFTER_SECONDS = 60

    /** Maximum number of code attempts for one challenge. */
    const val MAX_ATTEMPTS = 5
}
