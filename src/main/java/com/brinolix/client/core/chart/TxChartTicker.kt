/*
 * Drives a clock state that updates once per second, aligned to wall-clock second boundaries.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.MutableLongState

import kotlinx.coroutines.delay

/**
 * Тикер 1 Гц: пока [active], пишет в [ticker] текущее время системных часов и ждёт
 * до следующей границы секунды. Останавливается отменой корутины.
 */
internal suspend fun runTicker(active: Boolean, ticker: MutableLongState) {
    while (active) {
        val now = System.currentTimeMillis()
        ticker.longValue = now
        // Waits until the next second boundary: at now = 12345 ms it waits 655 ms and wakes at
        // 13000.
        delay(1000 - now % 1000)
    }
}
