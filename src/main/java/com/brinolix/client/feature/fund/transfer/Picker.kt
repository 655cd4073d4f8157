/*
 * A two-value marker for the wallet and account sides, naming which picker sheet the transfer
 * screen has open.
 */
package com.brinolix.client.feature.fund.transfer

internal enum class Picker { WALLET, ACCOUNT }
