/*
 * Which side is debited: TO_ACCOUNT draws on the wallet, TO_WALLET on the account.
 */
package com.brinolix.client.feature.fund.transfer

enum class TransferDirection { TO_ACCOUNT, TO_WALLET }
