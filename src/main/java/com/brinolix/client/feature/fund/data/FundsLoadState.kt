/*
 * Lists the four load states of a Funds list, including signed out and failed.
 */
package com.brinolix.client.feature.fund.data

/** Load state of a Funds list. */
enum class FundsLoadState {
    SIGNED_OUT,
    LOADING,
    READY,
    FAILED,
}
