/*
 * Turns vertical drags on one symbol row into reorder moves in the shared rows list. Drag start
 * marks this row's symbol in draggingState and zeroes the offset. Each drag event adds to the
 * offset and shifts the row by whole row heights. End or cancel clears both states and calls save.
 */
package com.brinolix.client.feature.trade.symbols

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.brinolix.client.feature.trade.domain.SymbolOrder
import kotlin.math.roundToInt

// Drag-to-reorder for a symbol row: moves the row one slot per row height dragged and saves when the drag stops.
internal class EditSymbolsDragHandler(
    private val choice: SymbolChoice,
    private val draggingState: MutableState<String?>,
    private val dragOffsetState: MutableFloatState,
    private val save: () -> Unit,
    private val rowHeightPx: Float,
    private val rows: SnapshotStateList<SymbolChoice>,
    private val currentIndexState: State<Int>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectDragGestures(
        onDragStart = ::onDragStart,
        onDragEnd = ::onDragEnd,
        onDragCancel = ::onDragCancel,
        onDrag = ::onDrag,
    )

    private fun onDragStart(offset: Offset) {
        draggingState.value = choice.symbol
        dragOffsetState.floatValue = 0f
    }

    private fun onDragEnd() {
        draggingState.value = null
        dragOffsetState.floatValue = 0f
        save()
    }

    /**
     * A cancelled drag also saves, because rows may already have been reordered during it.
     */
    private fun onDragCancel() {
        draggingState.value = null
        dragOffsetState.floatValue = 0f
        save()
    }

    private fun onDrag(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        dragOffsetState.floatValue += dragAmount.y
        // Rounding fires a move once past half a row: with rowHeightPx 100, an offset of 60 gives
        // step 1, but 40 gives 0.
        val step = (dragOffsetState.floatValue / rowHeightPx).roundToInt()
        if (step != 0) {
            val from = currentIndexState.value
            // Clamping keeps the edge rows in place; at an edge, to equals from, so the offset
            // keeps growing.
            val to = (from + step).coerceIn(0, rows.lastIndex)
            if (to != from) {
                SymbolOrder.move(rows, from, to)
                // This keeps the offset relative to the new slot: 60 after one 100 px move becomes
                // -40.
                dragOffsetState.floatValue -= (to - from) * rowHeightPx
            }
        }
    }
}
