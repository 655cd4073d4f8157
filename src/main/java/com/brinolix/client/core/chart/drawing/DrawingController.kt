/*
 * Keeps a chart's drawings, the tombstones of deleted ids, the hide-all flag, and tool and gesture
 * state in Compose state, so the UI recomposes when it reads them. Every document edit goes
 * through commit or setHiddenAll. Each first pushes a snapshot of drawings, tombstones and the
 * hidden flag onto the undo stack, clears redo, then emits the full document on a shared flow.
 * Undo and redo move snapshots between the two stacks and restore them, dropping references to
 * drawings that no longer exist. Tool changes clear the transient gesture state (draft, preview,
 * measure, readout), and commitPreview turns a dragged preview into a normal update.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.brinolix.client.core.chart.layer.ChartLayer
import com.brinolix.client.core.chartmath.drawing.Anchor
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.chartmath.drawing.DrawingDocument
import com.brinolix.client.core.chartmath.drawing.DrawingEdit
import com.brinolix.client.core.chartmath.drawing.DrawingSpec
import com.brinolix.client.core.chartmath.drawing.DrawingStyle
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.core.chartmath.drawing.Tombstone

import java.util.UUID

import kotlin.collections.ArrayDeque

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Single owner of the drawing document: drawings + tombstones + tool state + undo.
 * Emits the document after every committed edit.
 */
class DrawingController(initial: DrawingDocument, private val clock: () -> Long) {

    // -- observable state (Compose needs State reads) -------------------------
    var drawings by mutableStateOf(initial.drawings); private set
    /**
     * Plain var rather than state: tombstones are only read through document() and the emitted
     * documents.
     */
    private var tombstones: List<Tombstone> = initial.deleted
    var activeTool by mutableStateOf<DrawingType?>(null); private set
    /**
     * Written only by setHiddenAll and restore, so every change is either an undo step or an
     * undo/redo.
     */
    private var hiddenAllState by mutableStateOf(false)
    val hiddenAll: Boolean get() = hiddenAllState
    var selectedId by mutableStateOf<String?>(null); private set
    /**
     * ArrayDeque is not observable, so these counts mirror the stack sizes for Compose;
     * syncHistoryFlags must run after every stack change.
     */
    private var undoCount by mutableIntStateOf(0)
    private var redoCount by mutableIntStateOf(0)
    val canUndo: Boolean get() = undoCount > 0
    val canRedo: Boolean get() = redoCount > 0
    /**
     * Publicly settable and not part of the undo snapshot.
     */
    var magnet by mutableStateOf(MagnetMode.WEAK)

    // -- internal gesture state ----------------------------------------------
    internal var draft by mutableStateOf<DrawingDraft?>(null)
    /**
     * Only setPreview, commitPreview, cancelPreview and cleanup paths write it.
     */
    internal var preview by mutableStateOf<Drawing?>(null); private set
    internal var measure by mutableStateOf<MeasureDraft?>(null)
    internal var readout by mutableStateOf<Readout?>(null)
    internal var swatchesOpen by mutableStateOf(false)
    internal var textRequest by mutableStateOf<TextRequest?>(null)
    internal var settingsId by mutableStateOf<String?>(null)
    internal var notice by mutableStateOf<DrawingNotice?>(null)
    internal var revealId by mutableStateOf<String?>(null)

    internal var texts: DrawingTexts? = null

    // -- undo ----------------------------------------------------------------
    private data class Step(val drawings: List<Drawing>, val deleted: List<Tombstone>, val hiddenAll: Boolean)

    /**
     * Each entry is the state just before an edit; pushUndo drops the oldest once there are more
     * than MAX_UNDO.
     */
    private val undo = ArrayDeque<Step>()
    private val redo = ArrayDeque<Step>()

