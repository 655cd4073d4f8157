/*
 * Private enum naming the type, status and period filter sheets.
 */
package com.brinolix.client.feature.fund.transactions

private enum class FilterSheet { TYPE, STATUS, PERIOD }
