/*
 * Provides Compose building blocks for profile sub-screens: a scaffold that stacks a top bar, a
 * height-weighted body and an optional bottom bar, plus list rows, dividers, tinted cards and
 * loading and error states. Each composable reads its colors from TxTheme.colors during
 * composition and takes spacing from TxSpace and TxSize tokens, so rows placed in one group share
 * the same gutter and minimum height. Interactive rows attach the click, toggle or selection
 * handler and its semantic role to the whole Row. The inner Switch or RadioButton only mirrors the
 * state the caller passes in, so every change goes back through the caller's callback.
 */
package com.brinolix.client.feature.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.profile.R

/**
 * Shared building blocks for the Profile feature screens. Colors and type come
 * from `TxTheme` tokens, and interactive rows carry button/switch/radio roles
 * for accessibility services.
 */

/**
 * Standard sub-screen scaffold: a [com.brinolix.client.core.designsystem.component.TxTopBar]
 * with back navigation, then the body filling the remaining space. The body
 * scrolls vertically unless [scrollable] is false. An optional [bottomBar]
 * sits below the body, framed by uniform spacing.
 */
@Composable
fun ProfileScaffold(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
    topBarActions: @Composable () -> Unit = noTopBarActions,
    bottomBar: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // imePadding keeps the content above the soft keyboard.
    Column(modifier = modifier.fillMaxSize().imePadding()) {
        // The top bar is measured at its natural height first; topBarActions is forwarded
        // unchanged into the bar's actions slot.
        TxTopBar(
            title = title,
            onBack = onBack,
            actions = { topBarActions() },
        )
        // A Column measures unweighted children before weighted ones, so weight(1f) gives the body
        // whatever height the top bar and bottom bar leave, keeping the bottom bar pinned. Because
        // that height is bounded, verticalScroll scrolls instead of growing. rememberScrollState
        // sits inside the condition, so the scroll position survives only while scrollable stays
        // true; switching it off and on restarts at the top.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
        ) { content() }
        // With a null bottomBar nothing is emitted, so no padding appears; otherwise the slot runs
        // in the padded Column's scope and its children are spaced S3 apart.
        bottomBar?.let {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) { it() }
        }
    }
}

/** Uppercase section label used above [SettingsRow] groups. */
@Composable
fun SectionHeader(text: String, modifier: Modifier = Modifier) {
    // Kotlin's uppercase() is locale-invariant, so "Security" always becomes "SECURITY"; the
    // larger S7 top padding against S3 bottom keeps the label closer to the group it heads.
    Text(
        text = text.uppercase(),
        color = TxTheme.colors.textTertiary,
        style = TxType.labelS,
        modifier = modifier.padding(start = TxSpace.gutter, end = TxSpace.gutter, top = TxSpace.s7, bottom = TxSpace.s3),
    )
}

/**
 * A tappable navigation / action row: optional leading icon, title (+ optional
 * subtitle), trailing value and a chevron.
 */
@Composable
fun SettingsRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconTint: Color? = null,
    subtitle: String? = null,
    value: String? = null,
    titleColor: Color? = null,
    showChevron: Boolean = true,
) {
    val c = TxTheme.colors
    // clickable comes before padding, so the ripple and touch target span the gutter too, and
    // heightIn keeps a single-line row at least TxSize.listRow tall while a subtitle may make it
    // taller.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null contentDescription, so accessibility services read only the row's
        // text; a null iconTint falls back to textSecondary.
        if (icon != null) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(TxSize.icon), tint = iconTint ?: c.textSecondary)
            Spacer(modifier = Modifier.size(TxSpace.s5))
        }
        // The weighted text column takes the leftover width, so long titles wrap instead of
        // pushing the value and chevron off the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = TxType.bodyL, color = titleColor ?: c.textPrimary)
            subtitle?.let { Text(text = it, style = TxType.bodyS, color = c.textTertiary) }
        }
        // The value is drawn only when non-null and is kept S3 away from the text column.
        value?.let {
            Text(text = it, style = TxType.bodyM, color = c.textSecondary, modifier = Modifier.padding(start = TxSpace.s3))
        }
        if (showChevron) {
            // The chevron is decorative and has no description of its own.
            Icon(imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = c.textTertiary)
        }
    }
}

/**
 * A labeled on/off row backed by a `Switch`. The row itself is toggleable with
 * `Role.Switch`; the switch has `onCheckedChange = null` and only shows the
 * state.
 */
@Composable
fun ToggleRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    horizontalPadding: Dp = TxSpace.gutter,
) {
    val c = TxTheme.colors
    // The row is stateless: a tap calls onCheckedChange with the negation of checked, and the
    // switch moves only when the caller recomposes with the new value. With enabled false, taps
    // are ignored and the title turns textDisabled.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(horizontal = horizontalPadding, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = TxType.bodyL, color = if (enabled) c.textPrimary else c.textDisabled)
            subtitle?.let { Text(text = it, style = TxType.bodyS, color = c.textTertiary) }
        }
        // A null onCheckedChange makes the Switch non-interactive, so a tap is handled once by the
        // row and not announced as a second control.
        Switch(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            modifier = Modifier.padding(start = TxSpace.s4),
            colors = SwitchDefaults.colors(checkedThumbColor = c.onPrimary, checkedTrackColor = c.primary),
        )
    }
}

