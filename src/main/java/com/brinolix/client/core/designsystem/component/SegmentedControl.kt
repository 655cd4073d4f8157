/*
 * Draws a horizontal pill of equal-width text segments where one chosen index is marked by a
 * background thumb that slides to it. The component keeps no selection state of its own: the
 * caller passes selectedIndex, taps report an index through onSelect, and the thumb only moves
 * once the caller passes a new index. The thumb and the row of labels are sized from the same
 * inner width, so the thumb lines up with the label boxes.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

// Small gap between the control's outer edge and the moving selection thumb.
private val INSET = 2.dp

/**
 * Segmented pill control: a sunken [TxSize.segmentedControl]-tall track
 * holding equal-width segments, with one selected segment shown as a raised
 * thumb that slides between positions.
 *
 * Reads geometry off the slot via `BoxWithConstraints`: the thumb offset and
 * the per-segment width are derived from the available width each
 * composition, computed as `maxWidth / options.size`.
 *
 * @param options Labels, one per segment; must be non-empty.
 * @param selectedIndex Index of the selected segment; drives the sliding
 *   thumb. [onSelect] fires with the tapped segment's index.
 */
@Composable
fun SegmentedControl(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Checked on every composition; an empty list throws here before any layout runs.
    require(options.isNotEmpty()) { "SegmentedControl needs at least one segment" }

    // The padding sits before the content in this modifier chain, so the content's maxWidth is the
    // track width minus INSET on each side.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(TxSize.segmentedControl)
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface2)
            .padding(INSET),
    ) {
        // Example: a 300dp track leaves 296dp inside, and with three segments each is about
        // 98.67dp.
        val segmentWidth = maxWidth / options.size
        // The target is the selected segment's left edge; continuing the example, index 2 gives
        // about 197.33dp. A change of index or of width moves the thumb over 220 ms.
        val thumbOffset by animateDpAsState(
            targetValue = segmentWidth * selectedIndex,
            animationSpec = tween(durationMillis = 220),
            label = "segmentThumb",
        )

        // Thumb is placed BEFORE the labels Row so it renders underneath.
        Box(
            modifier = Modifier
                .offset { IntOffset(thumbOffset.roundToPx(), 0) }
                .width(segmentWidth)
                .fillMaxHeight()
                .clip(RoundedCornerShape(TxRadius.m - INSET))
                .background(TxTheme.colors.surface3),
        )

        // Equal weights split the same inner width used for segmentWidth, so each label box
        // matches the thumb's width and position.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .selectableGroup(),
        ) {
            // onSelect fires for every tap, including a tap on the segment that is already
            // selected.
            options.forEachIndexed { index, label ->
                val selected = index == selectedIndex
                // Role.Tab inside the selectableGroup lets accessibility services announce each
                // segment as a tab with its selected state.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .selectable(
                            selected = selected,
                            onClick = { onSelect(index) },
                            role = Role.Tab,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // maxLines = 1 keeps a long label to one line so it stays inside the
                    // fixed-height track.
                    Text(
                        text = label,
                        color = if (selected) {
                            TxTheme.colors.textPrimary
                        } else {
                            TxTheme.colors.textSecondary
                        },
                        maxLines = 1,
                        style = TxType.labelM,
                    )
                }
            }
        }
    }
}
