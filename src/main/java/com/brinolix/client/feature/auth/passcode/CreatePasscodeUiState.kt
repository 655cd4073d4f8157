/*
 * Immutable state for the passcode create or change screen: current stage, entered count, feedback
 * message, error and busy flags.
 */
package com.brinolix.client.feature.auth.passcode

import com.brinolix.client.feature.auth.ui.UiText

data class CreatePasscodeUiState(
  val ready: Boolean = false,
  val changing: Boolean = false,
  val stage: PasscodeStage = PasscodeStage.NEW,
  val enteredCount: Int = 0,
  val message: UiText? = null,
  val isError: Boolean = false,
  val busy: Boolean = false,
)
