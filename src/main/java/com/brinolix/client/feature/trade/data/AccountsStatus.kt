package com.brinolix.client.feature.trade.data

/** Load state of the user's trading accounts. */
enum class AccountsStatus {
    /** No signed-in user. */
    SIGNED_OUT,

    /** The account loading did not produce an outcome yet. */
    LOADING,

    /** A resolved account set (possibly empty) is available. */
    READY,

    /** Signed in but the accounts read failed. */
    FAILED,
}
