/*
 * Serializable value holding one transactionId string, with data-class equality and copy.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data class TransactionDetailRoute(val transactionId: String)
