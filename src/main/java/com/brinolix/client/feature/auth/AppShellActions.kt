/*
 * Groups two app-shell callbacks, tour start and sign-in request, into one value.
 */
package com.brinolix.client.feature.auth

data class AppShellActions(
    val startAppTour: () -> Unit,
    val requestSignIn: () -> Unit,
)
