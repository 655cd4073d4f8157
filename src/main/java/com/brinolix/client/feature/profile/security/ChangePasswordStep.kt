package com.brinolix.client.feature.profile.security

/** Шаги смены пароля: форма -> подтверждение кодом -> готово. */
enum class ChangePasswordStep { FORM, CODE, DONE }
