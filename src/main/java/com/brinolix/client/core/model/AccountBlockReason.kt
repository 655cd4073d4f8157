/*
 * Lists account block reasons; serialized by constant name, so renaming one changes the encoded
 * value.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * The reason an account is blocked.
 */
@Serializable
enum class AccountBlockReason {
    KYC_REQUIRED,
    KYC_PENDING,
    TRADING_DISABLED_BY_ADMIN,
    ACCOUNT_DISABLED,
    ACCOUNT_ARCHIVED,
    CLIENT_BLOCKED,
}
