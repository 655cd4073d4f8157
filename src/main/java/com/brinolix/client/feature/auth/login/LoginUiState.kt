package com.brinolix.client.feature.auth.login

import com.brinolix.client.feature.auth.ui.UiText

/**
 * Immutable, display-ready state for the Login screen.
 */
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val emailError: UiText? = null,
    val passwordError: UiText? = null,
    /** A failure that applies to the whole form. */
    val error: UiText? = null,
    val loading: Boolean = false,
    /** Whether code (passwordless) login is offered. */
    val codeLoginEnabled: Boolean = false,
    /** Google OAuth client ID, or `null` when there is none. */
    val googleClientId: String? = null,
    val googleLoading: Boolean = false,
) {
    /** True while any network call is in flight. */
    val busy: Boolean get() = loading || googleLoading
}
