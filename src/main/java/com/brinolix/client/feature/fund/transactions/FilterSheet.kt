/*
 * Names the type, status and period filter sheets of the transactions screen.
 */
package com.brinolix.client.feature.fund.transactions

internal enum class FilterSheet { TYPE, STATUS, PERIOD }
