/*
 * Builds a modal bottom sheet that shows quote, trade, alert and contract details for one
 * instrument, using state from InstrumentInfoViewModel. InstrumentInfoSheet asks the view model to
 * show the symbol and collects its state. It passes that state to Header and Content only when
 * state.symbol equals the uppercased requested symbol, and shows a loader otherwise. Content
 * stacks prices, open trades, alerts and detail sections in a scrollable column, while
 * StickyButtons stay below it. Every navigation action goes through closeThen, which calls
 * onDismiss first, and Bleed widens some sections past the sheet's side gutter.
 */
package com.brinolix.client.feature.trade.symbols

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.alerts.AlertRow
import com.brinolix.client.feature.trade.domain.ProQuoteFormat
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.instrument.InformationSection
import com.brinolix.client.feature.trade.instrument.OpenTradesSection
import com.brinolix.client.feature.trade.instrument.TodaySection
import com.brinolix.client.feature.trade.instrument.TradingHoursSection
import com.brinolix.client.feature.trade.tab.ProQuotePrice
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.marketOpensText
import com.brinolix.client.feature.trade.ui.rememberNow
import com.brinolix.client.feature.trade.ui.tradeErrorText

/** Ключ ViewModel шторки. */
private const val INFO_VIEW_MODEL_KEY = "instrument_info"

/**
 * Шторка информации по инструменту. При [focus] = TRADING_HOURS шторка, как только появятся
 * детали инструмента, разворачивается и прокручивает к секции часов торговли. [onDismiss] —
 * закрытие шторки; действия из [InstrumentInfoActions] сначала закрывают шторку.
 */
@Composable
fun InstrumentInfoSheet(
    symbol: String,
    actions: InstrumentInfoActions,
    onDismiss: () -> Unit,
    focus: InstrumentInfoFocus? = InstrumentInfoFocus.TOP,
    viewModel: InstrumentInfoViewModel =
        hiltViewModel(key = INFO_VIEW_MODEL_KEY),
) {
    // Because viewModel and symbol are the keys, show runs on first composition and again whenever
    // either changes; onDispose is empty, so leaving the sheet undoes nothing in the view model.
    DisposableEffect(viewModel, symbol) {
        viewModel.show(symbol)
        onDispose { }
    }

    // Collection is lifecycle-aware, so state updates stop arriving while the host lifecycle is
    // below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // With skipPartiallyExpanded = false the sheet can rest half-open, which is why the
    // trading-hours focus below has to call expand explicitly.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = false)
    // The requester is remembered once per sheet and attached to the trading-hours section in
    // Content, so this effect can scroll to it.
    val hoursRequester = remember { BringIntoViewRequester() }
    // The view model is fetched with a fixed key, so its state can still describe an earlier
    // symbol; for example, a request for "eurusd" matches only once state.symbol is "EURUSD".
    val matches = state.symbol == symbol.uppercase()

    // Авто-фокус на часы торговли: разворот и скролл к секции.
    LaunchedEffect(focus, state.detail != null) {
        // The effect is keyed on whether detail exists, so it restarts when detail arrives; expand
        // suspends before bringIntoView, so the scroll happens in the fully opened sheet, and for
        // TOP or null focus nothing happens.
        if (focus == InstrumentInfoFocus.TRADING_HOURS && state.detail != null) {
            sheetState.expand()
            hoursRequester.bringIntoView()
        }
    }

    // Перед переходом по действию закрываем шторку.
    val closeThen: (() -> Unit) -> Unit = { navigate ->
        onDismiss()
        navigate()
    }

    // TxBottomSheet receives onDismiss directly, so swiping the sheet away and pressing the close
    // icon both end in the same callback.
    TxBottomSheet(onDismiss = onDismiss, sheetState = sheetState) {
        // Header gets null while the state belongs to another symbol, which hides the description
        // and the market status pill.
        Header(symbol, state.takeIf { matches }, onDismiss)
        // Контент прокручивается, а кнопки «Чарт/Новый ордер» остаются внизу.
        Column(
            modifier =
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Пока состояние не относится к текущему символу, показываем лоудер.
            if (!matches) {
                // The loader stays up until the view model's state catches up with the requested
                // symbol.
                LoadingBlock()
            } else {
                // The same closeThen and hoursRequester instances go down, so every action inside
                // Content closes the sheet first and the focus effect can find the hours section.
                Content(state, actions, viewModel, closeThen, hoursRequester)
            }
        }
        // The requested symbol is uppercased here rather than taken from state, so Chart and New
        // order work while the content is still loading.
        StickyButtons(symbol.uppercase(), actions, closeThen)
    }
}

/**
 * Shows the uppercased symbol, an optional description and, when state is present, the market
 * status line below the title row.
 */
