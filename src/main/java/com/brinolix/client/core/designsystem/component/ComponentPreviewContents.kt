/*
 * Holds preview composable lambdas as top-level values, so each use reuses one instance. Two of
 * them render the same TradeComponentsSample. The third builds standalone sample content from
 * fixed strings and empty callbacks, so it needs no external data or state.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.TrackerStepState

@Suppress("ktlint:standard:property-naming")
internal val tradeComponentsDarkContent: @Composable () -> Unit = @Composable {
    TradeComponentsSample()
}

/**
 * A separate value with the same body as tradeComponentsDarkContent.
 */
@Suppress("ktlint:standard:property-naming")
internal val tradeComponentsLightContent: @Composable () -> Unit = @Composable {
    TradeComponentsSample()
}

// Sample content: KPI row, status timeline, empty state and connection chip.
@Suppress("ktlint:standard:property-naming")
internal val statusComponentsSample: @Composable () -> Unit = @Composable {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s4),
    ) {
        // Both tiles take weight(1f), so they split the row's width evenly after the s4 spacing;
        // only Equity passes delta and direction.
        KpiTile(label = "Equity", value = "10,012", modifier = Modifier.weight(1f), delta = "0.12 %", deltaDirection = PriceDirection.UP)
        KpiTile(label = "Free margin", value = "9,650", modifier = Modifier.weight(1f))
    }
    // The steps use all three TrackerStepState values in order: DONE with a time, CURRENT with a
    // hint, and UPCOMING with neither.
    StatusTimeline(
        steps = listOf(
            TimelineStep("Awaiting payment", TrackerStepState.DONE, "Mon 09:12"),
            TimelineStep("Under review", TrackerStepState.CURRENT, note = "Usually within 2 hours"),
            TimelineStep("Completed", TrackerStepState.UPCOMING),
        ),
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
    )
    // Every chip gets an empty lambda, so tapping it does nothing here.
    EmptyState(
        icon = Icons.Rounded.StarOutline,
        title = "No favourites yet",
        subtitle = "Long-press any instrument to add it here.",
        links = listOf(EmptyStateLink("Top movers", {}), EmptyStateLink("Most traded", {}), EmptyStateLink("Latest news", {})),
    )
    // Only the shown state is previewed; the hidden state would need visible = false.
    ConnectionChip(visible = true, modifier = Modifier.padding(horizontal = TxSpace.gutter))
}
