/*
 * Chooses whether a risk amount means percent of equity or money.
 */
package com.brinolix.client.feature.trade.domain

enum class RiskUnit { PERCENT_OF_EQUITY, MONEY }
