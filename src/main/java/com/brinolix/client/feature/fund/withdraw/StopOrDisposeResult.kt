/*
 * Supplies the stop-or-dispose result for a lifecycle start/stop effect, keeping the scope it was
 * created in so the stop callback can reach it.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult

class StopOrDisposeResult(private val scope: LifecycleStartStopEffectScope) :
    LifecycleStopOrDisposeEffectResult {
  override fun runStopOrDisposeEffect() {
    (scope as LifecycleOwner)
  }
}
