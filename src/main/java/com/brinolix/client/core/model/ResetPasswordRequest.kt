package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Финальный шаг восстановления пароля. */
@Serializable
data class ResetPasswordRequest(
    val challengeId: String,
    val code: String,
    val newPassword: String,
)
