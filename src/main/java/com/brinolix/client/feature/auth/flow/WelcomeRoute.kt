package com.brinolix.client.feature.auth.flow

import kotlinx.serialization.Serializable

/** Navigation route for the welcome screen. */
@Serializable
data object WelcomeRoute
