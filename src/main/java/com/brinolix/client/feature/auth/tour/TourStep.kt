package com.brinolix.client.feature.auth.tour

/**
 * Шаг экскурсии по PRO-оболочке.
 *
 * [target] — тег цели подсветки на [screen]; `null` значит, что у шага
 * нет цели подсветки.
 * [screen] — экран, на котором стоит цель. Оба `null` только у финального шага.
 */
data class TourStep(
    val target: String?,
    val screen: TourScreen?,
    val title: Int,
    val body: Int,
    val brandTitle: Boolean = false,
)
