/*
 * Renders the detail page for one trading signal. SignalDetailScreen reads the view model's state
 * and shows the loaded signal, a loading block or an error block, and it adds a bottom bar only
 * once a signal exists. SignalDetail lays out a header, an optional image, the title and summary,
 * the price levels, an optional body, the expiry, the source and a fixed disclaimer in one
 * scrolling column. Levels and Level draw the entry, target and stop prices as three equal-width
 * columns and grey out any missing value.
 */
package com.brinolix.client.feature.discover.signals

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.MarkdownText
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.ui.DiscoverFormat
import com.brinolix.client.feature.discover.ui.DiscoverPage
import com.brinolix.client.feature.discover.ui.ErrorBlock
import com.brinolix.client.feature.discover.ui.LoadingBlock
import com.brinolix.client.feature.discover.ui.NetworkImage
import com.brinolix.client.feature.discover.ui.SignalBadge
import com.brinolix.client.feature.discover.ui.categoryLabel
import com.brinolix.client.feature.discover.ui.relativeDateTime

/**
 * Signal detail page; the bottom bar opens the signal's instrument once the signal is loaded.
 */
@Composable
fun SignalDetailScreen(
    onBack: () -> Unit,
    onOpenInstrument: (String) -> Unit,
    onSignIn: () -> Unit,
    viewModel: SignalDetailViewModel = hiltViewModel(),
) {
    // Reading the state through `by` recomposes this function on every state change, and
    // collection follows the lifecycle, so updates pause while the screen is not at least started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Copying the signal into a local val lets the null checks below smart-cast it.
    val signal = state.signal
    // The lambda is built on every pass but only handed to DiscoverPage when a signal exists. It
    // still needs its own null check because it captures the nullable local.
    val instrumentBar: @Composable ColumnScope.() -> Unit = {
        if (signal != null) {
            // The click handler is remembered, keyed on the callback and the signal, so it is
            // rebuilt only when either one changes. The button shows the display name but passes
            // the symbol.
            TxButton(
                text = stringResource(R.string.discover_open_instrument, signal.displayName),
                onClick = remember(onOpenInstrument, signal) { { onOpenInstrument(signal.symbol) } },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    // The title falls back to the generic signals string while loading or after an error. A null
    // bottomBar leaves the page without a bar.
    DiscoverPage(
        title = signal?.let { stringResource(R.string.discover_signal_title, it.symbol) }
            ?: stringResource(R.string.discover_signals),
        onBack = onBack,
        bottomBar = if (signal != null) instrumentBar else null,
    ) {
        val error = state.error
        // Branch order matters: a held signal wins over loading and error. A reload that sets
        // loading or error while a signal is present keeps showing the signal. With no signal, no
        // loading and no error, the page body stays empty.
        when {
            signal != null -> SignalDetail(signal)
            state.loading -> LoadingBlock()
            // The retry handler is a bound reference to load, remembered per view model instance.
            error != null -> ErrorBlock(
                error = error,
                onRetry = remember(viewModel) { viewModel::load },
                onSignIn = onSignIn,
            )
        }
    }
}

@Composable
private fun SignalDetail(signal: SignalDto) {
    val colors = TxTheme.colors
    // Padding comes after verticalScroll, so the gutter scrolls with the content instead of
    // staying fixed around it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(TxSpace.gutter),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            InstrumentLogo(signal.symbol, null, size = 36.dp)
            // Weight 1f gives this column all the width left over, which keeps the badge at the
            // row's end.
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s3),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(text = signal.displayName, style = TxType.titleM, color = colors.textPrimary)
                // The category label and the relative publish time are joined by a middle dot on
                // one line.
                Text(
                    text = "${categoryLabel(signal.category)} · ${
                        relativeDateTime(signal.publishedAt)
                    }",
                    style = TxType.bodyS,
                    color = colors.textTertiary,
                )
            }
            SignalBadge(direction = signal.direction, horizon = signal.horizon)
        }

        // The image is drawn only when a URL is present, and the signal title serves as its
        // content description.
        signal.imageUrl?.let {
            NetworkImage(
                url = it,
                contentDescription = signal.title,
                modifier = Modifier.fillMaxWidth().height(200.dp),
            )
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(text = signal.title, style = TxType.titleL, color = colors.textPrimary)
            Text(
                text = signal.summary,
                style = TxType.bodyM,
                color = colors.textSecondary,
                modifier = Modifier.padding(top = TxSpace.s2),
            )
        }

        Levels(signal)

        // A null or blank body is skipped. Any other body is rendered as markdown.
        signal.body?.takeIf { it.isNotBlank() }?.let { MarkdownText(it) }

        signal.expiresAt?.let {
            Text(
                text = stringResource(R.string.discover_signal_valid_until, relativeDateTime(it)),
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
        }
        // As with the body, a blank source is treated the same as a missing one.
        signal.source?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = stringResource(R.string.discover_source, it),
                style = TxType.bodyS,
                color = colors.textTertiary,
            )
        }
        // The disclaimer is shown for every signal, whichever optional fields are present.
        Text(
            text = stringResource(R.string.discover_disclaimer),
            style = TxType.bodyS,
            color = colors.textTertiary,
        )
    }
}

@Composable
private fun Levels(signal: SignalDto) {
    // Nothing to show when the signal carries no price levels at all.
    if (signal.entryPrice == null && signal.targetPrice == null && signal.stopPrice == null) return
    val colors = TxTheme.colors
    // Once any level is set, all three columns are drawn so their positions stay fixed. For
    // example, with only a target, the entry and stop columns still appear, greyed out.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(colors.surface1)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.gutter),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row into thirds. The target uses the up direction color and the
        // stop uses the down color.
        Level(stringResource(R.string.discover_signal_entry), signal.entryPrice, colors.textPrimary, Modifier.weight(1f))
        Level(stringResource(R.string.discover_signal_target), signal.targetPrice, TxTheme.direction.up, Modifier.weight(1f))
        Level(stringResource(R.string.discover_signal_stop), signal.stopPrice, TxTheme.direction.down, Modifier.weight(1f))
    }
}

@Composable
private fun Level(label: String, value: String?, accent: Color, modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = label, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        // The value is passed to DiscoverFormat.decimal even when it is null. A null value
        // switches the color to tertiary instead of the accent.
        Text(
            text = DiscoverFormat.decimal(value),
            style = TxType.numM,
            color = if (value == null) TxTheme.colors.textTertiary else accent,
        )
    }
}
