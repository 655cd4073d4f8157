/*
 * Cleanup for a disposable effect that halts chart motion and releases the state's scope.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.DisposableEffectResult

import kotlinx.coroutines.CoroutineScope

/** При уходе из композиции останавливает движение и отвязывает [scope], если он всё ещё привязан. */
internal class ChartStateDisposable(
    private val state: ChartState,
    private val scope: CoroutineScope,
) : DisposableEffectResult {
    override fun dispose() {
        state.stopMotion()
        // The identity check keeps a scope that another owner has bound since then from being
        // cleared.
        if (state.scope === scope) state.scope = null
    }
}
