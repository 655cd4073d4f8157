package com.brinolix.client.feature.home.navigation

import kotlinx.serialization.Serializable

/** Top-level Почта. */
@Serializable
data object MailboxRoute
