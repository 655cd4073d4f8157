package com.brinolix.client.feature.auth.password

/** Шаги forgot-password flow-а. */
enum class ResetStep {
    /** Шаг 1: email и есть запрос кода. */
    EMAIL,

    /** Шаг 2: код из письма и новый пароль. */
    CODE,

    /** Пароль сменен. */
    DONE,
}
