package com.brinolix.client.feature.home.navigation

import kotlinx.serialization.Serializable

/** Top-level Счёт. */
@Serializable
data object WalletRoute
