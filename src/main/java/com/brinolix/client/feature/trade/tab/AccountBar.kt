/*
 * Renders a dismissible warning card for an account risk alert. It picks the message by alert type
 * and styles the card with the theme's danger colors.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.RiskAlert
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.NoticeCard

/** Account-level notice for a margin call or a stop-out. */
@Composable
fun RiskBanner(alert: RiskAlert, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // A margin call formats its margin level as a percent. A stop-out passes closedPositions
    // twice: once to choose the plural form and once as the format argument.
    val message = when (alert) {
        is RiskAlert.MarginCall -> stringResource(R.string.trade_margin_call, TradeFormat.percent(alert.marginLevel))
        is RiskAlert.StopOut ->
            pluralStringResource(R.plurals.trade_stop_out, alert.closedPositions, alert.closedPositions)
    }
    // The padding is chained onto the caller's modifier, so it sits inside any modifiers the
    // caller passes.
    NoticeCard(
        text = message,
        container = TxTheme.colors.dangerContainer,
        content = TxTheme.colors.danger,
        icon = Icons.Rounded.Warning,
        actionLabel = stringResource(R.string.trade_dismiss),
        onAction = onDismiss,
        modifier = modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
    )
}
