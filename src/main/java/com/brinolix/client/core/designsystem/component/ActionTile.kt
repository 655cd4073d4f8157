/*
 * Draws a tappable tile with an icon stacked above a one-line centred label, on the theme's
 * surface2 background with rounded corners. When locked is true, the icon becomes a lock glyph and
 * the icon and label colours are muted. The click handler stays attached in both states, so the
 * caller decides what a tap on a locked tile does.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/**
 * Плитка-действие: минимальная высота [TxSize.minTouchTarget], скругление [TxRadius.s],
 * фон `surface2`, подпись в одну строку с autoSize от 10sp до [TxType.labelM].
 * Высота — по контенту.
 *
 * [locked] — вместо [icon] показывается иконка замка, цвета приглушены; нажатие
 * по-прежнему передаётся в [onClick].
 */
@Composable
fun TxActionTile(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    locked: Boolean = false,
) {
    // Theme colours are read once here and reused for the background, the icon tint and the label
    // colour.
    val colors = TxTheme.colors
    // Modifier order matters here: clip comes before background and clickable, so both the fill
    // and the press ripple follow the rounded shape. Padding comes last, so the padded area still
    // reacts to taps. heightIn sets only a lower bound, so a taller icon or label makes the tile
    // taller.
    Column(
        modifier = modifier
            .heightIn(min = TxSize.minTouchTarget)
            .clip(RoundedCornerShape(TxRadius.s))
            .background(colors.surface2)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.s2, vertical = TxSpace.s4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no description of its own, so accessibility services get the button's name
        // from the label text.
        Icon(
            imageVector = if (locked) Icons.Rounded.Lock else icon,
            contentDescription = null,
            tint = if (locked) colors.textTertiary else colors.primaryText,
        )
        // StepBased autoSize tries sizes from labelM.fontSize down to 10sp in 0.5sp steps and
        // keeps the largest size that fits on one line. For a 12sp labelM it would try 12, 11.5,
        // 11, 10.5 and then 10. The ellipsis appears only when even 10sp is too wide. softWrap =
        // false stops the label from ever breaking onto a second line.
        Text(
            text = label,
            style = TxType.labelM,
            color = if (locked) colors.textSecondary else colors.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            autoSize = TextAutoSize.StepBased(
                minFontSize = ACTION_LABEL_MIN_SIZE,
                maxFontSize = TxType.labelM.fontSize,
                stepSize = ACTION_LABEL_STEP,
            ),
            softWrap = false,
            modifier = Modifier.padding(top = TxSpace.s2),
        )
    }
}

/**
 * This is the smallest size autoSize may shrink the label to; a label that still does not fit at
 * this size is cut off with an ellipsis.
 */
private val ACTION_LABEL_MIN_SIZE = 10.sp
/**
 * A smaller step gives a closer fit but needs more measuring passes to find it.
 */
private val ACTION_LABEL_STEP = 0.5.sp