    // -- edit stream ---------------------------------------------------------
    private val editsFlow = MutableSharedFlow<DrawingDocument>(
        extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * With one extra buffer slot and DROP_OLDEST, tryEmit never fails, and a slow collector skips
     * to the newest emission, which still carries the whole document.
     */
    val edits: Flow<DrawingDocument> = editsFlow.asSharedFlow()

    /**
     * Replaceable so callers can supply their own id source.
     */
    internal var newId: () -> String = { UUID.randomUUID().toString() }
    internal val layer: ChartLayer = DrawingLayer(this)
    /** Last-used style per type, used as the default for new drawings. */
    private val lastStyle = hashMapOf<DrawingType, DrawingStyle>()

    /**
     * True while either a drawing tool or the measure tool is armed.
     */
    internal val placing: Boolean get() = activeTool != null || measuring
    /** At most 200 drawings per document. */
    internal val atLimit get() = drawings.size >= 200

    /** True while the measure tool is armed. */
    internal var measuring by mutableStateOf(false); private set

    /** Keep the tool active after a placement. */
    internal var keepTool by mutableStateOf(false); private set

    // -- tool lifecycle ------------------------------------------------------

    fun startTool(type: DrawingType, keep: Boolean = false) {
        // With 200 drawings the tool is never armed; a LIMIT notice is posted instead.
        if (atLimit) { showNotice(DrawingNotice.Kind.LIMIT); return }
        // Unhiding is recorded as its own undo step, before any drawing is added.
        if (hiddenAll) setHiddenAll(false)
        clearGesture()
        activeTool = type
        keepTool = keep
        selectedId = null
    }

    /**
     * Measuring and a drawing tool are exclusive: arming measure disarms the tool and its keep
     * flag.
     */
    fun startMeasure() {
        clearGesture()
        activeTool = null
        keepTool = false
        measuring = true
        selectedId = null
    }

    fun cancelTool() {
        activeTool = null
        keepTool = false
        measuring = false
        clearGesture()
    }

    /**
     * An unknown id is ignored and the selection stays. Null clears it. Any real change of
     * selection closes the swatches.
     */
    fun select(id: String?) {
        if (id != null && drawings.none { it.id == id }) return
        if (selectedId != id) swatchesOpen = false
        selectedId = id
    }

    /**
     * Mutates one drawing as a single undo step. A transform that changes nothing
     * but the timestamp records no step.
     */
    fun update(id: String, transform: (Drawing) -> Drawing) {
        // A missing id makes the call a no-op.
        val i = drawings.indexOfFirst { it.id == id }
        if (i < 0) return
        val before = drawings[i]
        // The transform cannot change the id, and updatedAt always comes from the clock.
        val next = transform(before).copy(id = before.id, updatedAt = clock())
        // Compares with the old timestamp put back, so a transform that returns its input
        // unchanged records no step and emits nothing.
        if (next.copy(updatedAt = before.updatedAt) == before) return
        // Remembers the new style per type so the next created drawing of that type starts with
        // it.
        if (next.style != before.style) lastStyle[next.type] = next.style
        commit(drawings.toMutableList().also { it[i] = next })
    }

    fun delete(id: String) {
        if (drawings.none { it.id == id }) return
        // All tombstones from one call share a single timestamp.
        val now = clock()
        // Clears UI references to the removed drawing before the commit emits.
        if (selectedId == id) selectedId = null
        if (preview?.id == id) preview = null
        if (settingsId == id) settingsId = null
        commit(drawings.filterNot { it.id == id }, tombstones + Tombstone(id, now))
    }

    fun deleteAll() {
        if (drawings.isEmpty()) return
        val now = clock()
        selectedId = null
        preview = null
        settingsId = null
        commit(emptyList(), tombstones + drawings.map { Tombstone(it.id, now) })
    }

    /**
     * Setting the current value is a no-op; otherwise it is one undo step and emits like a drawing
     * edit.
     */
    fun setHiddenAll(hidden: Boolean) {
        if (hidden == hiddenAllState) return
        pushUndo()
        hiddenAllState = hidden
        if (hidden) {
            selectedId = null
            preview = null
        }
        emit()
    }

    fun undo() {
        val previous = undo.removeLastOrNull() ?: return
        // The current state goes onto the opposite stack before restoring, so redo can return to
        // it. Redo is not cleared here because pushUndo is bypassed.
        redo.addLast(current())
        restore(previous)
    }

    fun redo() {
        val next = redo.removeLastOrNull() ?: return
        undo.addLast(current())
        restore(next)
    }

    /** Replaces the whole document and clears the undo history, without emitting. */
    fun replace(document: DrawingDocument) {
        // Gesture state such as draft or textRequest is not cleared; only selection, preview and
        // settings ids that no longer resolve are dropped.
        drawings = document.drawings
        tombstones = document.deleted
        undo.clear(); redo.clear()
        syncHistoryFlags()
        dropMissingSelection()
    }

    fun document(): DrawingDocument = DrawingDocument(drawings = drawings, deleted = tombstones)

    // -- internal mutation used by the interaction layer ----------------------

    internal fun add(drawing: Drawing): Boolean {
        // At the limit the add fails, and the tool is cancelled so placement stops.
        if (atLimit) {
            showNotice(DrawingNotice.Kind.LIMIT)
            cancelTool()
            return false
        }
        commit(drawings + drawing)
        // A kept tool leaves nothing selected so the next placement can start. Otherwise the new
        // drawing is selected and the tool disarmed.
        if (keepTool) {
            selectedId = null
        } else {
            activeTool = null
            selectedId = drawing.id
        }
        draft = null
        swatchesOpen = false
        // The limit is checked again after adding: with 199 drawings, adding the 200th disarms
        // even a kept tool.
        if (atLimit) {
            activeTool = null
            keepTool = false
        }
        return true
    }

    internal fun create(type: DrawingType, anchors: List<Anchor>, text: String? = null): Drawing =
        DrawingEdit.create(newId(), type, anchors, clock(), lastStyle[type] ?: DrawingStyle(), text)

    internal fun drawing(id: String?): Drawing? = id?.let { key -> drawings.firstOrNull { it.id == key } }

    // -- preview / session lifecycle ------------------------------------------

    internal fun setPreview(drawing: Drawing?) {
        preview = drawing
    }

    /** Materializes the adjusted preview as one undo step. */
    internal fun commitPreview() {
        // Clearing the preview first means nothing is left behind even if update finds the drawing
        // gone or unchanged.
        val adjusted = preview ?: return
        preview = null
        readout = null
        update(adjusted.id) {
            // Geometry from the preview; styling, text, levels and flags survive the drag.
            adjusted.copy(
                style = it.style, text = it.text, levels = it.levels, locked = it.locked, visible = it.visible,
            )
        }
    }

    internal fun cancelPreview() {
        preview = null
        readout = null
    }

    internal fun finishMeasure(result: MeasureDraft) {
        // The result stays in measure after the tool disarms, until clearGesture removes it.
        measuring = false
        measure = result
        readout = null
    }

    /** Opens the in-chart text editor. */
    internal fun requestNewText(anchor: Anchor) {
        draft = null
        readout = null
        textRequest = TextRequest(anchor, null, "")
    }

    internal fun requestEditText(id: String) {
        val note = drawing(id) ?: return
        // Null anchor plus an id marks an edit; finishText branches on editId.
        textRequest = TextRequest(null, id, note.text.orEmpty())
    }

    /** Commits or cancels the text editor. Blank text on a new note leaves the tool unless it is kept. */
    internal fun finishText(request: TextRequest, text: String?) {
        textRequest = null
        // A null text means the editor was cancelled, and it is treated the same as blank content.
        val content = text?.let(DrawingSpec::normalizeText)
        if (content.isNullOrBlank()) {
            // Blank content leaves an existing note unchanged; for a new note it also disarms the
            // tool unless it is kept.
            if (request.editId == null && !keepTool) cancelTool()
            return
        }
        if (request.editId != null) {
            update(request.editId) { it.copy(text = content) }
        } else {
            // New notes go through add, so they obey the drawing limit and the tool rules.
            request.anchor?.let { add(create(DrawingType.TEXT_NOTE, listOf(it), text = content)) }
        }
    }

    /** Posts a timestamped notice for the UI. */
    internal fun showNotice(kind: DrawingNotice.Kind) {
        // The timestamp makes two notices of the same kind distinct values.
        notice = DrawingNotice(kind, clock())
    }

    /** Unhides everything, selects the drawing and marks it to be revealed. */
    internal fun reveal(id: String) {
        // Unhiding first matters because dropMissingSelection and setHiddenAll clear the selection
        // while everything is hidden.
        if (hiddenAll) setHiddenAll(false)
        cancelTool()
        select(id)
        revealId = id
    }

    private fun clearGesture() {
        draft = null
        measure = null
        readout = null
        preview = null
        swatchesOpen = false
    }

    /**
     * Tombstones default to the current list, so plain edits keep them unchanged.
     */
    private fun commit(next: List<Drawing>, deleted: List<Tombstone> = tombstones) {
        pushUndo()
        drawings = next
        tombstones = deleted
        emit()
    }

    private fun pushUndo() {
        undo.addLast(current())
        while (undo.size > MAX_UNDO) undo.removeFirst()
        // Any new edit clears redo, discarding the undone branch.
        redo.clear()
        syncHistoryFlags()
    }

    private fun restore(step: Step) {
        drawings = step.drawings
        tombstones = step.deleted
        // The hidden flag is restored together with the drawings, because setHiddenAll records it
        // as an undo step.
        hiddenAllState = step.hiddenAll
        dropMissingSelection()
        syncHistoryFlags()
        emit()
    }

    private fun dropMissingSelection() {
        val ids = drawings
        if (selectedId != null && ids.none { it.id == selectedId }) selectedId = null
        // preview is checked by id because it holds a copy of the drawing, not a reference.
        if (preview != null && ids.none { it.id == preview?.id }) preview = null
        if (settingsId != null && ids.none { it.id == settingsId }) settingsId = null
        // Nothing is selectable while everything is hidden.
        if (hiddenAll) selectedId = null
    }

    /**
     * Snapshots hold list references; they stay valid because edits here always assign new lists
     * instead of changing the old ones.
     */
    private fun current() = Step(drawings, tombstones, hiddenAll)

    private fun syncHistoryFlags() {
        undoCount = undo.size
        redoCount = redo.size
    }

    private fun emit() {
        editsFlow.tryEmit(document())
    }

    private companion object {
        /**
         * With 50 stored steps, the 51st edit drops the oldest snapshot.
         */
        const val MAX_UNDO = 50
    }
}