@Composable
private fun Header(
    symbol: String,
    state: InstrumentInfoUiState?,
    onClose: () -> Unit,
) {
    val colors = TxTheme.colors
    // Выровнено по верхней кромке: крестик стоит у верха заголовка.
    Row(verticalAlignment = Alignment.Top) {
        // weight(1f) gives the title column all width left beside the close button, and heading()
        // marks it as a heading for accessibility services.
        Column(modifier = Modifier.weight(1f).semantics { heading() }) {
            Text(text = symbol.uppercase(), color = colors.textPrimary, maxLines = 1, style = TxType.titleL)
            // The description appears only when state matches and detail has loaded; long text is
            // cut to two lines with an ellipsis.
            state?.detail?.description?.let { description ->
                Text(
                    text = description,
                    color = colors.textSecondary,
                    style = TxType.bodyS,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
        }
        IconButton(onClick = onClose) {
            Icon(
                imageVector = Icons.Rounded.Close,
                contentDescription = stringResource(R.string.trade_info_sheet_close),
                tint = colors.textSecondary,
            )
        }
    }
    // The status line sits outside the Row, so it spans the width under both the title and the
    // close button.
    if (state != null) MarketStatusLine(state.marketOpen, state.nextOpenAt)
}

/** Строка статуса рынка под заголовком. */
@Composable
private fun MarketStatusLine(
    open: Boolean,
    nextOpenAt: Long?,
) {
    // Colors switch between the success and warning palettes on one flag, so open and closed
    // states always differ in background, text and icon together.
    val colors = TxTheme.colors
    // Modifier order matters here: the first padding is outer margin, clip and background form the
    // pill, and the last padding insets the text inside the pill.
    Row(
        modifier =
            Modifier
                .padding(top = TxSpace.s2, bottom = TxSpace.s3)
                .clip(RoundedCornerShape(TxRadius.s))
                .background(if (open) colors.successContainer else colors.warningContainer)
                .padding(horizontal = TxSpace.s3, vertical = TxSpace.s1),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (!open) {
            // Иконка показывается только при закрытом рынке.
            Icon(
                imageVector = Icons.Rounded.HourglassTop,
                contentDescription = null,
                modifier = Modifier.size(TxSize.iconInline),
                tint = colors.warning,
            )
        }
        Text(
            text =
                if (open) {
                    stringResource(R.string.trade_info_market_open)
                } else {
                    // nextOpenAt may be null here; marketOpensText receives it together with the
                    // current time from rememberNow.
                    marketOpensText(nextOpenAt, rememberNow())
                },
            color = if (open) colors.success else colors.textPrimary,
            style = TxType.labelM,
        )
    }
}

/**
 * Lays out price statistics, open trades, alerts and the information and trading-hours sections in
 * the scroll column, choosing loaders or fallbacks for parts that have not arrived.
 */
@Composable
private fun Content(
    state: InstrumentInfoUiState,
    actions: InstrumentInfoActions,
    viewModel: InstrumentInfoViewModel,
    closeThen: (() -> Unit) -> Unit,
    hoursRequester: BringIntoViewRequester,
) {
    val quote = state.quote
    // state.digits is used for the day open and for trades, while quote-derived rows use
    // quote.digits.
    val digits = state.digits

    // Строка цен: bid слева, ask справа; на закрытом рынке цены приглушены.
    if (quote != null) {
        // The bid/ask row and the today section are shown only once a quote exists.
        BidAskRow(quote)
        Bleed { TodaySection(quote) }

        // A missing dayOpen is shown as a dash instead of a formatted price.
        InfoRow(
            stringResource(R.string.trade_pro_stat_open),
            state.dayOpen?.let { TradeFormat.price(it, digits) } ?: "—",
        )
        // Previous close is not stored: it is derived from the current bid and the quote's change,
        // converted to points through ProQuoteFormat with quote.digits, and then formatted with
        // the same digits.
        InfoRow(
            stringResource(R.string.trade_pro_stat_previous_close),
            TradeFormat.price(
                ProQuoteFormat.previousClose(
                    quote.bid,
                    ProQuoteFormat.changePoints(quote.change, quote.digits),
                    quote.digits,
                ),
                quote.digits,
            ),
        )
        // The spread is inserted as a whole number of points into the points string resource.
        InfoRow(
            stringResource(R.string.trade_pro_stat_spread),
            stringResource(R.string.trade_pro_points, quote.spreadPoints.toString()),
        )
        InfoRow(stringResource(R.string.trade_pro_stat_time), ProQuoteFormat.tickTime(quote.time))
    } else {
        // Without a quote, the Today title is still shown with a waiting message, so the section
        // keeps its place.
        SectionTitle(stringResource(R.string.trade_today))
        Text(
            text = stringResource(R.string.trade_waiting_for_price),
            color = TxTheme.colors.textTertiary,
            style = TxType.bodyM,
        )
    }

    // Активные сделки по инструменту — во всю ширину шторки; тап открывает сделку.
    if (state.positions.isNotEmpty() || state.orders.isNotEmpty()) {
        // If onOpenPosition or onOpenOrder is null, tapping a trade does nothing and the sheet
        // stays open; otherwise the sheet closes before opening the trade by id.
        Bleed {
            OpenTradesSection(
                positions = state.positions,
                orders = state.orders,
                digits = digits,
                logoUrl = state.detail?.logoUrl,
                currency = state.currency,
                quote = quote,
                onOpenPosition = { id -> actions.onOpenPosition?.let { open -> closeThen { open(id) } } },
                onOpenOrder = { id -> actions.onOpenOrder?.let { open -> closeThen { open(id) } } },
            )
        }
    }

    // Alerts are always shown, whether or not a quote or detail has loaded.
    AlertsPart(state, actions, viewModel, closeThen)

    // Информация и часы торговли — из detail.
    state.detail?.let { detail ->
        Bleed { InformationSection(detail, quote) }

        // The requester is attached only once detail exists, which is why the focus effect in
        // InstrumentInfoSheet waits for detail before scrolling.
        Bleed(Modifier.bringIntoViewRequester(hoursRequester)) {
            TradingHoursSection(
                hours = detail.tradingHours,
                mode = state.hoursMode,
                onMode = viewModel::setHoursMode,
            )
        }
    } ?: run {
        // detail ещё нет: лоудер либо ошибка с повтором.
        if (state.load == InfoLoad.FAILED) {
            // On a FAILED load the section title stays, and a retry button calls viewModel.retry.
            SectionTitle(stringResource(R.string.trade_information))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.trade_info_contract_failed),
                    modifier = Modifier.weight(1f),
                    color = TxTheme.colors.textSecondary,
                    style = TxType.bodyM,
                )
                TxButton(
                    text = stringResource(R.string.trade_retry),
                    onClick = viewModel::retry,
                    variant = TxButtonVariant.TEXT,
                )
            }
        } else {
            // Any load state other than FAILED with no detail yet shows the loader.
            LoadingBlock()
        }
    }

    // An empty box adds bottom spacing at the end of the scrolled content, above the sticky
    // buttons.
    Box(Modifier.padding(bottom = TxSpace.s5))
}