/**
 * A selectable option row backed by a `RadioButton` with `Role.RadioButton`
 * semantics. `onClick = null` on the radio: the row is the control, the radio
 * is a read-only indicator.
 */
@Composable
fun ChoiceRow(
    title: String,
    selected: Boolean,
    onSelect: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    enabled: Boolean = true,
    leading: (@Composable () -> Unit)? = null,
) {
    val c = TxTheme.colors
    // selectable invokes onSelect on every tap, even when the row is already selected, so the
    // caller decides whether a repeat tap does anything.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onSelect)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The S4 spacer is emitted only with a leading slot, so rows without one start their text
        // at the gutter.
        if (leading != null) {
            leading()
            Spacer(modifier = Modifier.size(TxSpace.s4))
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = TxType.bodyL, color = if (enabled) c.textPrimary else c.textDisabled)
            subtitle?.let { Text(text = it, style = TxType.bodyS, color = c.textTertiary) }
        }
        // Unselected radios use stroke2 and selected ones primary; disabled rows keep the radio
        // visible but inert.
        RadioButton(
            selected = selected,
            onClick = null,
            enabled = enabled,
            colors = RadioButtonDefaults.colors(selectedColor = c.primary, unselectedColor = c.stroke2),
        )
    }
}

/** A hairline inset from the leading gutter, separating rows within a group. */
@Composable
fun RowDivider(modifier: Modifier = Modifier) {
    // Only the start is inset, so the line begins at the gutter where row text starts and runs to
    // the trailing edge.
    HorizontalDivider(
        modifier = modifier.padding(start = TxSpace.gutter),
        color = TxTheme.colors.stroke1,
    )
}

/**
 * A tinted, icon-flanked informational/warning/error card — body copy plus
 * optional [title] and trailing [content]. The color pair follows [tone].
 */
@Composable
fun InfoCard(
    text: String,
    modifier: Modifier = Modifier,
    tone: InfoTone = InfoTone.INFO,
    title: String? = null,
    icon: ImageVector = Icons.Rounded.Info,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val c = TxTheme.colors
    // The when is exhaustive over InfoTone, so a new tone needs a branch here; for example WARNING
    // yields a warningContainer background and a warning-tinted icon, while the text stays
    // textPrimary in every tone.
    val (containerColor, iconTint) = when (tone) {
        InfoTone.INFO -> c.infoContainer to c.info
        InfoTone.WARNING -> c.warningContainer to c.warning
        InfoTone.DANGER -> c.dangerContainer to c.danger
        InfoTone.SUCCESS -> c.successContainer to c.success
    }
    // A polite live region so accessibility services announce the card when it
    // appears without moving focus.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(containerColor)
            .padding(TxSpace.s5)
            .semantics { liveRegion = LiveRegionMode.Polite },
        verticalAlignment = Alignment.Top,
    ) {
        // Alignment.Top on the Row keeps the icon level with the first line when the body wraps;
        // the clip precedes background so the fill follows the M radius corners.
        Icon(imageVector = icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(TxSize.iconInChip))
        // weight comes before padding, so the S4 start gap is taken out of the column's own share
        // of width.
        Column(modifier = Modifier.weight(1f).padding(start = TxSpace.s4)) {
            title?.let { Text(text = it, style = TxType.titleS, color = c.textPrimary) }
            Text(text = text, style = TxType.bodyM, color = c.textPrimary)
            // The slot runs in this Column's scope, so whatever it emits stacks below the body
            // text with no extra spacing added.
            content?.invoke(this)
        }
    }
}

/** A centred progress indicator with padding around it. */
@Composable
fun LoadingBox(modifier: Modifier = Modifier) {
    // Only the width is filled, so the box's height is the indicator plus S9 on each side, which
    // also works inside a scrolling body.
    Box(modifier = modifier.fillMaxWidth().padding(TxSpace.s9), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = TxTheme.colors.primary)
    }
}

/**
 * A failure presentation with a localized title, [message] and a retry button.
 * Reuses the shared [EmptyState].
 */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // Both strings come from this feature's resources; message becomes the subtitle and onRetry is
    // wired to the single action button.
    EmptyState(
        icon = Icons.Rounded.CloudOff,
        title = stringResource(R.string.profile_error_title),
        subtitle = message,
        modifier = modifier,
        actionLabel = stringResource(R.string.profile_retry),
        onAction = onRetry,
    )
}

/**
 * An inline error line, or nothing when [text] is null.
 */
@Composable
fun FormError(text: String?, modifier: Modifier = Modifier) {
    // The early return reserves no space, so content below shifts when an error appears; an empty
    // string is not null and still renders a padded blank line.
    if (text == null) return
    Text(
        text = text,
        color = TxTheme.colors.danger,
        style = TxType.bodyM,
        // A live region so accessibility services announce the error as soon
        // as it appears.
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3)
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/** Empty composable content slot. */
internal val noTopBarActions: @Composable () -> Unit = {}
