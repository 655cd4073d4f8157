/*
 * Renders a reusable top bar with a back arrow, plus an edit screen for the user's selected
 * symbols, where rows can be deleted or reordered by dragging a handle or through accessibility
 * actions. EditSymbolsPage copies the view model's selected list into a local mutable list and
 * changes that list directly while the user works. After each delete, accessibility move, or drag
 * end or cancel, it sends the resulting symbol order to viewModel.save. A separate effect shows
 * the view model's messages in a snackbar that sits over the page.
 */
package com.brinolix.client.feature.trade.symbols

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DragHandle
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.SymbolOrder
import com.brinolix.client.feature.trade.ui.LoadingBlock
import kotlin.math.roundToInt

/**
 * Lays out a fixed-height row with three parts: the back button, a title column that takes the
 * remaining width, and an optional trailing actions slot. The subtitle line is drawn only when it
 * is non-null, so a bar without one is a single text line. Title and subtitle are each held to one
 * line, and only the subtitle ends in an ellipsis.
 */
@Composable
fun BackTopBar(
    title: String,
    onBack: () -> Unit,
    subtitle: String? = null,
    actions: @Composable () -> Unit = {},
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .padding(horizontal = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(
                Icons.AutoMirrored.Rounded.ArrowBack,
                contentDescription = stringResource(R.string.trade_pro_back),
                tint = TxTheme.colors.textPrimary,
            )
        }
        // weight(1f) takes the width left over by the button and actions, which pushes the actions
        // to the end. The heading semantics let screen readers jump to this title.
        Column(Modifier.weight(1f).semantics { heading() }) {
            Text(title, style = TxType.titleL, color = TxTheme.colors.textPrimary, maxLines = 1)
            if (subtitle != null) {
                Text(
                    subtitle,
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Whatever the caller passes is placed after the title, so several icons appear in a row
        // at the trailing edge.
        actions()
    }
}

/**
 * Fixed height of each edit row. The drag math adds 1.dp to it for the divider drawn under every
 * row.
 */
private val EDIT_ROW_HEIGHT = 64.dp

/**
 * Keyed on the view model, so collection starts once per view model instance and is cancelled when
 * this composable leaves composition. Each emitted message is shown as a snackbar in the current
 * resources.
 */
@Composable
private fun MessagesEffect(viewModel: SymbolListViewModel, host: SnackbarHostState) {
    val resources = LocalResources.current
    LaunchedEffect(viewModel) {
        viewModel.messages.collect(TradeMessageCollector(host, resources))
    }
}

/** Reorder / delete existing selected symbols. */
@Composable
fun EditSymbolsPage(
    onBack: () -> Unit,
    onAddSymbol: () -> Unit,
    viewModel: SymbolListViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // updates that arrive while the page is stopped show up on return.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition and keeps any snackbar currently on
    // screen.
    val snackbar = remember { SnackbarHostState() }
    MessagesEffect(viewModel, snackbar)

    // Drag-and-drop reorder. [rows] is the local working order; a change to the selected
    // symbols resyncs it, but never mid-drag.
    val rows = remember { mutableStateListOf<SymbolChoice>() }
    // dragging holds the symbol of the row being dragged, or null when idle. dragOffset is the
    // vertical pixel offset not yet turned into a swap.
    var dragging by remember { mutableStateOf<String?>(null) }
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // This reruns only when state.selected changes. If a change lands mid-drag, it is skipped and
    // not retried when the drag ends, so the local order stays until the next change to the
    // selection.
    LaunchedEffect(state.selected) {
        if (dragging == null) {
            rows.clear()
            rows.addAll(state.selected)
        }
    }
    // Remembered per view model, so the action lambdas capture one stable function. It reads rows
    // when called, so it always saves the order as it stands at that moment, as a list of symbol
    // strings.
    val save: () -> Unit = remember(viewModel) { { viewModel.save(rows.map(SymbolChoice::symbol)) } }
    // Pixel distance between two row tops: the row plus its divider. For example, at density 2.0
    // this gives 65dp × 2 = 130px.
    val rowHeightPx = with(LocalDensity.current) { (EDIT_ROW_HEIGHT + 1.dp).toPx() }
    val colors = TxTheme.colors

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            BackTopBar(
                title = stringResource(R.string.trade_pro_selected_symbols),
                onBack = onBack,
                actions = {
                    IconButton(onClick = onAddSymbol) {
                        Icon(
                            Icons.Rounded.AddCircleOutline,
                            contentDescription = stringResource(R.string.trade_pro_add_symbol),
                            tint = colors.textPrimary,
                        )
                    }
                },
            )
            // The loading block shows only while nothing is held locally. Once rows exist, they
            // stay visible during a reload instead of being replaced by a spinner.
            when {
                state.loading && rows.isEmpty() -> LoadingBlock()
                rows.isEmpty() -> EmptyState(
                    icon = Icons.Rounded.StarOutline,
                    title = stringResource(R.string.trade_pro_list_empty_title),
                    subtitle = stringResource(R.string.trade_pro_list_empty_subtitle),
                    actionLabel = stringResource(R.string.trade_pro_add_symbol),
                    onAction = onAddSymbol,
                )
                else -> Column(
                    Modifier
                        .fillMaxSize()
                        // Scrolling is disabled while a row is dragged.
                        .verticalScroll(rememberScrollState(), enabled = dragging == null),
                ) {
                    // Keying by symbol ties each row's remembered state and pointerInput to its
                    // symbol, not to its position, so moving a row does not reset its gesture.
                    rows.forEachIndexed { index, choice ->
                        key(choice.symbol) {
                            // Only the row whose symbol matches dragging gets the raised, offset,
                            // highlighted look.
                            val isDragged = dragging == choice.symbol
                            val moveUpLabel = stringResource(R.string.trade_pro_move_up)
                            val moveDownLabel = stringResource(R.string.trade_pro_move_down)
                            // Live index for the drag gesture (the row is keyed by symbol, so the
                            // gesture block is not recreated when it shifts).
                            val currentIndex by rememberUpdatedState(index)
                            // zIndex draws the dragged row above its neighbours. translationY is
                            // applied in graphicsLayer, so following the finger only redraws the
                            // row and does not lay it out again.
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .height(EDIT_ROW_HEIGHT)
                                    .zIndex(if (isDragged) 1f else 0f)
                                    .graphicsLayer {
                                        translationY = if (isDragged) dragOffset else 0f
                                    }
                                    .background(if (isDragged) colors.surface2 else colors.bg)
                                    .semantics {
                                        // Accessible reorder: move the row up/down without the
                                        // drag gesture.
                                        customActions =
                                            listOfNotNull(
                                                if (index > 0) {
                                                    // index is the one captured in this composition.
                                                    // Moving and saving changes rows, which recomposes
                                                    // the list and rebuilds these actions with the new
                                                    // indices.
                                                    CustomAccessibilityAction(moveUpLabel) {
                                                        SymbolOrder.move(rows, index, index - 1)
                                                        save()
                                                        true
                                                    }
                                                } else {
                                                    null
                                                },
                                                if (index < rows.lastIndex) {
                                                    // Offered only when the row is not last, so index +
                                                    // 1 always stays in range.
                                                    CustomAccessibilityAction(moveDownLabel) {
                                                        SymbolOrder.move(rows, index, index + 1)
                                                        save()
                                                        true
                                                    }
                                                } else {
                                                    null
                                                },
                                            )
                                    }
                                    .padding(start = TxSpace.gutter),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Text(choice.symbol, style = TxType.titleS, color = colors.textPrimary)
                                    Text(
                                        choice.description,
                                        style = TxType.bodyS,
                                        color = colors.textTertiary,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                }
                                // Removes by the index from this composition, then saves at once.
                                // The later change to state.selected resyncs rows, unless a drag
                                // is in progress.
                                IconButton(onClick = { rows.removeAt(index); save() }) {
                                    Icon(
                                        Icons.Rounded.Delete,
                                        contentDescription =
                                            stringResource(
                                                R.string.trade_pro_remove_symbol,
                                                choice.symbol,
                                            ),
                                        tint = colors.textSecondary,
                                    )
                                }
                                // The handle is sized to the minimum touch target. Its
                                // pointerInput is keyed on the symbol, so the gesture keeps
                                // running while the row changes position.
                                Box(
                                    Modifier
                                        .size(TxSize.minTouchTarget)
                                        .pointerInput(choice.symbol) {
                                            // End and cancel both clear the drag and save, so a
                                            // reorder made before a cancelled gesture is still
                                            // persisted.
                                            detectDragGestures(
                                                onDragStart = {
                                                    dragging = choice.symbol
                                                    dragOffset = 0f
                                                },
                                                onDragEnd = {
                                                    dragging = null
                                                    dragOffset = 0f
                                                    save()
                                                },
                                                onDragCancel = {
                                                    dragging = null
                                                    dragOffset = 0f
                                                    save()
                                                },
                                            ) { change, amount ->
                                                change.consume()
                                                // amount.y is the change since the last event, so
                                                // dragOffset builds up the total drift from the
                                                // row's current slot.
                                                dragOffset += amount.y
                                                // Swap with a neighbour once the row has moved
                                                // past half a row height.
                                                val from = currentIndex
                                                // Rounding sets the half-row threshold. With
                                                // rowHeightPx 130 and dragOffset 70, 70/130 ≈ 0.54
                                                // rounds to 1 step, while 60/130 ≈ 0.46 rounds to 0.
                                                // A fast drag can give several steps in one event.
                                                val steps = (dragOffset / rowHeightPx).roundToInt()
                                                // Clamping keeps the target inside the list. At the
                                                // first or last slot, to equals from, so no move
                                                // happens and dragOffset keeps growing past the
                                                // edge.
                                                val to = (from + steps).coerceIn(0, rows.lastIndex)
                                                if (to != from) {
                                                    SymbolOrder.move(rows, from, to)
                                                    // Subtracts the distance the slot moved so the row
                                                    // stays under the finger. For example, from 2 to 3
                                                    // with offset 70 leaves 70 − 130 = −60, which is the
                                                    // same screen position measured from the new slot.
                                                    dragOffset -= (to - from) * rowHeightPx
                                                }
                                            }
                                        },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Screen readers get a description for the handle, but they
                                    // reorder through the row's custom actions.
                                    Icon(
                                        Icons.Rounded.DragHandle,
                                        // Accessible reorder = the "Move up"/"Move down"
                                        // custom actions on the row, not this gesture.
                                        contentDescription = stringResource(R.string.trade_pro_drag),
                                        tint = colors.textTertiary,
                                    )
                                }
                            }
                            // The divider under each row is why rowHeightPx adds 1.dp to
                            // EDIT_ROW_HEIGHT. HorizontalDivider's default thickness is 1.dp.
                            HorizontalDivider(
                                color = colors.stroke1,
                                modifier = Modifier.padding(start = TxSpace.gutter),
                            )
                        }
                    }
                }
            }
        }
        // The host is placed last in the outer Box, so snackbars are drawn over the list at the
        // bottom center.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}