/**
 * Bid и ask в одну строку на всю ширину шторки: bid слева, ask справа.
 */
@Composable
private fun BidAskRow(quote: QuoteDto) {
    // Sets bid and ask side by side in an enlarged numeric style.
    val colors = TxTheme.colors
    val style = TxType.numL.copy(fontSize = 22.sp, lineHeight = 36.sp)
    // Dimming follows quote.marketOpen from the quote itself, not state.marketOpen, which drives
    // the header pill.
    val priceColor = if (quote.marketOpen) colors.textPrimary else colors.textTertiary
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
        verticalAlignment = Alignment.Top,
    ) {
        // Both columns take weight 1f, so bid and ask each get half of the width after the
        // spacing; ask is right-aligned.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = stringResource(R.string.trade_pro_stat_bid), color = colors.textTertiary, style = TxType.labelS)
            ProQuotePrice(quote.bid, quote.digits, priceColor, style = style)
        }
        Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.End) {
            Text(
                text = stringResource(R.string.trade_pro_stat_ask),
                color = colors.textTertiary,
                style = TxType.labelS,
            )
            ProQuotePrice(quote.ask, quote.digits, priceColor, style = style)
        }
    }
}

/**
 * Shows the alerts title with its actions, then a sign-in prompt, an empty message or the alert
 * list, then an undo row and an error line when they apply.
 */
