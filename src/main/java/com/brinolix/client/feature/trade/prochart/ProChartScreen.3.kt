/*
 * These are private helpers for the Pro-Chart screen of an instrument page. Small read/write
 * functions unwrap Compose `State` holders and set the `MutableState` flags that decide which
 * picker, wheel, sheet, lot dialog or positions panel is visible. The pick handlers first reset
 * their own flag, which closes that UI, and then forward the choice to `InstrumentViewModel`, the
 * page host or a callback. Timeframe and symbol picks are compared with the current page state so
 * that choosing the current value is a no-op. Indicator additions turn the view model's
 * `AddResult` into edit mode or a localized message. `OneClickBar` and `ProChartTopBarActions`
 * build the trade bar and top bar from these pieces.
 */
package com.brinolix.client.feature.trade.prochart

import android.content.res.Resources
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.ChartLayoutRules
import com.brinolix.client.feature.trade.instrument.InstrumentPageHost
import com.brinolix.client.feature.trade.instrument.InstrumentPageState
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
import com.brinolix.client.feature.trade.instrument.LotCardState
import com.brinolix.client.feature.trade.ui.TradeMessage
import java.math.BigDecimal

/** Состояние страницы. */
private fun readPage(page: State<InstrumentPageState>): InstrumentPageState = page.value

/** Снимок котировки. */
private fun readQuote(quote: State<QuoteDto>): QuoteDto = quote.value

/** Модель графика. */
private fun readChartModel(chartModel: State<ChartModel>): ChartModel = chartModel.value

/** Выбранное число лотов ордера. */
private fun readChosenLots(chosenLots: State<BigDecimal>): BigDecimal = chosenLots.value

/** Текущая раскладка графика (индикаторы). */
private fun readLayout(layout: State<ChartLayoutData>): ChartLayoutData = layout.value

/** Текущий контроллер рисования. */
private fun readDrawings(drawings: State<DrawingController>): DrawingController = drawings.value

/** Включён ли режим перекрестия. */
private fun readCrosshairOn(crosshairOn: MutableState<Boolean>): Boolean = crosshairOn.value

/** Записать режим перекрестия. */
private fun writeCrosshairOn(crosshairOn: MutableState<Boolean>, value: Boolean) {
    // Writing the value triggers recomposition of every composable that read this state; the other
    // `write*` helpers below work the same way.
    crosshairOn.value = value
}

/** Открыт ли пикер таймфрейма Pro-Chart. */
private fun readPickerOpen(pickerOpen: MutableState<Boolean>): Boolean = pickerOpen.value

/** Записать состояние пикера таймфрейма Pro-Chart. */
private fun writePickerOpen(pickerOpen: MutableState<Boolean>, value: Boolean) {
    pickerOpen.value = value
}

/** Открытая шторка Pro-Chart. */
private fun readSheet(sheet: MutableState<ProChartSheet>): ProChartSheet = sheet.value

/** Записать открытую шторку Pro-Chart. */
private fun writeSheet(sheet: MutableState<ProChartSheet>, value: ProChartSheet) {
    sheet.value = value
}

/** id редактируемого индикатора (`null` — никакой). */
private fun readEditIndicatorId(editIndicatorId: MutableState<String?>): String? = editIndicatorId.value

/** Записать id редактируемого индикатора. */
private fun writeEditIndicatorId(editIndicatorId: MutableState<String?>, value: String?) {
    editIndicatorId.value = value
}

/** Открыт ли ввод лота Pro-Chart. */
private fun readLotInput(lotInput: MutableState<Boolean>): Boolean = lotInput.value

/** Записать состояние ввода лота Pro-Chart. */
private fun writeLotInput(lotInput: MutableState<Boolean>, value: Boolean) {
    lotInput.value = value
}

/** Развёрнута ли панель позиций верхней панели Pro-Chart. */
private fun readPositionsOpen(positionsOpen: MutableState<Boolean>): Boolean = positionsOpen.value

