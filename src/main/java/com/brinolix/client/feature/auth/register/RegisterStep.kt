package com.brinolix.client.feature.auth.register

/** Registration wizard steps, in display order. */
enum class RegisterStep {
    /** Email and password entry. */
    ACCOUNT,
    /** Name, country and phone entry. */
    PERSONAL,
    /** Referral code and terms acceptance. */
    CONFIRM,
}
