/*
 * Requests older history after a delay, through whichever callbacks are current.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.State

import kotlinx.coroutines.delay

/**
 * Подгрузка более старой истории: если [needed], после паузы просит её через
 * [ChartCallbacks.onNeedOlder] текущих колбэков.
 */
internal suspend fun requestOlderIfNeeded(
    needed: Boolean,
    callbacksState: State<ChartCallbacks>,
) {
    if (needed) {
        delay(200) // пауза перед запросом
        // Reads the callbacks state at call time, so the latest callbacks are used after the
        // delay.
        callbacksState.value.onNeedOlder()
    }
}
