package com.brinolix.client.feature.auth.register

/** Bound reference to [RegisterViewModel.next], used as the step's next action. */
internal fun RegisterViewModel.nextStepAction(): () -> Unit = this::next
