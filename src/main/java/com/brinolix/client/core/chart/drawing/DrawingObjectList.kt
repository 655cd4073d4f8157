/*
 * Renders a height-capped, scrollable list of a DrawingController's drawings, newest first. Each
 * row shows an icon tinted with the drawing's colour, a name, a localized creation time, and
 * visibility, lock and delete buttons. DrawingObjectList reads the controller's drawings and
 * selectedId, builds one date formatter per locale and hands per-row lambdas to ObjectRow, which
 * wires them to RowIcon buttons. Tapping a row only calls onActivate, while the buttons call the
 * controller directly.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chartmath.drawing.Drawing
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Maximum list height in dp, so a long list scrolls instead of growing without bound.
 */
private const val MaxListHeightDp = 480

/**
 * Керуючий список всіх об’єктів графіка: вибір, видимість, блокування та видалення.
 */
@Composable
fun DrawingObjectList(
    controller: DrawingController,
    onActivate: (String) -> Unit,
) {
    val drawings = controller.drawings
    // With no drawings, an empty-state message is shown and the function returns before any
    // formatter or list is built.
    if (drawings.isEmpty()) {
        Text(
            text = stringResource(R.string.chart_drawing_objects_empty),
            style = TxType.bodyM,
            color = TxTheme.colors.textTertiary,
            modifier = Modifier.padding(vertical = TxSpace.s7),
        )
        return
    }

    // The first configured locale sets the month names; Locale.getDefault() covers a null first
    // entry.
    val locale = LocalConfiguration.current.locales[0] ?: Locale.getDefault()
    // Remembered per locale, so the formatter is rebuilt only when the locale changes. The zone is
    // the system default, so createdAt epoch millis of 0 render as local wall-clock time, e.g. "1
    // Jan 1970, 00:00" under UTC with an English locale.
    val formatter = remember(locale) {
        DateTimeFormatter
            .ofPattern("d MMM yyyy, HH:mm", locale)
            .withZone(ZoneId.systemDefault())
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = MaxListHeightDp.dp),
    ) {
        // asReversed puts the controller's last drawing at the top. Keying by id keeps each row
        // tied to its drawing as items are added or removed, so ids must be unique.
        items(drawings.asReversed(), key = { it.id }) { drawing ->
            val created = formatter.format(Instant.ofEpochMilli(drawing.createdAt))
            // The toggle lambdas capture this composition's drawing and send the opposite of the
            // flag currently shown.
            ObjectRow(
                drawing = drawing,
                created = created,
                selected = drawing.id == controller.selectedId,
                onClick = { onActivate(drawing.id) },
                onToggleVisible = { controller.update(drawing.id) { it.copy(visible = !drawing.visible) } },
                onToggleLock = { controller.update(drawing.id) { it.copy(locked = !drawing.locked) } },
                onDelete = { controller.delete(drawing.id) },
            )
        }
    }
}

@Composable
private fun ObjectRow(
    drawing: Drawing,
    created: String,
    selected: Boolean,
    onClick: () -> Unit,
    onToggleVisible: () -> Unit,
    onToggleLock: () -> Unit,
    onDelete: () -> Unit,
) {
    // The tool derived from the drawing type supplies both the fallback name and the glyph.
    val tool = DrawingTool.of(drawing.type)
    // The name is the first line of non-blank text, else the tool's name. For example,
    // "Support\nzone" shows "Support", while "  " falls back to the tool name.
    val name = drawing.text?.takeIf { it.isNotBlank() }?.lineSequence()?.first()
        ?: stringResource(tool.nameRes)
    // The colour's ordinal indexes the theme's chart series palette, and an ordinal past its end
    // falls back to the primary text colour.
    val lineColor = TxTheme.colors.chartSeries.getOrElse(drawing.style.color.ordinal) {
        TxTheme.colors.textPrimary
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative because the name text and button descriptions already carry the
        // meaning.
        Icon(
            imageVector = tool.glyph.imageVector,
            contentDescription = null,
            tint = lineColor,
            modifier = Modifier.size(24.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // Hidden drawings keep their row but the name is dimmed.
            Text(
                text = name,
                style = TxType.bodyL,
                color = if (drawing.visible) TxTheme.colors.textPrimary else TxTheme.colors.textTertiary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Selection is signalled only by the colour of this creation line.
            Text(
                text = stringResource(R.string.chart_drawing_created, created),
                style = TxType.bodyS,
                color = if (selected) TxTheme.colors.primaryText else TxTheme.colors.textTertiary,
                maxLines = 1,
            )
        }
        // The description names the action a tap will perform, such as hide while the drawing is
        // visible, followed by the drawing's name.
        RowIcon(
            icon = if (drawing.visible) Icons.Rounded.Visibility else Icons.Rounded.VisibilityOff,
            description = stringResource(
                if (drawing.visible) R.string.chart_drawing_a11y_hide else R.string.chart_drawing_a11y_show,
                name,
            ),
            onClick = onToggleVisible,
        )
        // active tints the lock icon with the highlight colour only while the drawing is locked.
        RowIcon(
            icon = if (drawing.locked) Icons.Rounded.Lock else Icons.Rounded.LockOpen,
            description = stringResource(
                if (drawing.locked) R.string.chart_drawing_a11y_unlock else R.string.chart_drawing_a11y_lock,
                name,
            ),
            onClick = onToggleLock,
            active = drawing.locked,
        )
        RowIcon(
            icon = Icons.Rounded.DeleteOutline,
            description = stringResource(R.string.chart_drawing_a11y_delete, name),
            onClick = onDelete,
        )
    }
}

@Composable
private fun RowIcon(
    icon: ImageVector,
    description: String,
    onClick: () -> Unit,
    active: Boolean = false,
) {
    // The button uses the theme's minimum touch target, and the 22dp icon sits inside it.
    IconButton(onClick = onClick, modifier = Modifier.size(TxSize.minTouchTarget)) {
        Icon(
            imageVector = icon,
            contentDescription = description,
            tint = if (active) TxTheme.colors.primaryText else TxTheme.colors.textSecondary,
            modifier = Modifier.size(22.dp),
        )
    }
}
