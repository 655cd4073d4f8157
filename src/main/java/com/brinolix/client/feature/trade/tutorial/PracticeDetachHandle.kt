/*
 * Ties a host's registration to Compose disposal: when the effect leaves composition, dispose
 * hands the stored token back so the controller detaches exactly that host.
 */
package com.brinolix.client.feature.trade.tutorial

import androidx.compose.runtime.DisposableEffectResult

/** Disposal result that detaches the host identified by [token] from [controller]. */
internal class PracticeDetachHandle(
    private val controller: PracticeTutorialController,
    private val token: Long,
) : DisposableEffectResult {
    override fun dispose() {
        controller.detach(token)
    }
}
