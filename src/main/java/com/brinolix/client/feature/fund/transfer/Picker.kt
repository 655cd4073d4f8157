/*
 * A two-value marker for the wallet and account sides, private to this file.
 */
package com.brinolix.client.feature.fund.transfer

private enum class Picker { WALLET, ACCOUNT }
