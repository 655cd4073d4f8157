/*
 * Suspends in a pointer-input scope until an event contains a newly pressed pointer, and returns
 * that change.
 */
package com.brinolix.client.core.chart.gesture

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/** Waits for a pointer that goes down in the current event; the last such change in an event wins. */
private suspend fun AwaitPointerEventScope.awaitSecondDown(): PointerInputChange {
    var change: PointerInputChange?
    while (true) {
        val event = awaitPointerEvent()
        // Pressed now but not before marks a fresh down; lastOrNull keeps the latest one.
        change = event.changes.lastOrNull { it.pressed && !it.previousPressed }
        if (change != null) return change
    }
}
