package com.brinolix.client.feature.profile.security

import com.brinolix.client.core.model.OtpChallengeDto
import com.brinolix.client.feature.profile.ui.UiText
import java.time.Instant

/** Состояние экрана смены пароля. */
data class ChangePasswordUiState(
    val step: ChangePasswordStep = ChangePasswordStep.FORM,
    /** false = пароля ещё нет: текущий не вводим, сразу задаём новый. */
    val hasPassword: Boolean = true,
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmPassword: String = "",
    /** Ошибки полей формы. */
    val currentError: UiText? = null,
    val newError: UiText? = null,
    val confirmError: UiText? = null,
    // CODE
    val challenge: OtpChallengeDto? = null,
    val code: String = "",
    val codeError: UiText? = null,
    /** Общая ошибка экрана. */
    val error: UiText? = null,
    val busy: Boolean = false,
    /** Момент, когда можно «Отправить код повторно». */
    val resendAvailableAt: Instant? = null,
)
