/*
 * Serves as the pause-or-dispose result of the Trade tab's resume/pause effect, and does no work
 * when the lifecycle pauses or the effect leaves composition.
 */
package com.brinolix.client.feature.trade.tab

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Результат эффекта resume/pause вкладки Trade.
 */
class TradePauseOrDisposeEffect(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect() {
        // При паузе или удалении ничего не делается.
    }
}