@Composable
private fun AlertsPart(
    state: InstrumentInfoUiState,
    actions: InstrumentInfoActions,
    viewModel: InstrumentInfoViewModel,
    closeThen: (() -> Unit) -> Unit,
) {
    val colors = TxTheme.colors
    SectionTitle(stringResource(R.string.trade_alerts_title)) {
        // New alert is offered only to signed-in users and uses state.symbol; All alerts appears
        // only when its callback is provided.
        if (state.signedIn) {
            TxButton(
                stringResource(R.string.trade_info_new_alert),
                onClick = { closeThen { actions.onNewAlert(state.symbol) } },
                variant = TxButtonVariant.TEXT,
            )
        }
        actions.onAllAlerts?.let { allAlerts ->
            TxButton(
                stringResource(R.string.trade_info_all_alerts),
                onClick = { closeThen(allAlerts) },
                variant = TxButtonVariant.TEXT,
            )
        }
    }
    // When signed out, the login button closes the sheet and then runs actions.onSignIn.
    if (!state.signedIn) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.trade_info_alerts_signed_out),
                modifier = Modifier.weight(1f),
                color = colors.textTertiary,
                style = TxType.bodyM,
            )
            TxButton(
                stringResource(R.string.trade_log_in),
                onClick = { closeThen(actions.onSignIn) },
                variant = TxButtonVariant.TEXT,
            )
        }
    } else if (state.alerts.isEmpty() && state.deletedAlert == null) {
        // The empty message is shown only when there is no pending deletion, so undo never sits
        // under a "no alerts" text.
        Text(
            text = stringResource(R.string.trade_alerts_none_for_symbol),
            color = colors.textTertiary,
            style = TxType.bodyM,
        )
    } else {
        Bleed {
            Column {
                // The list may be empty here when the only alert was just deleted; the undo row
                // below then stands alone.
                for (alert in state.alerts) {
                    // Delete goes straight to the view model; the symbol is hidden because the
                    // sheet already names the instrument.
                    AlertRow(
                        alert = alert,
                        digits = state.digits,
                        quote = state.quote,
                        onDelete = { viewModel.deleteAlert(alert) },
                        showSymbol = false,
                    )
                }
            }
        }
    }
    // The undo row stays while deletedAlert is set, and undoDelete hands the restore back to the
    // view model.
    state.deletedAlert?.let {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.trade_info_alert_deleted),
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                style = TxType.bodyM,
            )
            TxButton(
                stringResource(R.string.trade_undo),
                onClick = viewModel::undoDelete,
                variant = TxButtonVariant.TEXT,
            )
        }
    }
    // The alert error is shown in danger color below everything else in the section.
    state.alertError?.let {
        Text(
            text = tradeErrorText(it),
            modifier = Modifier.padding(top = TxSpace.s1),
            color = colors.danger,
            style = TxType.bodyS,
        )
    }
}

/**
 * Кнопки «Чарт» (outline) и «Новый ордер» (заполненная) под прокручиваемым контентом шторки.
 * Если у [actions] нет ни onChart, ни onNewOrder, ничего не показывается.
 */
@Composable
private fun StickyButtons(
    symbol: String,
    actions: InstrumentInfoActions,
    closeThen: (() -> Unit) -> Unit,
) {
    val onChart = actions.onChart
    val onNewOrder = actions.onNewOrder
    // Returning early skips the divider too, so no empty bar is left under the content.
    if (onChart == null && onNewOrder == null) return
    HorizontalDivider(color = TxTheme.colors.stroke1)
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s3),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // Each button has weight 1f, so a single button fills the whole row and two buttons split
        // it evenly.
        if (onChart != null) {
            TxButton(
                text = stringResource(R.string.trade_pro_chart),
                onClick = { closeThen { onChart(symbol) } },
                modifier = Modifier.weight(1f),
                variant = TxButtonVariant.OUTLINE,
            )
        }
        if (onNewOrder != null) {
            TxButton(
                text = stringResource(R.string.trade_pro_new_order),
                onClick = { closeThen { onNewOrder(symbol) } },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Растягивает контент за боковой отступ шторки ([TxSpace.gutter]) на всю её ширину.
 */
@Composable
private fun Bleed(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The modifier passed in is applied before bleed, so the bring-into-view requester covers the
    // widened box.
    Box(modifier.bleed(TxSpace.gutter)) { content() }
}

/**
 * Widens the child by amount on each side while reporting the original width to the parent, then
 * shifts it left so it overhangs both edges equally.
 */
private fun Modifier.bleed(amount: Dp): Modifier =
    layout { measurable, constraints ->
        val extra = amount.roundToPx() * 2
        // extra covers both sides; for example, a 16 px gutter with constraints 0..360 measures
        // the child with min 32 and max 392.
        val placeable =
            measurable.measure(
                constraints.copy(
                    minWidth = (constraints.minWidth + extra).coerceAtLeast(0),
                    maxWidth =
                        if (constraints.hasBoundedWidth) {
                            // Only a bounded maximum is widened; an unbounded one is passed
                            // through unchanged.
                            constraints.maxWidth + extra
                        } else {
                            constraints.maxWidth
                        },
                ),
            )
        // The parent sees the child width minus extra, for example 392 − 32 = 360, so the
        // surrounding layout keeps its size.
        layout((placeable.width - extra).coerceAtLeast(0), placeable.height) {
            // Placing at −16 px moves the 392 px child so it spans from −16 to 376, overhanging
            // both gutters by 16 px.
            placeable.place(-amount.roundToPx(), 0)
        }
    }
