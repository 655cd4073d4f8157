/*
 * Holds the latest bounds of tour targets, keyed by string id, in a snapshot state map, so
 * composables that read boundsOf recompose when a target moves or goes away.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.geometry.Rect

/**
 * Реестр границ целей подсказок тура.
 * `mutableStateMapOf` — чтение в композиции подписывает на изменения.
 */
class CoachMarkRegistry {
    private val targets = mutableStateMapOf<String, Rect>()

    /**
     * Returns null when the id was never registered or has been removed.
     */
    fun boundsOf(id: String): Rect? = targets[id]

    /** Обновляет границы цели, только если они изменились. */
    internal fun update(id: String, bounds: Rect) {
        if (targets[id] != bounds) targets[id] = bounds
    }

    internal fun remove(id: String) {
        targets.remove(id)
    }
}