/** Записать раскрытие панели позиций Pro-Chart. */
private fun writePositionsOpen(positionsOpen: MutableState<Boolean>, value: Boolean) {
    positionsOpen.value = value
}

/** Координата колеса-выбора ТФ (`null` — колесо скрыто). */
private fun readWheelAt(wheelAt: MutableState<Offset?>): Offset? = wheelAt.value

/** Записать координату колеса-выбора ТФ. */
private fun writeWheelAt(wheelAt: MutableState<Offset?>, value: Offset?) {
    wheelAt.value = value
}

/** Выбрать ТФ из пикера; при смене ТФ уведомить состояние графика. */
private fun pickTimeframe(
    host: InstrumentPageHost,
    viewModel: InstrumentViewModel,
    pickerOpen: MutableState<Boolean>,
    page: State<InstrumentPageState>,
    option: Timeframe,
) {
    // The picker is closed before the comparison, so it closes even when the already active
    // timeframe is picked.
    writePickerOpen(pickerOpen, false)
    // The comparison reads page state before `selectTimeframe` runs, so `onTimeframeChanged` fires
    // only for a real change and before the view model switches. For example, picking the current
    // timeframe still calls `selectTimeframe` but skips the chart-state notification.
    if (option != readPage(page).chart.timeframe) host.chartState.onTimeframeChanged()
    viewModel.selectTimeframe(option)
}

/**
 * Maps page state onto `OneClickPanel`. One-tap mode needs both `signedIn` and the `oneTapTrading`
 * setting, and the buttons are disabled while `tradeBusy` is set. Callbacks are remembered with
 * `viewModel` or `lotInput` as keys, so they keep their identity across recompositions. Tapping
 * the lot sets the `lotInput` flag to open the input dialog instead of calling the view model.
 */
@Composable
private fun OneClickBar(
    lotCard: LotCardState,
    viewModel: InstrumentViewModel,
    lotInput: MutableState<Boolean>,
    quote: State<QuoteDto>,
    page: State<InstrumentPageState>,
    modifier: Modifier,
    height: Dp,
) {
    OneClickPanel(
        quote = readQuote(quote),
        lotCard = lotCard,
        oneTap = readPage(page).signedIn && readPage(page).settings.oneTapTrading,
        enabled = !readPage(page).tradeBusy,
        onSell = remember(viewModel) { { viewModel.trade(OrderSide.SELL) } },
        onBuy = remember(viewModel) { { viewModel.trade(OrderSide.BUY) } },
        onLotChange = remember(viewModel) { viewModel::adjustLot },
        onLotInput = remember(lotInput) { { writeLotInput(lotInput, true) } },
        modifier = modifier.coachMarkTarget("practice_trade_bar"),
        height = height,
    )
}

/** Переключить окно сделки Pro-Chart. */
private fun toggleTradePanel(viewModel: InstrumentViewModel, page: State<InstrumentPageState>) {
    // The new value is the negation of `view.tradePanel` as it stands in page state at call time.
    // The view model owns the flag, and this call only asks it to flip.
    viewModel.setTradePanel(!readPage(page).view.tradePanel)
}

/**
 * Содержимое верхней панели Pro-Chart: панель сделки (или распорка) и переключатель позиций.
 * Отдельная composable с явным `RowScope`, чтобы был доступен `weight`.
 */
@Composable
private fun RowScope.ProChartTopBarActions(
    panelShown: Boolean,
    panel: @Composable (Modifier, Dp) -> Unit,
    showPositions: Boolean,
    positionsOpen: MutableState<Boolean>,
    page: State<InstrumentPageState>,
) {
    // Both branches take `weight(1f)`, so the positions toggle stays pinned to the end of the row
    // whether or not the panel is shown.
    if (panelShown) {
        // The panel receives a weighted, horizontally padded modifier and the fixed
        // `ProChartBarHeight`, and it decides its own content.
        panel(Modifier.weight(1f).padding(horizontal = TxSpace.S3), ProChartBarHeight)
    } else {
        Spacer(Modifier.weight(1f))
    }
    if (showPositions) {
        // The count comes from `positions.size` in page state. The remembered toggle reads the
        // flag at call time, so it never acts on a stale value even though it is built only once
        // per `positionsOpen` holder.
        PositionsToggle(
            positionCount = readPage(page).positions.size,
            expanded = readPositionsOpen(positionsOpen),
            onToggle = remember(positionsOpen) { { writePositionsOpen(positionsOpen, !readPositionsOpen(positionsOpen)) } },
        )
    }
}

