package com.brinolix.client.feature.trade.instrument.trading

/**
 * Результат проверки изменения объекта графика перед его отправкой.
 */
internal sealed interface ChangeCheck {
    /** Всё в порядке: изменение можно отправлять. */
    data object Ok : ChangeCheck

    /** Торговля по инструменту недоступна. */
    data object TradingBlocked : ChangeCheck

    /** Локальная проверка [check] не пройдена. */
    data class Invalid(val check: DragCheck) : ChangeCheck

    /** Объект исчез — изменение по нему недопустимо. */
    data object Gone : ChangeCheck

    /** Данные изменились. */
    data object Changed : ChangeCheck
}
