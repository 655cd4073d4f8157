/*
 * Immutable state for passcode settings: biometric availability and enablement, busy flag and
 * optional message.
 */
package com.brinolix.client.feature.auth.passcode

import com.brinolix.client.feature.auth.ui.UiText

data class PasscodeSettingsUiState(
  val biometricAvailable: Boolean = false,
  val biometricEnabled: Boolean = false,
  val busy: Boolean = false,
  val message: UiText? = null,
)
