/*
 * Draws the app's pill and tag chips as Compose composables, with colours, sizes and spacing taken
 * from TxTheme tokens. FilterChipRow lays out one TxFilterChip per FilterChipItem and adds the
 * item's key to each toggle before passing it up. None of the chips keep their own selection
 * state. The caller must keep the state and recompose with an updated list for a tap to show.
 * LinkChip and StatusChip stand alone: one reports a click, the other only displays a tone.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

    /**
     * Chip để lọc/gán nhãn. Đang [selected] thì nền surface3 + tích ✓; không thì nền surface2.
     * Bo pill, text labelM.
     */
    @Composable
    fun TxFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ) {
    // Colours are read once from the theme so the background, icon tint and text colour all come
    // from the same palette.
    val c = TxTheme.colors
    // Modifier order matters here: clip comes before background and toggleable, so both the fill
    // and the touch ripple follow the pill shape. Padding comes last, so the whole chip, padding
    // included, responds to taps.
    Row(
    modifier =
    modifier
    .height(TxSize.chip)
    .clip(RoundedCornerShape(TxRadius.pill))
    .background(if (selected) c.surface3 else c.surface2)
    .toggleable(value = selected, role = Role.Checkbox, onValueChange = { onClick() })
    .padding(horizontal = TxSpace.s4),
    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    verticalAlignment = Alignment.CenterVertically,
    ) {
    // The check icon is only added when selected, so the chip gets wider by the icon plus the s2
    // gap when it turns on.
    if (selected) {
    Icon(
    imageVector = Icons.Rounded.Check,
    contentDescription = null,
    modifier = Modifier.size(TxSize.iconInline),
    tint = c.textPrimary,
    )
    }
    // toggleable reports every tap to onClick; the caller decides what the tap changes.
    Text(
    text = label,
    style = TxType.labelM,
    color = if (selected) c.textPrimary else c.textSecondary,
    )
    }
    }

    /**
     * Hàng chip lọc cuộn ngang (LazyRow). Mỗi chip là một [TxFilterChip]
     * có nhãn + trạng thái bật riêng, [onToggle] báo (key, bật/tắt) cho caller cập nhật.
     */
    @Composable
    fun FilterChipRow(
    chips: List<FilterChipItem>,
    onToggle: (key: String, selected: Boolean) -> Unit,
    modifier: Modifier = Modifier,
    ) {
    LazyRow(
    modifier = modifier,
    contentPadding = PaddingValues(horizontal = TxSpace.gutter),
    horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
    // Items are keyed by chip.key, so keys must be unique within the list, because LazyRow rejects
    // duplicate keys. Stable keys also keep item identity when the list is reordered.
    items(chips.size, key = { chips[it].key }) { i ->
    val chip = chips[i]
    // The lambda wraps the new boolean with this chip's key, so the caller learns which item
    // changed without tracking indexes.
    TxFilterChip(
    label = chip.label,
    selected = chip.selected,
    onClick = { onToggle.invoke(chip.key, !chip.selected) },
    )
    }
    }
    }

    /**
     * Link chip. Khác [TxFilterChip]: viền stroke2 + mũi tên →,
     * không tick. Bo pill, text primaryText labelM.
     */
    @Composable
    fun LinkChip(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    ) {
    val c = TxTheme.colors
    Row(
    modifier =
    modifier
    .height(TxSize.chip)
    .clip(RoundedCornerShape(TxRadius.pill))
    .border(BorderStroke(1.dp, c.stroke2), RoundedCornerShape(TxRadius.pill))
    .clickable(role = Role.Button, onClick = onClick)
    .padding(horizontal = TxSpace.s4),
    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    verticalAlignment = Alignment.CenterVertically,
    ) {
    // The label is placed before the arrow. The auto-mirrored icon flips direction in
    // right-to-left layouts.
    Text(text = label, style = TxType.labelM, color = c.primaryText)
    Icon(
    imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
    contentDescription = null,
    modifier = Modifier.size(TxSize.iconInline),
    tint = c.primaryText,
    )
    }
    }

    /**
     * Chip trạng thái — tông màu theo [StatusTone]: nền container đặc, chữ
     * content, text labelS, bo xs.
     */
    @Composable
    fun StatusChip(
    text: String,
    tone: StatusTone,
    modifier: Modifier = Modifier,
    ) {
    val c = TxTheme.colors
    // Each tone maps to a pair of background and text colours, which are destructured here.
    val (container, content) =
    when (tone) {
    StatusTone.SUCCESS -> c.successContainer to c.success
    StatusTone.WARNING -> c.warningContainer to c.warning
    StatusTone.DANGER -> c.dangerContainer to c.danger
    StatusTone.INFO -> c.infoContainer to c.info
    // NEUTRAL has no dedicated tone colours, so it reuses the surface3 fill and secondary text.
    StatusTone.NEUTRAL -> c.surface3 to c.textSecondary
    }
    // Background is applied before padding, so the filled area includes the s3/s1 inset around the
    // text.
    Text(
    text = text,
    style = TxType.labelS,
    color = content,
    modifier =
    modifier
    .clip(RoundedCornerShape(TxRadius.xs))
    .background(container)
    .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
    )
    }
