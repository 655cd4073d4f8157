/*
 * Immutable value holding three order tallies: filled, cancelled and total.
 */
package com.brinolix.client.feature.trade.domain

data class OrderCounts(val filled: Int, val cancelled: Int, val total: Int)
