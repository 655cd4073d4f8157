/*
 * Provides small Compose building blocks for the trade screens: label/value rows with collapsible
 * explanations, scrollable choice chips, list headers and section titles, order-side tags, PNL
 * tinting, switch rows, and loading, error and notice blocks. Every composable takes its colors,
 * spacing, type and sizes from the design-system tokens (TxTheme, TxSpace, TxType, TxSize,
 * TxRadius) rather than from parameters, so they all follow the active theme. Only InfoRow holds
 * state of its own. The others are stateless and pass user actions back to the caller through
 * callbacks such as onSelect, onCheckedChange, onRetry and onAction.
 */
package com.brinolix.client.feature.trade.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.TxFilterChip
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import java.util.Locale

/** Minimum row height — the minimum touch target. */
private val ROW_HEIGHT = TxSize.minTouchTarget

/**
 * A label/value row that owns an expandable explanation. Each row keeps its
 * own open/closed toggle (saved per [label]), so only the row the user
 * tapped opens.
 */
@Composable
fun InfoRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    info: String? = null,
    secondary: String? = null,
    valueColor: Color = TxTheme.colors.textPrimary,
) {
    // Keyed on label, so the open/closed state survives recreation through the saved-state
    // registry, and a row whose label changes starts closed again.
    var expanded by rememberSaveable(label) { mutableStateOf(false) }
    val c = TxTheme.colors

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header line is at least ROW_HEIGHT tall. The label group takes weight(1f), so the
        // value column keeps its natural width and stays pinned to the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = ROW_HEIGHT),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = label,
                    color = c.textSecondary,
                    style = TxType.bodyM,
                )
                // The icon and the expandable panel below are both gated on info being non-null,
                // so a row without info never shows a toggle and its expanded flag has no visible
                // effect.
                if (info != null) {
                    // The disclosure is a button: a click label + Role.Button
                    // describe it to accessibility services.
                    val toggleLabel = stringResource(
                        if (expanded) R.string.trade_info_hide else R.string.trade_info_show,
                    )
                    // The tappable Box is a full minTouchTarget square while the icon inside is
                    // only iconInline, which gives a larger hit area than the drawn glyph.
                    // Clipping before clickable keeps the press ripple pill-shaped.
                    Box(
                        modifier = Modifier
                            .size(TxSize.minTouchTarget)
                            .clip(RoundedCornerShape(TxRadius.pill))
                            .clickable(
                                role = Role.Button,
                                onClickLabel = toggleLabel,
                            ) { expanded = !expanded },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The tint reflects the toggle: primaryText while the panel is open,
                        // textTertiary while closed. The description formats the row's label into
                        // the trade_info_about string so each icon is announced per row.
                        Icon(
                            imageVector = Icons.Outlined.Info,
                            contentDescription = stringResource(R.string.trade_info_about, label),
                            modifier = Modifier.size(TxSize.iconInline),
                            tint = if (expanded) c.primaryText else c.textTertiary,
                        )
                    }
                }
            }
            // Stack the primary value over an optional secondary line, right-aligned.
            Column(horizontalAlignment = Alignment.End) {
                // The value is drawn in the numeric style with a caller-chosen color, for example
                // a PNL tint from pnlColor.
                Text(
                    text = value,
                    color = valueColor,
                    style = TxType.numS,
                    textAlign = TextAlign.End,
                )
                if (secondary != null) {
                    Text(
                        text = secondary,
                        color = c.textTertiary,
                        style = TxType.bodyS,
                        textAlign = TextAlign.End,
                    )
                }
            }
        }

        if (info != null) {
            // Modifier order matters here. The bottom padding comes before clip and background, so
            // the gap sits outside the tinted box, and the s4 padding after them insets the text
            // inside it.
            AnimatedVisibility(visible = expanded) {
                Text(
                    text = info,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = TxSpace.s3)
                        .clip(RoundedCornerShape(TxRadius.s))
                        .background(c.surface2)
                        .padding(TxSpace.s4),
                    color = c.textSecondary,
                    style = TxType.bodyS,
                )
            }
        }
    }
}

/**
 * One [TxFilterChip] per option, horizontally scrollable so a long option set
 * never clips at a narrow width. Selecting a chip reports its key.
 */
@Composable
fun ChoiceChips(
    items: List<FilterChipItem>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips are emitted in list order without explicit keys, so composition identity follows
        // position in items.
        for (item in items) {
            // Remembered so the lambda identity is stable across recompositions.
            val onChange = remember(onSelect, item) {
                { onSelect(item.key) }
            }
            TxFilterChip(
                label = item.label,
                selected = item.selected,
                onClick = onChange,
            )
        }
    }
}

