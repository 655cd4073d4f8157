/*
 * Renders the screen shown when trading is pending or blocked: a warning badge, a title, the
 * server's message, a list of tappable next steps, a primary button, an optional demo button and a
 * support button. AccountBlockedPanel reads the optional TradeBlockDto, derives the step list and
 * the primary step from it, and sends every step tap back through the single onNextStep callback,
 * so the caller decides what each NextStep does. StepRow draws one listed step and changes its
 * icon and tint for a step that is awaiting review. nextStepLabel gives the text for both the rows
 * and the primary button, so a step reads the same in both places.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.TradeBlockDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.nextStepLabel

/**
 * Pending / blocked trading state. Shows the server's `message` (falling back
 * to the generic line if absent) and the `actions` as tappable steps (the row
 * hands the step to [onNextStep]). There is no "try again" action.
 *
 * An optional demo fallback is shown when [onUseDemo] is given.
 */
@Composable
fun AccountBlockedPanel(
    block: TradeBlockDto?,
    onNextStep: (NextStep) -> Unit,
    modifier: Modifier = Modifier,
    busy: Boolean = false,
    onUseDemo: (() -> Unit)? = null,
) {
    val colors = TxTheme.colors
    // A null block and a null actions list both become an empty list. That hides the step list and
    // leaves no primary button, so only the support button remains, plus the demo button when
    // onUseDemo is given.
    val actions = block?.actions.orEmpty()
    // The primary action is the first step the user can act on themselves
    // (neither waiting for review nor contacting support).
    val primary = actions.firstOrNull { it != NextStep.WAIT_FOR_REVIEW && it != NextStep.CONTACT_SUPPORT }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = TxSpace.s5),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Lock glyph in a warning-tinted badge.
        Box(
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(colors.warningContainer),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative and has no content description; the title and message text
            // beneath it carry the meaning for screen readers.
            Icon(
                imageVector = Icons.Rounded.Lock,
                contentDescription = null,
                tint = colors.warning,
                modifier = Modifier.size(32.dp),
            )
        }
        Text(
            text = stringResource(R.string.trade_blocked_title),
            style = TxType.titleM,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = TxSpace.s5),
        )
        // Only a null message falls back to the generic string resource; any non-null server text
        // is shown as it is.
        Text(
            text = block?.message ?: stringResource(R.string.trade_blocked_generic),
            style = TxType.bodyM,
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = TxSpace.s3),
        )

        if (actions.isNotEmpty()) {
            // Clipping comes before background, so the surface fill and the row ripples follow the
            // rounded corners.
            Column(
                modifier = Modifier
                    .padding(top = TxSpace.s5)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(TxRadius.m))
                    .background(colors.surface1),
            ) {
                // Every step gets a row, including WAIT_FOR_REVIEW and CONTACT_SUPPORT. The
                // primary step therefore appears both as a row and as the filled button, and both
                // send the same value to onNextStep.
                actions.forEach { step ->
                    StepRow(step = step, onClick = { onNextStep(step) })
                }
            }
        }

        // For example, actions [WAIT_FOR_REVIEW, CONTACT_SUPPORT] give a null primary, so no
        // filled button is drawn while both steps still show as rows.
        if (primary != null) {
            // busy only puts this button into its loading state; the rows, the demo button and the
            // support button ignore it.
            TxButton(
                text = nextStepLabel(primary),
                onClick = { onNextStep(primary) },
                modifier = Modifier
                    .padding(top = TxSpace.s5)
                    .fillMaxWidth(),
                loading = busy,
            )
        }
        // The demo button calls onUseDemo directly rather than going through onNextStep.
        if (onUseDemo != null) {
            // Optional fallback to the demo account.
            TxButton(
                text = stringResource(R.string.trade_blocked_use_demo),
                onClick = onUseDemo,
                modifier = Modifier
                    .padding(top = TxSpace.s3)
                    .fillMaxWidth(),
                variant = TxButtonVariant.OUTLINE,
            )
        }
        // Always present a way out to a human.
        TxButton(
            text = stringResource(R.string.trade_step_contact_support),
            onClick = { onNextStep(NextStep.CONTACT_SUPPORT) },
            modifier = Modifier.padding(top = TxSpace.s2),
            variant = TxButtonVariant.TEXT,
        )
    }
}

/** One next-step row — tappable, chevron / pending hourglass. */
@Composable
private fun StepRow(step: NextStep, onClick: () -> Unit) {
    val colors = TxTheme.colors
    // Only WAIT_FOR_REVIEW counts as waiting; every other step, including CONTACT_SUPPORT, gets
    // the chevron and the primary tint.
    val isWaiting = step == NextStep.WAIT_FOR_REVIEW
    // The whole row is the click target and is given Role.Button for accessibility services.
    // heightIn keeps the row at least list-row height even when its label is short.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative; the label that follows is what gets announced.
        Icon(
            imageVector = if (isWaiting) Icons.Rounded.HourglassTop else Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = if (isWaiting) colors.warning else colors.primaryText,
            modifier = Modifier.size(TxSize.iconInChip),
        )
        // weight(1f) gives the label all the width left after the icon and spacing, so long labels
        // wrap inside the row.
        Text(
            text = nextStepLabel(step),
            style = TxType.bodyM,
            color = colors.textPrimary,
            modifier = Modifier.weight(1f),
        )
    }
}
