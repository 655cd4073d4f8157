/*
 * Renders the design system's trading components in Android Studio previews, under both dark and
 * light themes. PreviewSurface wraps whatever a preview passes in with the chosen theme, a
 * background and evenly spaced vertical stacking. The dark and light previews share
 * TradeComponentsSample, so the two renders differ only in theme mode. A smaller preview shows the
 * status badge and session divider in the dark theme only.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brinolix.client.core.designsystem.format.PriceDirection
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.ThemeMode

@Composable
private fun PreviewSurface(themeMode: ThemeMode, content: @Composable () -> Unit) {
    // The Column and its background are built inside TxTheme, so TxTheme.colors.bg is read under
    // the mode being previewed.
    TxTheme(themeMode) {
        Column(
            modifier = Modifier
                .background(TxTheme.colors.bg)
                .padding(vertical = TxSpace.s5),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
        ) {
            // Each top-level composable the caller emits becomes its own Column child, so every
            // component sits TxSpace.s5 apart from the next.
            content()
        }
    }
}

/**
 * The 392 by 920 size is shared with the light preview so the full sample stack renders in both
 * themes at the same size.
 */
@Preview(name = "Trade components — dark", widthDp = 392, heightDp = 920, showBackground = true)
@Composable
private fun TradeComponentsDarkPreview() = PreviewSurface(ThemeMode.DARK) { TradeComponentsSample() }

@Preview(name = "Trade components — light", widthDp = 392, heightDp = 920, showBackground = true)
@Composable
private fun TradeComponentsLightPreview() = PreviewSurface(ThemeMode.LIGHT) { TradeComponentsSample() }

/**
 * Every callback is a no-op and selection indices are fixed, for example index 2 picks "Forex", so
 * the preview shows selected states without any interaction.
 */
@Composable
internal fun TradeComponentsSample() {
    // Account header
    AccountHeader(
        data = AccountHeaderData(
            "7000123",
            AccountType.REAL,
            "Standard",
            "10,012.40 USD",
            "12.40 USD",
            PriceDirection.UP,
            1,
        ),
        onSwitchAccount = {},
    )
    // Segmented control (Quotes / Trades / History)
    SegmentedControl(
        options = listOf("Quotes", "Trades", "History"),
        selectedIndex = 0,
        onSelect = {},
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
    )
    // Category tabs
    CategoryTabs(
        tabs = listOf("Favorites", "Popular", "Forex", "Metals"),
        selectedIndex = 2,
        onSelect = {},
        onSearch = {},
    )
    // Filter chips (multi-select)
    FilterChipRow(
        chips = listOf(
            FilterChipItem("all", "All", selected = true),
            FilterChipItem("usd", "USD", selected = false),
            FilterChipItem("eur", "EUR", selected = false),
        ),
        onToggle = { _, _ -> },
    )
    // Quote rows — expanded (with sparkline) and minimal
    QuoteRow(
        data = QuoteRowData(
            "EURUSD",
            "Euro vs US Dollar",
            null,
            1.08453,
            1.08461,
            5,
            -0.11,
            true,
            listOf(1.0852, 1.0849, 1.0851, 1.0847, 1.0846, 1.0845),
        ),
        onClick = {},
        onSell = {},
        onBuy = {},
        onLongClick = {},
    )
    // This row passes one argument fewer than the row above, so the trailing QuoteRowData
    // parameter takes its declared default.
    QuoteRow(
        data = QuoteRowData(
            "US30",
            "Wall Street 30",
            null,
            42150.5,
            42152.7,
            1,
            0.0,
            false,
        ),
        onClick = {},
        onSell = {},
        onBuy = {},
        onLongClick = {},
    )
    // Price buttons pair + range bar
    PriceButtonPair(
        bid = 1.08453,
        ask = 1.08461,
        digits = 5,
        onSell = {},
        onBuy = {},
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
        style = PriceButtonStyle.SOLID,
        spreadLabel = spreadInPips(spreadPoints = 8, digits = 5),
    )
    // The value 1.08453 lies between low 1.08302 and high 1.08711 and matches the bid used by the
    // price buttons above.
    RangeBar(
        low = 1.08302,
        high = 1.08711,
        current = 1.08453,
        digits = 5,
        change = -0.00121,
        changePercent = -0.11,
        modifier = Modifier.padding(horizontal = TxSpace.gutter),
    )
}

/**
 * The 220 height only needs to fit the two status components, and this preview is rendered in the
 * dark theme only.
 */
@Preview(name = "Status — dark", widthDp = 392, heightDp = 220, showBackground = true)
@Composable
private fun StatusPreview() = PreviewSurface(ThemeMode.DARK) {
    StatusBadge("Delayed", TxTheme.colors.warning)
    SessionDivider()
}
