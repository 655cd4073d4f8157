/*
 * The outcome a trade sheet hands back to its screen, and the bridge from a flow of outcomes into
 * a composable callback. Collection starts each time the screen reaches STARTED and is cancelled
 * when it drops below, so outcomes are handled only while visible.
 */
package com.brinolix.client.feature.trade.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

/**
 * Outcome a sheet hands back: the message for the sheet identified by [sheetKey] and
 * whether the sheet should close.
 */
data class SheetOutcome(
    val sheetKey: String,
    val message: TradeMessage,
    val closeSheet: Boolean,
)

/**
 * Collects [outcomes] while the lifecycle is at least STARTED and passes each one to the
 * latest [onOutcome].
 */
@Composable
fun SheetOutcomeEffect(
    outcomes: Flow<SheetOutcome>,
    onOutcome: (SheetOutcome) -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Reading the callback through updated state means a new lambda takes effect on recomposition
    // without relaunching the effect.
    val currentOnOutcome by rememberUpdatedState(onOutcome)
    // Collection restarts only when the flow or the lifecycle owner changes.
    LaunchedEffect(outcomes, lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            outcomes.collect { currentOnOutcome(it) }
        }
    }
}
