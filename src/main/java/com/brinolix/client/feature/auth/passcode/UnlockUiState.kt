package com.brinolix.client.feature.auth.passcode

import com.brinolix.client.feature.auth.ui.UiText

/**
 * Display state of a passcode entry screen.
 */
data class UnlockUiState(
    /** Number of digits currently entered, drives the dot row. */
    val enteredCount: Int = 0,
    val message: UiText? = null,
    val isError: Boolean = false,
    val busy: Boolean = false,
    val biometricEnabled: Boolean = false,
)
