/*
 * Provides the shared Compose building blocks of the auth screens: a page frame, intro and error
 * text, a notice banner, a live password checklist and a field spacer. AuthScaffold places each
 * screen's body in a scrolling slot and its actions in a bottom column that the keyboard pushes
 * up. PasswordRulesList reruns PasswordRules.check on every recomposition with the current
 * password and passes each result flag to a private row. ErrorMessage and NoticeCard mark their
 * text as polite live regions, so screen readers read it out when it appears.
 */
package com.brinolix.client.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.auth.R
import com.brinolix.client.feature.auth.domain.PasswordRules

/**
 * Shared scaffold for the auth screens: a themed [TxTopBar] (back action unless [onBack] is
 * null), a scrolling body column, and an optional bottom actions column that stays pinned above
 * the keyboard.
 */
@Composable
internal fun AuthScaffold(
    title: String,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    actions: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // systemBarsPadding comes before imePadding, so the keyboard inset is applied inside the
    // system-bar inset. The whole column shrinks when the keyboard opens, which keeps the bottom
    // actions visible above it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg)
            .systemBarsPadding()
            .imePadding(), // let the body scroll while the keyboard is up
    ) {
        TxTopBar(title = title, onBack = onBack)
        // weight(1f) gives the body only the height left after the top bar and the actions. Long
        // content then scrolls inside that slot instead of pushing the actions off screen. The
        // gutter padding is applied after verticalScroll, so it moves with the scrolled content.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = TxSpace.gutter),
            content = content,
        )
        // With no actions, no bottom column or its padding is emitted, and the weighted body
        // reaches the bottom edge.
        if (actions != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s4),
                verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
                content = actions,
            )
        }
    }
}

/** A calm intro line under the top bar. */
@Composable
internal fun StepIntro(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        style = TxType.bodyM,
        color = TxTheme.colors.textSecondary,
        modifier = modifier.padding(bottom = TxSpace.s6),
    )
}

/** Inline error line, rendered in the danger color. Renders nothing when [text] is null. */
@Composable
internal fun ErrorMessage(text: String?, modifier: Modifier = Modifier) {
    // Returning early emits no node, so no vertical padding is reserved while there is no error.
    if (text == null) return
    Text(
        text = text,
        style = TxType.bodyM,
        color = TxTheme.colors.danger,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = TxSpace.s3)
            // Announce the error politely as soon as it appears.
            .semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * An informational banner in the warning tint, with an optional [onDismiss] close icon button.
 * The row is `liveRegion = Polite` so it is announced as it appears.
 */
@Composable
internal fun NoticeCard(
    text: String,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
) {
    val t = TxTheme.colors
    // The start padding is wider than the others because the optional close IconButton adds its
    // own space at the end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(t.warningContainer)
            .padding(start = TxSpace.s5, top = TxSpace.s2, end = TxSpace.s2, bottom = TxSpace.s2)
            .semantics { liveRegion = LiveRegionMode.Polite },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has a null description because the text already carries the message, so screen
        // readers announce the text only.
        Icon(
            imageVector = Icons.Rounded.Info,
            contentDescription = null,
            tint = t.warning,
            modifier = Modifier.size(TxSize.iconInChip),
        )
        // weight(1f) gives the text the width between the icon and the optional close button. Long
        // messages wrap instead of pushing the button out of the row.
        Text(
            text = text,
            style = TxType.bodyM,
            color = t.textPrimary,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = TxSpace.s4, vertical = TxSpace.s3),
        )
        // When onDismiss is null, the card shows no close control and stays until the caller stops
        // composing it.
        if (onDismiss != null) {
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = stringResource(R.string.auth_dismiss),
                    tint = t.textSecondary,
                )
            }
        }
    }
}

/**
 * Live password-strength checklist shown under the new-password field. Reflects [PasswordRules]
 * so the user sees which requirement is unmet as they type.
 */
@Composable
internal fun PasswordRulesList(password: String, modifier: Modifier = Modifier) {
    // Nothing is remembered here, so every recomposition with a new password string rechecks all
    // three flags.
    val rules = PasswordRules.check(password)
    // In pluralStringResource the first 10 is the quantity that picks the plural form, and the
    // second 10 fills the string's format argument.
    Column(
        modifier = modifier.padding(top = TxSpace.s3),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Minimum password length of 10 characters.
        RuleRow(
            text = pluralStringResource(
                R.plurals.auth_password_rule_length,
                10,
                10,
            ),
            met = rules.longEnough,
        )
        // The letter and digit rows take no arguments, so they read single string resources
        // instead of plurals.
        RuleRow(text = stringResource(R.string.auth_password_rule_letter), met = rules.hasLetter)
        RuleRow(text = stringResource(R.string.auth_password_rule_digit), met = rules.hasDigit)
    }
}

/**
 * Draws one checklist row in which met switches the icon shape, the icon tint and the text color
 * together. For example, met = false shows an unchecked circle with tertiary text, and met = true
 * shows a success-tinted check mark with secondary text.
 */
@Composable
private fun RuleRow(text: String, met: Boolean) {
    val t = TxTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = if (met) Icons.Rounded.CheckCircle else Icons.Rounded.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (met) t.success else t.textTertiary,
            modifier = Modifier.size(TxSize.iconInline),
        )
        // A square spacer of s3 sets the gap between icon and text; in a Row only its width
        // counts.
        Spacer(Modifier.size(TxSpace.s3))
        Text(
            text = text,
            style = TxType.bodyS,
            color = if (met) t.textSecondary else t.textTertiary,
        )
    }
}

/** Vertical breathing room between adjacent fields/sections. */
@Composable
internal fun FieldGap() {
    // Gives callers one spacing constant, so the gaps between fields match across the auth
    // screens.
    Spacer(Modifier.height(TxSpace.s4))
}
