package com.brinolix.client.core.model

/** Единый источник правды об изначальных настройках счетов и их ограничениях. */
object AccountLimits {
    /** Максимальное количество одновременно открытых реальных счётов */
    const val MAX_REAL_ACCOUNTS = 5

    /** Максимальное количество демо-счетов */
    const val MAX_DEMO_ACCOUNTS = 5

    /** Начальный баланс нового демо-счёта */
    const val DEMO_INITIAL_BALANCE = "10000"

    /** Maximum demo balance allowed via top-up */
    const val DEMO_MAX_TOP_UP = "100000"
}