/** A micro list header — tiny, spaced caps. */
@Composable
fun ListHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Locale.ROOT makes the casing independent of the device locale. Horizontal padding uses the
    // gutter so the header lines up with gutter-padded content.
    Text(
        text = text.uppercase(Locale.ROOT),
        modifier = modifier.padding(
            start = TxSpace.gutter,
            top = TxSpace.s5,
            end = TxSpace.gutter,
            bottom = TxSpace.s2,
        ),
        color = TxTheme.colors.textTertiary,
        style = TxType.labelS,
    )
}

/**
 * A titleM section title marked as a heading, with an optional [trailing]
 * slot at the end of the row.
 */
@Composable
fun SectionTitle(
    text: String,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = TxSpace.s6, bottom = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the title take the remaining width and pushes trailing to the end. The
        // heading semantics let screen readers jump between section titles.
        Text(
            text = text,
            modifier = Modifier
                .weight(1f)
                .semantics { heading() },
            color = TxTheme.colors.textPrimary,
            style = TxType.titleM,
        )
        // With the default empty lambda nothing is emitted, and the title fills the row.
        trailing()
    }
}

/**
 * A compact BUY / SELL direction chip tied to the order side. [label]
 * overrides the wording; the colors still follow [side].
 */
@Composable
fun SideTag(
    side: OrderSide,
    modifier: Modifier = Modifier,
    label: String = sideLabel(side),
) {
    val dir = TxTheme.direction
    val container: Color
    val content: Color
    // Only BUY gets the up palette. Every other OrderSide value falls into else and is drawn with
    // the down colors, even when label overrides the text.
    when (side) {
        OrderSide.BUY -> {
            container = dir.upContainer
            content = dir.up
        }
        else -> {
            container = dir.downContainer
            content = dir.down
        }
    }
    Text(
        text = label,
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.xs))
            .background(container)
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
        color = content,
        style = TxType.labelS,
    )
}

/** Tint by the sign of a signed decimal PNL string; null counts as empty. */
@Composable
fun pnlColor(signedDecimal: String?): Color = when (PriceDirection.of(signedDecimal.orEmpty())) {
    // Passing null as an empty string keeps PriceDirection.of non-null. The when has no else, so
    // it must cover every PriceDirection value, and FLAT gets the neutral textSecondary instead of
    // a direction color.
    PriceDirection.UP -> TxTheme.direction.up
    PriceDirection.DOWN -> TxTheme.direction.down
    PriceDirection.FLAT -> TxTheme.colors.textSecondary
}

/** A labeled switch row. */
@Composable
fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val c = TxTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes weight(1f), so the Switch always sits at the end of the row, and a long
        // label wraps instead of pushing the Switch off screen.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = c.textPrimary,
            style = TxType.titleS,
        )
        // Only the checked and unchecked colors are overridden from the theme. Disabled colors
        // come from SwitchDefaults, and the label keeps textPrimary even when enabled is false.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = c.onPrimary,
                checkedTrackColor = c.primary,
                uncheckedThumbColor = c.textTertiary,
                uncheckedTrackColor = c.surface3,
                uncheckedBorderColor = c.stroke2,
            ),
        )
    }
}

/** A centered loading indicator. */
@Composable
fun LoadingBlock(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = TxSpace.s8),
        contentAlignment = Alignment.Center,
    ) {
        // The indicator is sized with the icon token, and its stroke width reuses the s1 spacing
        // token. The surrounding s8 vertical padding gives the block a fixed footprint while
        // loading.
        CircularProgressIndicator(
            modifier = Modifier.size(TxSize.icon),
            color = TxTheme.colors.primary,
            strokeWidth = TxSpace.s1,
        )
    }
}

/** An error message with a retry action. */
@Composable
fun ErrorBlock(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The message and the retry button are centered and separated by s4.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s7),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        Text(
            text = message,
            color = TxTheme.colors.textSecondary,
            style = TxType.bodyM,
            textAlign = TextAlign.Center,
        )
        // onRetry is passed straight to the outline button. The label comes from the trade_retry
        // string resource.
        TxButton(
            text = stringResource(R.string.trade_retry),
            onClick = onRetry,
            variant = TxButtonVariant.OUTLINE,
        )
    }
}

/** An inline status notice with an optional action. */
@Composable
fun NoticeCard(
    text: String,
    container: Color,
    content: Color,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The start padding is s4 while the end padding is only s2. The whole card is clipped to
    // TxRadius.m before the container color is painted.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(container)
            .padding(start = TxSpace.s4, top = TxSpace.s3, end = TxSpace.s2, bottom = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        // contentDescription is null because the text carries the meaning. The icon is tinted with
        // content, while the text always uses textPrimary whatever content is.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(TxSize.iconInChip), tint = content)
        Text(text = text, modifier = Modifier.weight(1f), color = TxTheme.colors.textPrimary, style = TxType.bodyS)
        // The action button appears only when both actionLabel and onAction are supplied. Either
        // one alone shows no button.
        if (actionLabel != null && onAction != null) {
            TxButton(text = actionLabel, onClick = onAction, variant = TxButtonVariant.TEXT)
        }
    }
}
