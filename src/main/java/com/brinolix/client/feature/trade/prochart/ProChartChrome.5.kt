/*
 * Renders two small chart chrome pieces: a pill label marking an account as demo or real, and a
 * tappable full-width strip saying the instrument's market is closed. The strip reads the current
 * time from rememberNow. When a next-open time is given and still ahead, it formats the remaining
 * milliseconds with durationText into an "opens in" message. Otherwise it shows a plain closed
 * message. Both draw colors, spacing, radius and type from the design-system tokens.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.durationText
import com.brinolix.client.feature.trade.ui.rememberNow

/**
 * Pill label whose text, text color and background all switch together on one demo flag, using
 * warning tones for demo and success tones for real.
 */
@Composable
private fun AccountTag(
    type: AccountType,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Any account type other than DEMO is shown as real.
    val demo = type == AccountType.DEMO
    Text(
        text = stringResource(if (demo) R.string.trade_account_demo else R.string.trade_account_real),
        style = TxType.labelS,
        color = if (demo) colors.warning else colors.success,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.pill))
            .background(if (demo) colors.warningContainer else colors.successContainer)
            .padding(horizontal = TxSpace.s2, vertical = 1.dp),
    )
}

// ── Market-closed banner ────────────────────────────────────────────────────

/**
 * A full-width inline line shown while the instrument's market is closed, with a countdown to
 * the next open when that time is known and still ahead.
 *
 * Tapping it calls [onClick].
 */
@Composable
fun MarketClosedLine(
    nextOpenAtMs: Long?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Current time used for the countdown to the next open.
    val now = rememberNow()
    // The strict comparison means null, past or exactly-now values all fall back to the plain
    // closed text. For example, nextOpenAtMs = now + 90000 passes 90000 ms to durationText.
    val countdown = if (nextOpenAtMs != null && nextOpenAtMs > now) {
        stringResource(
            R.string.trade_pro_chart_closed_opens_in,
            (nextOpenAtMs - now).durationText(),
        )
    } else {
        stringResource(R.string.trade_pro_chart_closed)
    }

    // Because clickable comes before padding, the whole tinted row, including its horizontal
    // padding and its minimum 36dp height, is the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.warningContainer)
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = 36.dp)
            .padding(horizontal = TxSpace.gutter, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Both icons have no content description, so the text alone describes the row to
        // accessibility services.
        Icon(
            imageVector = Icons.Rounded.HourglassTop,
            contentDescription = null,
            tint = colors.warning,
            modifier = Modifier.size(TxSize.iconInline),
        )
        // weight(1f) gives the text all leftover width, so a long message is cut with an ellipsis
        // instead of pushing the trailing arrow out of view.
        Text(
            text = countdown,
            style = TxType.labelM,
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.textSecondary,
            modifier = Modifier.size(TxSize.iconInline),
        )
    }
}
