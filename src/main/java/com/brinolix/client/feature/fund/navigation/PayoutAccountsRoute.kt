/*
 * Serializable singleton without fields, so every reference is the same argument-free instance.
 */
package com.brinolix.client.feature.fund.navigation

import kotlinx.serialization.Serializable

@Serializable
data object PayoutAccountsRoute