/** Выбрать ТФ из колеса и спрятать его. */
private fun pickWheelTimeframe(
    onTimeframe: (Timeframe) -> Unit,
    wheelAt: MutableState<Offset?>,
    option: Timeframe,
) {
    // A `null` offset hides the wheel; it is cleared before the callback, so the wheel is gone
    // whatever `onTimeframe` does with the choice.
    writeWheelAt(wheelAt, null)
    onTimeframe(option)
}

private fun readFavorites(favorites: State<List<String>>): List<String> = favorites.value

private fun readInstruments(instruments: State<List<InstrumentListItemDto>>): List<InstrumentListItemDto> = instruments.value

/** Выбрать инструмент шторки: закрыть лист и, если это действительно другой символ, перейти. */
private fun pickSymbol(
    onSwitchSymbol: (String) -> Unit,
    sheet: MutableState<ProChartSheet>,
    page: State<InstrumentPageState>,
    symbol: String,
) {
    // The sheet closes on every pick, including a pick of the instrument already shown.
    writeSheet(sheet, ProChartSheet.NONE)
    // The navigation callback runs only when the symbol differs from `page.symbol`. For example,
    // picking the open instrument just dismisses the sheet.
    if (symbol != readPage(page).symbol) onSwitchSymbol(symbol)
}

/** Добавить индикатор и открыть его редактирование; при отказе — сообщить причину. */
private fun addIndicatorType(
    viewModel: InstrumentViewModel,
    host: InstrumentPageHost,
    resources: Resources,
    sheet: MutableState<ProChartSheet>,
    editIndicatorId: MutableState<String?>,
    type: String,
) {
    // On `Added` the sheet closes and the new indicator id becomes the edit target, which opens
    // its editor. On either limit result the sheet stays open and the host shows the matching
    // localized message. `UnknownType` changes nothing, and the sheet stays as it was.
    when (val result = viewModel.addIndicator(type)) {
        is ChartLayoutRules.AddResult.Added -> {
            writeSheet(sheet, ProChartSheet.NONE)
            writeEditIndicatorId(editIndicatorId, result.id)
        }
        // The string is resolved from `resources` at call time, so the message follows the current
        // locale.
        ChartLayoutRules.AddResult.TotalLimit -> host.showMessage(
            TradeMessage.Plain(resources.getString(R.string.trade_indicators_limit)),
        )
        ChartLayoutRules.AddResult.PaneLimit -> host.showMessage(
            TradeMessage.Plain(resources.getString(R.string.trade_indicators_pane_limit)),
        )
        ChartLayoutRules.AddResult.UnknownType -> Unit
    }
}

/** Убрать индикатор и сбросить его редактирование. */
private fun removeIndicatorAndClear(
    viewModel: InstrumentViewModel,
    id: String,
    editIndicatorId: MutableState<String?>,
) {
    // The edit target is cleared before the indicator is removed, so the editor is not left open
    // on the removed id.
    writeEditIndicatorId(editIndicatorId, null)
    viewModel.removeIndicator(id)
}

/** Применить лот из диалога ввода и закрыть диалог. */
private fun setLotsFromInput(
    viewModel: InstrumentViewModel,
    lotInput: MutableState<Boolean>,
    lots: BigDecimal,
) {
    // The dialog flag is reset first; the view model then receives the lots exactly as they came
    // from the dialog.
    writeLotInput(lotInput, false)
    viewModel.setLots(lots)
}
