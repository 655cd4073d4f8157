/*
 * Builds the chart page's insights sheet from InsightsViewModel: one titled section per
 * InsightSection, each showing its Loadable as a loader, an error with Retry, an empty line or its
 * data. Opening the sheet loads every section and lets the chart's timeframe drive the technical
 * gauge; the gauge's needle and the sentiment bar come from InsightsRules. An event's bell sets or
 * removes its reminder, a related row opens that instrument's chart, and the view model's messages
 * go to the page's snackbar.
 */
package com.brinolix.client.feature.trade.instrument.insights

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.NotificationsNone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.chartmath.rating.RatingVerdict
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.timeframeLabel
import com.brinolix.client.feature.trade.ui.tradeErrorText
import kotlin.math.cos
import kotlin.math.sin

/** Width of the technical gauge; its height is half of it. */
private val GAUGE_WIDTH = 120.dp

/**
 * The instrument's insights in a [TxBottomSheet]. The technical gauge follows [chartTimeframe]
 * until a timeframe is picked here; [onOpenInstrument] opens a related instrument's chart and
 * [onMessage] shows the view model's messages.
 */
@Composable
fun InsightsSheet(
    chartTimeframe: Timeframe,
    onOpenInstrument: (String) -> Unit,
    onMessage: (TradeMessage) -> Unit,
    onDismiss: () -> Unit,
    viewModel: InsightsViewModel = hiltViewModel(),
) {
    // Loading first starts the technical tracker, which then takes the chart's timeframe; a
    // section that is loading or loaded is left as it is when the sheet opens again.
    LaunchedEffect(viewModel, chartTimeframe) {
        InsightSection.entries.forEach(viewModel::load)
        viewModel.followChartTimeframe(chartTimeframe)
    }
    LaunchedEffect(viewModel) { viewModel.messages.collect { onMessage(it) } }
    val state by viewModel.state.collectAsStateWithLifecycle()

    TxBottomSheet(onDismiss = onDismiss, title = stringResource(R.string.trade_insights)) {
        Column(Modifier.verticalScroll(rememberScrollState())) {
            Section(R.string.trade_insights_technical, state.technical.summary, { false }, { viewModel.retry(InsightSection.TECHNICAL) },
                top = {
                    val timeframes = InsightsViewModel.TECHNICAL_TIMEFRAMES
                    SegmentedControl(
                        options = timeframes.map { timeframeLabel(it) },
                        selectedIndex = timeframes.indexOf(state.technical.timeframe),
                        onSelect = { viewModel.selectTechnicalTimeframe(timeframes[it]) },
                    )
                },
            ) { summary ->
                Column(Modifier.fillMaxWidth().padding(top = TxSpace.s4), horizontalAlignment = Alignment.CenterHorizontally) {
                    Gauge(summary.total)
                    Text(verdictLabel(summary.verdict), color = TxTheme.colors.textPrimary, style = TxType.titleM)
                }
            }
            Section(R.string.trade_insights_sentiment, state.sentiment, { it == null }, { viewModel.retry(InsightSection.SENTIMENT) }) {
                it?.let { sentiment -> Sentiment(InsightsRules.sentimentBar(sentiment)) }
            }
            Section(R.string.trade_insights_signals, state.signals, { it.isEmpty() }, { viewModel.retry(InsightSection.SIGNALS) }) {
                it.forEach { signal -> InsightRow(signal.title, signal.summary) }
            }
            Section(R.string.trade_insights_events, state.events, { it.isEmpty() }, { viewModel.retry(InsightSection.EVENTS) }) {
                it.forEach { event ->
                    InsightRow(event.title, TradeFormat.dateTime(event.scheduledAt)) {
                        // The bell is off while its call is in flight; a set reminder shows the
                        // filled bell and removes it.
                        val set = event.reminderMinutesBefore != null
                        IconButton(onClick = { viewModel.toggleReminder(event) }, enabled = event.id !in state.reminderBusy) {
                            Icon(
                                imageVector = if (set) Icons.Rounded.NotificationsActive else Icons.Rounded.NotificationsNone,
                                contentDescription = stringResource(
                                    if (set) R.string.trade_insights_reminder_remove else R.string.trade_insights_reminder_set,
                                ),
                                tint = if (set) TxTheme.colors.primary else TxTheme.colors.textSecondary,
                            )
                        }
                    }
                }
            }
            Section(R.string.trade_insights_news, state.news, { it.isEmpty() }, { viewModel.retry(InsightSection.NEWS) }) {
                it.forEach { news -> InsightRow(news.title, TradeFormat.dateTime(news.publishedAt)) }
            }
            Section(R.string.trade_insights_related, state.related, { it.isEmpty() }, { viewModel.retry(InsightSection.RELATED) }) { cards ->
                // Live prices for the rows shown; a row shows its bid once the first quote arrives.
                val symbols = remember(cards) { cards.map { it.instrument.symbol }.toSet() }
                val quotes by remember(symbols) { viewModel.relatedQuotes(symbols) }.collectAsStateWithLifecycle(emptyMap())
                cards.forEach { card ->
                    val instrument = card.instrument
                    InsightRow(
                        instrument.symbol,
                        instrument.description,
                        Modifier.clickable { onOpenInstrument(instrument.symbol) },
                    ) {
                        quotes[instrument.symbol]?.let { quote ->
                            Text(TradeFormat.price(quote.bid, instrument.digits), color = TxTheme.colors.textPrimary, style = TxType.numS)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One titled section: [top] always shows under the title, then a loader, the error with a Retry
 * that calls [onRetry], an empty line when [isEmpty] holds for the data, or [content].
 */
@Composable
private fun <T> Section(
    title: Int,
    state: Loadable<T>,
    isEmpty: (T) -> Boolean,
    onRetry: () -> Unit,
    top: @Composable () -> Unit = {},
    content: @Composable (T) -> Unit,
) {
    SectionTitle(stringResource(title))
    top()
    when (state) {
        Loadable.Idle, Loadable.Loading -> LoadingBlock()
        is Loadable.Failed -> ErrorBlock(tradeErrorText(state.error), onRetry)
        is Loadable.Ready -> if (isEmpty(state.data)) {
            Text(stringResource(R.string.trade_pro_empty), color = TxTheme.colors.textTertiary, style = TxType.bodyM)
        } else {
            content(state.data)
        }
    }
}

/** A two-line row with an optional [trailing] slot. */
@Composable
private fun InsightRow(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit = {},
) {
    Row(modifier.fillMaxWidth().padding(vertical = TxSpace.s2), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = TxTheme.colors.textPrimary, style = TxType.bodyL)
            Text(subtitle, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
        }
        trailing()
    }
}

/** A half-circle, sell half left and buy half right, with a needle at [InsightsRules.needleAngle]. */
@Composable
private fun Gauge(total: Double) {
    val colors = TxTheme.colors
    val angle = Math.toRadians(InsightsRules.needleAngle(total).toDouble())
    Canvas(Modifier.size(GAUGE_WIDTH, GAUGE_WIDTH / 2)) {
        val stroke = 6.dp.toPx()
        val radius = size.width / 2 - stroke
        // The arc's centre sits on the bottom edge, so the half-circle fills the canvas.
        val centre = Offset(size.width / 2, size.height)
        val topLeft = Offset(centre.x - radius, centre.y - radius)
        val arc = Size(radius * 2, radius * 2)
        drawArc(colors.sell, startAngle = 180f, sweepAngle = 90f, useCenter = false, topLeft = topLeft, size = arc, style = Stroke(stroke))
        drawArc(colors.buy, startAngle = 270f, sweepAngle = 90f, useCenter = false, topLeft = topLeft, size = arc, style = Stroke(stroke))
        // 0 points straight up, +90 to the buy end.
        val tip = Offset(centre.x + radius * sin(angle).toFloat(), centre.y - radius * cos(angle).toFloat())
        drawLine(colors.textPrimary, centre, tip, strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
    }
}

/** The split sell/buy bar with both shares, or a no-data line when the bar is not sufficient. */
@Composable
private fun Sentiment(bar: SentimentBar) {
    val colors = TxTheme.colors
    if (!bar.sufficient) {
        Text(stringResource(R.string.trade_insights_no_data), color = colors.textTertiary, style = TxType.bodyM)
        return
    }
    Column(Modifier.fillMaxWidth()) {
        // A zero share gets no segment, since a weight must be above zero.
        Row(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(50))) {
            if (bar.sellPercent > 0) Box(Modifier.weight(bar.sellPercent.toFloat()).fillMaxHeight().background(colors.sell))
            if (bar.buyPercent > 0) Box(Modifier.weight(bar.buyPercent.toFloat()).fillMaxHeight().background(colors.buy))
        }
        Row(Modifier.fillMaxWidth().padding(top = TxSpace.s2)) {
            Text(stringResource(R.string.trade_insights_sentiment_sell, bar.sellPercent), Modifier.weight(1f), colors.sell, style = TxType.bodyS)
            Text(stringResource(R.string.trade_insights_sentiment_buy, bar.buyPercent), color = colors.buy, style = TxType.bodyS)
        }
    }
}

/** The technical rating's verdict as text. */
@Composable
private fun verdictLabel(verdict: RatingVerdict): String = stringResource(
    when (verdict) {
        RatingVerdict.STRONG_SELL -> R.string.trade_insights_strong_sell
        RatingVerdict.SELL -> R.string.trade_side_sell
        RatingVerdict.NEUTRAL -> R.string.trade_insights_neutral
        RatingVerdict.BUY -> R.string.trade_side_buy
        RatingVerdict.STRONG_BUY -> R.string.trade_insights_strong_buy
        RatingVerdict.NOT_ENOUGH_DATA -> R.string.trade_insights_no_data
    },
)
