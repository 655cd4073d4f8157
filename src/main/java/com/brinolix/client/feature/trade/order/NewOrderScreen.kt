/*
 * Builds the new-order screen: it reads the ticket state from NewOrderViewModel and picks one of
 * four bodies, which are a loading block, a load error with retry, a blocked-account panel, or the
 * scrolling order form with a pinned button area. Sheets for instrument info, price alerts, symbol
 * switching and real-account opening are driven by saveable boolean flags held in this composable.
 * Messages from the sheets are resolved to text with the captured resources and shown in one
 * shared snackbar, launched on the composition-bound coroutine scope. A non-null result opens a
 * blocking dialog that clears the result and then leaves the screen.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.ui.levelCheckText
import com.brinolix.client.feature.trade.ui.volumeErrorText
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.feature.trade.domain.NewOrderType
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.brinolix.client.feature.trade.domain.VolumeChips
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import java.math.BigDecimal
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.brinolix.client.feature.trade.tab.ProQuotePrice
import androidx.compose.foundation.background
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Remove
import com.brinolix.client.feature.trade.ui.RepeatButton
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.LevelEstimate
import com.brinolix.client.feature.trade.domain.NewOrderRules
import com.brinolix.client.feature.trade.domain.StopsCheck
import com.brinolix.client.feature.trade.format.TradeFormat
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import com.brinolix.client.feature.trade.domain.ExpiryChoice
import com.brinolix.client.feature.trade.domain.ExpiryKind
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.brinolix.client.feature.trade.domain.Tick
import kotlin.math.max
import kotlin.math.min
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import com.brinolix.client.feature.trade.ui.tradeErrorText
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalResources
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.alerts.PriceAlertSheet
import com.brinolix.client.feature.trade.prochart.ChartSymbols
import com.brinolix.client.feature.trade.prochart.ChartSymbolsViewModel
import com.brinolix.client.feature.trade.prochart.SymbolSwitcherSheet
import com.brinolix.client.feature.trade.symbols.InstrumentInfoActions
import com.brinolix.client.feature.trade.symbols.InstrumentInfoSheet
import com.brinolix.client.feature.trade.tab.OpenRealAccountHost
import com.brinolix.client.feature.trade.tutorial.PracticeCoach
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.practiceTicketChecks
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.text
import kotlinx.coroutines.launch
import android.content.res.Resources
import androidx.compose.runtime.State
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.CoroutineScope

/*
 * Draws the top bar of the new-order screen: a back button, a tappable symbol area showing the
 * current symbol and an optional description, and an info button. Header only reads
 * NewOrderUiState and passes each tap to one of the three callbacks, so it holds no state of its
 * own.
 */
@Composable
private fun Header(
    state: NewOrderUiState,
    onBack: () -> Unit,
    onSymbols: () -> Unit,
    onInfo: () -> Unit,
) = with(TxTheme.colors) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .height(TxSize.appBar)
            .padding(horizontal = TxSpace.s2),
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.trade_back), tint = textPrimary)
        }
        // The label is read here because stringResource is composable and cannot be called inside
        // the non-composable semantics lambda further down.
        val changeSymbol = stringResource(R.string.trade_no_change_symbol)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
                .weight(1f)
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(role = Role.Button, onClick = onSymbols)
                .semantics { contentDescription = changeSymbol },
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1f, fill = false),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = state.symbol,
                    style = TxType.titleM,
                    color = textPrimary,
                )
                // The description line appears only when both detail and its description are
                // non-null; a single ellipsized line keeps it inside the bar's fixed height.
                state.detail?.description?.let {
                    Text(
                        text = it,
                        style = TxType.bodyS,
                        color = textTertiary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The arrow has a null description because the clickable row around it already carries
            // the changeSymbol label.
            Icon(Icons.Rounded.ArrowDropDown, null, tint = textSecondary)
        }
        IconButton(onClick = onInfo) {
            Icon(
                Icons.Outlined.Info,
                stringResource(R.string.trade_pro_instrument_info),
                tint = textSecondary,
            )
        }
    }
}

/*
 * Builds the order-entry form of a new trade ticket from the current NewOrderUiState and sends
 * every edit back to NewOrderViewModel through method references. Data flows one way: input holds
 * what the user typed, check holds the validation of that input, and currentPreview holds the
 * result of trying the order. InstrumentRules supplies volume limits, price digits and the stops
 * level used in hints. Pending order types add a price stepper with its hint and an expiry row,
 * and remove the risk-side choice.
 */
/**
 * The form keeps no state of its own and redraws from each new state; when check is null, no field
 * shows an error and the volume limits hint shows instead.
 */
@Composable
private fun OrderForm(state: NewOrderUiState, rules: InstrumentRules, viewModel: NewOrderViewModel) {
    val input = state.input
    val check = state.check
    TypeSelector(input.type, viewModel::setType)
    VolumeRow(input.volumeText, rules, viewModel::setVolume, viewModel::applyVolumeChip)
    // Either the volume error or, when there is none, the allowed volume limits.
    check?.volumeError?.let {
        Text(
            text = volumeErrorText(it, rules.volume),
            modifier = Modifier.padding(top = TxSpace.s1),
            color = TxTheme.colors.danger,
            style = TxType.bodyS,
        )
    } ?: Text(
        text = stringResource(
            R.string.trade_ticket_volume_limits,
            rules.volume.format(rules.volume.min),
            rules.volume.format(rules.volume.max),
            rules.volume.step.toPlainString(),
        ),
        modifier = Modifier.padding(top = TxSpace.s1),
        color = TxTheme.colors.textTertiary,
        style = TxType.bodyS,
    )
    SizeByRiskSection(
        state.riskSize,
        state.account?.currency ?: "",
        RiskSizeActions(
            viewModel::setRiskSizing,
            viewModel::setRiskUnit,
            viewModel::setRiskAmount,
            viewModel::stepRiskAmount,
            viewModel::setRiskPreset,
            viewModel::setRiskPips,
            viewModel::stepRiskPips,
            // Pending orders take their side from the order type.
            if (input.type.pending) null else viewModel::setRiskSide,
        ),
        Modifier.padding(top = TxSpace.s3),
    )
    BidAsk(state)
    if (input.type.pending) {
        UnderlineStepper(
            placeholder = stringResource(R.string.trade_no_price),
            value = input.priceText,
            onValueChange = viewModel::setPrice,
            onStep = viewModel::stepPrice,
            underline = if (check?.priceCheck.isError()) TxTheme.colors.danger else TxTheme.colors.stroke2,
        )
        // A price error exists only when isError reports the price check as failing; the range
        // hint exists only when boundsText returns text for the current bounds.
        val priceError = check?.priceCheck
            ?.takeIf { it.isError() }
            ?.let { levelCheckText(it, rules.digits) }
        val rangeText = boundsText(check?.priceBounds, rules.digits)?.let {
            stringResource(R.string.trade_no_price_range, it, rules.stopsLevelPoints)
        }
        // A price error takes precedence over the allowed range hint.
        (priceError ?: rangeText)?.let { HintText(it, priceError != null) }
    }
    Row(
        modifier = Modifier.padding(top = TxSpace.s4).coachMarkTarget("practice_ticket_protection"),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        // The boolean picks the column, true for stop loss and false for take profit; equal
        // weights split the row in half.
        LevelColumn(true, state, rules, viewModel::setStopLoss, viewModel::stepStopLoss, Modifier.weight(1f))
        LevelColumn(false, state, rules, viewModel::setTakeProfit, viewModel::stepTakeProfit, Modifier.weight(1f))
    }
    if (input.type.pending) {
        // The expiry is flagged only when expiryValid is explicitly false, so a missing check
        // (null) counts as valid.
        ExpirationRow(input.expiry, check?.expiryValid != false, viewModel::setExpiry)
    }
    TickChart(state.ticks, Modifier.padding(top = TxSpace.s4))
    CostLine(state)
    val preview = state.currentPreview
    // Preview errors show only when the preview forbids placing the order and lists at least one
    // error; two errors appear as two lines.
    if (preview != null && !preview.canPlace && preview.errors.isNotEmpty()) {
        ErrorText(
            preview.errors.joinToString("\n") { it.message },
            Modifier.padding(top = TxSpace.s3),
        )
    }
}

/*
 * Lets the user choose a NewOrderType through a collapsed row that expands into a menu. Tapping
 * the row sets a saved open flag, which expands the menu. The menu lists every NewOrderType entry
 * in declaration order. Picking one closes the menu and reports it through onType, so the caller
 * owns the selection and passes it back as type.
 */
// Dropdown row that shows the current order type and opens a menu to change it.
@Composable
private fun TypeSelector(
    type: NewOrderType,
    onType: (NewOrderType) -> Unit,
) {
    // rememberSaveable keeps the flag across configuration changes, so a menu left open after
    // rotation stays open.
    var open by rememberSaveable { mutableStateOf(false) }
    // This is resolved here because stringResource is composable and cannot be called inside the
    // semantics block below.
    val description = stringResource(R.string.trade_no_order_type)
    // The Box anchors DropdownMenu, so the menu drops from this row's position rather than
    // elsewhere on screen.
    Box(modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s3), contentAlignment = Alignment.TopStart) {
        // The whole column, divider included, is one tap target; Role.DropdownList lets
        // accessibility services announce it as a dropdown.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.DropdownList) { open = true }
                    .semantics { contentDescription = description },
        ) {
            // The row never shrinks below the minimum touch target height, even when the label
            // text is small.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = TxSize.minTouchTarget),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) takes the width left beside the icon, so the label is centred in that
                // space, not across the full row.
                Text(
                    text = typeLabel(type),
                    style = TxType.titleS,
                    color = TxTheme.colors.textPrimary,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                )
                // The icon is decorative; the column's semantics already describe the control.
                Icon(
                    imageVector = Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    tint = TxTheme.colors.textSecondary,
                )
            }
            HorizontalDivider(color = TxTheme.colors.stroke2)
        }
        // Tapping outside the menu or pressing back clears open without calling onType.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Re-picking the current type still calls onType.
            NewOrderType.entries.forEach { item ->
                DropdownMenuItem(
                    text = { Text(typeLabel(item), style = TxType.bodyM) },
                    onClick = {
                        open = false
                        onType(item)
                    },
                    contentPadding = PaddingValues(horizontal = TxSpace.s4),
                )
            }
        }
    }
}

/*
 * Provides a dropdown picker for the order type. The button shows the current type's label and
 * opens a menu listing every NewOrderType. Picking an option closes the menu and passes that
 * option to onType. The selected type is owned by the caller, so only the menu's open or closed
 * state is local. Labels come from typeLabel, which falls back to a fixed string when a type has
 * no side.
 */
/**
 * The displayed type changes only when the caller passes the picked value back in as type.
 */
@Composable
private fun TypeMenuButton(
    type: NewOrderType,
    onType: (NewOrderType) -> Unit,
) {
    // Because this uses remember rather than rememberSaveable, the open flag survives
    // recomposition but resets on configuration change.
    var open by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the button's position.
    Box {
        OutlinedButton(
            onClick = { open = true },
            shape = RoundedCornerShape(12.dp),
        ) {
            Text(
                text = typeLabel(type),
                color = TxTheme.colors.textPrimary,
                style = TxType.bodyL,
            )
            // The icon has no accessibility label, so the Text carries the meaning.
            Icon(
                painter = painterResource(R.drawable.trade_assets_ic_dropdown),
                contentDescription = null,
                tint = TxTheme.colors.textPrimary,
            )
        }
        // Dismissing the menu from outside only closes it and never calls onType.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Options appear in enum declaration order, and the current type is shown in semibold.
            NewOrderType.entries.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = typeLabel(option),
                            style = TxType.bodyL,
                            fontWeight = if (option == type) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        open = false
                        onType(option)
                    },
                )
            }
        }
    }
}

// Types without a side have no market execution.
@Composable
private fun typeLabel(type: NewOrderType): String =
    type.side?.let { orderTypeLabel(it, type.apiType) }
        ?: stringResource(R.string.trade_no_market_execution)

/*
 * Draws the volume entry row of a new order form, where the caller owns the volume text and
 * decides what each step chip does to it. The text is parsed once, and every chip is enabled only
 * when VolumeChips.canApply accepts its delta for that parsed value under the instrument's volume
 * rules. Typing goes straight to onText without any parsing. A chip tap hands its delta to onChip.
 */
// Volume row: the decrease chips, the volume field and the increase chips, then a divider.
@Composable
private fun VolumeRow(
    text: String,
    rules: InstrumentRules,
    onText: (String) -> Unit,
    onChip: (BigDecimal) -> Unit,
) {
    // Parsed once per recomposition and shared by every chip's canApply check. It is null when
    // toDecimalOrNull rejects the text, and that null is passed on to canApply unchanged.
    val parsed = text.toDecimalOrNull()
    val tx = TxTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = TxSpace.s3)) {
        // The minimum height keeps the chips and the field at least a touch target tall. Chips
        // take weight 1 each and the field 1.3, so with two chips per side the field gets 1.3 of
        // 5.3 of the width.
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = TxSize.minTouchTarget),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Steps that decrease the volume
            for (delta in VolumeChips.DECREASES) {
                VolumeChip(
                    delta,
                    VolumeChips.canApply(parsed, delta, rules.volume),
                    tx.textTertiary,
                    onChip,
                    Modifier.weight(1f),
                )
            }
            // The label is read here in composable scope because the semantics lambda below is not
            // composable and cannot call stringResource. The lambda captures the label instead.
            val label = stringResource(R.string.trade_no_volume)
            // The field shows whatever text the caller holds and forwards every edit unfiltered.
            // Only the decimal keyboard limits what is typed, so the caller must handle text that
            // does not parse.
            BasicTextField(
                value = text,
                onValueChange = onText,
                modifier = Modifier.weight(1.3f).semantics {
                    contentDescription = label
                },
                textStyle = TxType.numL.copy(
                    color = tx.textPrimary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Decimal,
                    imeAction = ImeAction.Done,
                ),
                singleLine = true,
                cursorBrush = SolidColor(tx.primary),
            )
            // Steps that increase the volume
            for (delta in VolumeChips.INCREASES) {
                VolumeChip(
                    delta,
                    VolumeChips.canApply(parsed, delta, rules.volume),
                    tx.primaryText,
                    onChip,
                    Modifier.weight(1f),
                )
            }
        }
        // The divider sits below the row inside the padded column, so it spans the full width
        // under the chips and the field.
        HorizontalDivider(color = tx.stroke2)
    }
}

/*
 * Renders one tappable volume chip as a Compose composable: the BigDecimal delta is turned into a
 * label by VolumeChips.label, that label is shown as text and built into a localized accessibility
 * description, and a tap hands the same delta back to onChip.
 */
// A labelled, clickable chip that reports its volume delta when tapped.
@Composable
private fun VolumeChip(
    delta: BigDecimal,
    enabled: Boolean,
    color: Color,
    onChip: (BigDecimal) -> Unit,
    modifier: Modifier,
) {
    // The one label feeds both the visible text and the spoken description, so both read the same
    // formatting.
    val label = VolumeChips.label(delta)
    // The label fills the format argument of the string resource, which is read during
    // composition.
    val description = stringResource(R.string.trade_no_volume_chip, label)
    // heightIn sets only a minimum height, so width follows the content and the caller's modifier;
    // when enabled is false, clickable ignores taps but the description is still announced.
    Box(
        modifier =
            modifier
                .heightIn(min = TxSize.minTouchTarget)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                ) { onChip(delta) }
                .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // maxLines = 1 keeps a long label from wrapping onto a second line.
        Text(
            text = label,
            style = TxType.numS,
            // Disabled chips fall back to the theme's disabled text colour.
            color = if (enabled) color else TxTheme.colors.textDisabled,
            maxLines = 1,
        )
    }
}

/*
 * Shows the current bid and ask prices side by side on the new-order screen, each tinted by how it
 * moved since the previous tick. BidAsk reads the quote and tick history from NewOrderUiState and
 * calls directionOf once per side, which maps the change to theme colours. Nothing is drawn until
 * a quote exists.
 */
// Bid and ask display of the order screen, with the colour chosen for each
// price from its direction of change.
@Composable
private fun BidAsk(state: NewOrderUiState) {
    // With no quote the composable emits nothing, so the whole row is absent rather than empty.
    val q = state.quote ?: return
    // The second-to-last tick serves as the previous price; with fewer than two ticks, e.g. size 1
    // giving index -1, getOrNull returns null and both sides fall back to the primary colour.
    val prev = state.ticks.getOrNull(state.ticks.size - 2)
    // direction colour per side, compared with the previous tick
    val bidColor = directionOf(prev?.bid, q.bid)
    val askColor = directionOf(prev?.ask, q.ask)
    // Price style: numL at 22sp with a 40sp line height.
    val priceStyle = TxType.numL.copy(fontSize = 22.sp, lineHeight = 40.sp)
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s4),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row evenly, keeping bid and ask columns symmetric around the
        // centre.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The bid sits above the sell label and the ask above buy, the side that trades at
            // each price.
            ProQuotePrice(q.bid, q.digits, bidColor, style = priceStyle)
            Text(stringResource(R.string.trade_side_sell), color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProQuotePrice(q.ask, q.digits, askColor, style = priceStyle)
            Text(stringResource(R.string.trade_side_buy), color = TxTheme.colors.textTertiary, style = TxType.labelS)
        }
    }
}

// Primary text colour when there is no earlier price or it is unchanged,
// otherwise the up or down direction colour.
@Composable
private fun directionOf(before: Double?, now: Double): Color = when {
    // Compares exactly, so any change counts: before 1.1000 and now 1.1002 gives up, the reverse
    // gives down.
    before == null || before == now -> TxTheme.colors.textPrimary
    now > before -> TxTheme.direction.up
    else -> TxTheme.direction.down
}

/*
 * Draws a numeric stepper: a centered decimal text field between a decrease and an increase
 * button, with a colored underline below. The caller owns all state: typed text goes unchanged to
 * onValueChange, and button presses send only a direction, -1 or +1, to onStep. The caller turns
 * that direction into a new value.
 */
// Numeric field with an underline, decrease and increase buttons and a placeholder.
@Composable
private fun UnderlineStepper(
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    underline: Color,
    modifier: Modifier = Modifier,
    prefix: String? = null,
) {
    // Theme colors are read once here and used for the placeholder, the typed text and the cursor.
    val c = TxTheme.colors
    Column(modifier.fillMaxWidth().padding(top = TxSpace.s3)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The decrease button sends -1 to onStep. Its accessibility label is built from
            // placeholder, so each stepper is announced by its own field name.
            RepeatButton(Icons.Rounded.Remove, stringResource(R.string.trade_stepper_decrease, placeholder), true, { onStep(-1) })
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // The placeholder shows only while value is empty. Because it is drawn before the
                // field in the same centered Box, the field's text sits over it, and any single
                // typed character, even a space, hides it.
                if (value.isEmpty()) {
                    Text(text = placeholder, style = TxType.bodyL, color = c.textTertiary)
                }
                // Edits are passed to onValueChange without filtering. The Decimal keyboard type
                // only asks the soft keyboard for a layout. The field's accessibility description
                // uses prefix when one is given, otherwise placeholder.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    textStyle = TxType.numM.copy(color = c.textPrimary, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                    cursorBrush = SolidColor(c.primary),
                    modifier = Modifier.fillMaxWidth().semantics { contentDescription = prefix ?: placeholder },
                )
            }
            // The increase button sends +1 to onStep, mirroring the decrease button.
            RepeatButton(Icons.Rounded.Add, stringResource(R.string.trade_stepper_increase, placeholder), true, { onStep(1) })
        }
        // A full-width 2dp bar in the caller-chosen underline color sits under the row.
        Box(Modifier.fillMaxWidth().height(2.dp).background(underline))
    }
}

/*
 * Renders the stop-loss or take-profit column of a new-order form and picks the one hint line
 * shown under it. LevelColumn takes the raw SL or TP text from the UI state, asks levelLine for a
 * hint, colours the stepper by whether that hint is an error, and then shows the hint. levelLine
 * turns the state's check results into an allowed-range text, a pip and money estimate, or a
 * validation message, and estimateText formats that estimate. No hint appears until the state
 * carries a check result.
 */
/**
 * One composable serves both levels: isStopLoss selects the input text, the placeholder and the
 * base colour, and every edit goes out through onValueChange or onStep, so no state is held here.
 */
@Composable
private fun LevelColumn(
    isStopLoss: Boolean,
    state: NewOrderUiState,
    rules: InstrumentRules,
    onValueChange: (String) -> Unit,
    onStep: (Int) -> Unit,
    modifier: Modifier,
) {
    val input = state.input
    val raw = if (isStopLoss) input.stopLossText else input.takeProfitText
    // The hint is built from the same raw text the stepper shows, so the two always match.
    val hint = levelLine(isStopLoss, raw, state, rules)
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val placeholder = stringResource(if (isStopLoss) R.string.trade_no_sl else R.string.trade_no_tp)
        // A missing hint counts as no error, so the stepper keeps its SL or TP colour.
        val hintError = hint?.error == true
        // Ошибка в подсказке окрашивает степпер в цвет опасности, иначе — цвет SL/TP.
        val color =
            when {
                hintError -> TxTheme.colors.danger
                isStopLoss -> TxTheme.colors.warning
                else -> TxTheme.colors.success
            }
        UnderlineStepper(placeholder, raw, onValueChange, onStep, color)
        if (hint != null) HintText(hint.text, hint.error)
    }
}

/**
 * Строка-подсказка под уровнем SL/TP: допустимый диапазон при пустом поле,
 * оценка в пунктах и деньгах при валидном уровне, иначе — текст ошибки проверки.
 */
@Composable
private fun levelLine(
    isStopLoss: Boolean,
    text: String,
    state: NewOrderUiState,
    rules: InstrumentRules,
): Line? {
    // Without a check result there is no hint, even when text has been typed.
    val check = state.check ?: return null
    val type = state.input.type
    val market = state.market
    // pipValue is null when there is no preview or it does not parse, and it goes to
    // NewOrderRules.estimate as is.
    val pipValue = state.currentPreview?.pipValue?.toDecimalOrNull()
    // Falls back to an empty currency when no account is loaded.
    val currency = state.account?.currency.orEmpty()

    val level = text.toDecimalOrNull()
    // A null side means the order type has no direction, so both buy and sell checks are
    // considered.
    when (val side = type.side) {
        null -> {
            val buyStops = check.buyStops
            val sellStops = check.sellStops
            val buyBounds = buyStops?.let { s ->
                if (isStopLoss) {
                    s.stopLossBounds
                } else {
                    s.takeProfitBounds
                }
            }?.let { boundsText(it, rules.digits) }
            val sellBounds = sellStops?.let { s ->
                if (isStopLoss) {
                    s.stopLossBounds
                } else {
                    s.takeProfitBounds
                }
            }?.let { boundsText(it, rules.digits) }
            // Направление не выбрано ⇒ показываем диапазоны обеих сторон,
            // если известны оба.
            val both =
                if (buyBounds != null && sellBounds != null) {
                    stringResource(R.string.trade_no_sides_bounds, buyBounds, sellBounds)
                } else {
                    null
                }
            // A blank field shows the combined range only when both sides' bounds are known, and
            // otherwise shows nothing.
            if (text.isBlank()) {
                return both?.let { Line(it, false) }
            }
            // Оцениваем по стороне, для которой уровень валиден (сначала покупка);
            // иначе — ошибка формата или отсутствия опорной цены по стороне покупки,
            // а если её нет — диапазоны обеих сторон как ошибка.
            val validSide =
                when {
                    // Buy is tested first, so a level that is valid for both sides is always
                    // estimated as a buy.
                    buyStops?.levelOf(isStopLoss) == LevelCheck.Valid -> {
                        OrderSide.BUY
                    }
                    sellStops?.levelOf(isStopLoss) == LevelCheck.Valid -> {
                        OrderSide.SELL
                    }
                    else -> null
                }
            // The estimate needs a parsed level and market prices. Without them a valid side falls
            // through to the problem handling below.
            if (validSide != null && level != null && market != null) {
                val est =
                    NewOrderRules.estimate(
                        validSide,
                        market.openPrice(validSide),
                        level,
                        rules.pipSize,
                        pipValue,
                    )
                val word =
                    stringResource(
                        if (validSide == OrderSide.BUY) {
                            R.string.trade_side_buy
                        } else {
                            R.string.trade_side_sell
                        },
                    )
                return Line(
                    stringResource(
                        R.string.trade_no_estimate_side,
                        word,
                        estimateText(est, currency),
                    ),
                    false,
                )
            }
            // Only the buy-side result is examined, and only these three kinds become an error
            // line. Any other failure shows both ranges as an error, or no hint when either range
            // is unknown.
            val problem = buyStops?.levelOf(isStopLoss)
            val problemLine =
                if (problem != null &&
                    (
                        problem == LevelCheck.NotANumber ||
                            problem is LevelCheck.TooPrecise ||
                            problem == LevelCheck.NoReference
                        )
                ) {
                    levelCheckText(problem, rules.digits)?.let { Line(it, true) }
                } else {
                    null
                }
            return problemLine ?: both?.let { Line(it, true) }
        }
        else -> {
            // A side with no stop checks gets no hint.
            val stops = check.stopsFor(side) ?: return null
            val (result, bounds) =
                if (isStopLoss) {
                    stops.stopLoss to stops.stopLossBounds
                } else {
                    stops.takeProfit to stops.takeProfitBounds
                }
            return if (text.isBlank()) {
                boundsText(bounds, rules.digits)?.let { Line(it, false) }
            } else if (result == LevelCheck.Valid && level != null && check.price != null) {
                val est = NewOrderRules.estimate(side, check.price, level, rules.pipSize, pipValue)
                Line(estimateText(est, currency), false)
            } else if (result != null && result != LevelCheck.Valid) {
                levelCheckText(result, rules.digits)?.let { Line(it, true) }
            } else {
                null
            }
        }
    }
}

/** Уровень по стороне: SL (true) или TP (false). */
private fun StopsCheck.levelOf(isStopLoss: Boolean) = if (isStopLoss) stopLoss else takeProfit

/**
 * Only positive pips get an explicit plus; negative values keep the minus from toPlainString, and
 * zero gets no sign. For example, 12.5 gives "+12.5", -3 gives "-3" and 0 gives "0". toPlainString
 * avoids exponent form, so 1E+1 prints as "10".
 */
@Composable
private fun estimateText(
    estimate: LevelEstimate,
    currency: String,
): String {
    val sign = if (estimate.pips.signum() > 0) "+" else ""
    val pips = "$sign${estimate.pips.toPlainString()}"
    // With no money figure, only the pips template is used.
    val money = estimate.money ?: return stringResource(R.string.trade_no_estimate_pips, pips)
    return stringResource(
        R.string.trade_no_estimate,
        pips,
        TradeFormat.signedMoney(money.toPlainString(), currency),
    )
}

/*
 * Renders a small hint line below a field and decides whether a LevelCheck result counts as an
 * error. A null check returns false from isError, so passing isError's result as HintText's error
 * flag shows an absent check in the neutral tertiary colour.
 */
// Small hint text that colours its message by error state.
@Composable
private fun HintText(text: String, error: Boolean) {
    // Only the colour depends on error, while style and the TxSpace.s1 top padding stay fixed, so
    // toggling error does not shift layout.
    Text(
        text,
        style = TxType.bodyS,
        color = if (error) TxTheme.colors.danger else TxTheme.colors.textTertiary,
        modifier = Modifier.padding(top = TxSpace.s1),
    )
}

// Any present check other than Valid or NoReference counts as an error.
private fun LevelCheck?.isError(): Boolean =
    this != null && this != LevelCheck.Valid && this != LevelCheck.NoReference

/*
 * Shows an expiration selector for a new order. Tapping the row opens a menu of every ExpiryKind,
 * and any kind except SPECIFIED is sent to onChoice at once through NewOrderRules.expiryChoice(option,
 * null). SPECIFIED runs in two steps: a date dialog stores the confirmed UTC-midnight millis in
 * pickedDate, and that non-null value then shows a time dialog. The time dialog joins date, hour
 * and minute in the system zone into ExpiryChoice.Custom. The menu flag, date flag and picked date
 * are saveable state, so an open step survives recreation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExpirationRow(choice: ExpiryChoice, valid: Boolean, onChoice: (ExpiryChoice) -> Unit) {
    var menuOpen by rememberSaveable { mutableStateOf(false) }
    var pickDate by rememberSaveable { mutableStateOf(false) }
    // A non-null value is what shows the time dialog, and setting it back to null closes that
    // dialog.
    var pickedDate by rememberSaveable { mutableStateOf<Long?>(null) }
    val zone = ZoneId.systemDefault()
    val kind = NewOrderRules.kindOf(choice)
    Box(Modifier.fillMaxWidth().padding(top = TxSpace.s4)) {
        Column(Modifier.fillMaxWidth().clickable(role = Role.DropdownList) { menuOpen = true }) {
            Row(Modifier.fillMaxWidth().heightIn(min = TxSize.minTouchTarget), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.trade_no_expiration), color = TxTheme.colors.textTertiary, style = TxType.bodyL, modifier = Modifier.weight(1f))
                // A Custom choice shows its instant, passed to TradeFormat.dateTime as
                // Instant.toString text. Any other kind shows its label.
                Text(text = if (choice is ExpiryChoice.Custom) TradeFormat.dateTime(choice.at.toString()) else expiryLabel(kind),
                    color = TxTheme.colors.textPrimary, style = TxType.bodyL)
                Icon(Icons.Rounded.ArrowDropDown, contentDescription = null, tint = TxTheme.colors.textSecondary)
            }
            HorizontalDivider(color = TxTheme.colors.stroke2)
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            for (option in ExpiryKind.entries) {
                // The menu always closes first. Custom only opens the date dialog, and onChoice is
                // not called until a time is confirmed, so cancelling at either step leaves the
                // current choice unchanged.
                DropdownMenuItem(
                    text = { Text(expiryLabel(option), style = TxType.bodyL) },
                    onClick = {
                        menuOpen = false
                        if (option == ExpiryKind.SPECIFIED) pickDate = true else onChoice(NewOrderRules.expiryChoice(option, null))
                    },
                )
            }
        }
    }
    if (!valid) HintText(stringResource(R.string.trade_no_expiry_invalid), true)

    if (pickDate) {
        // Remembered while the dialog is open, so the initial selection and the FutureDates bound
        // stay fixed across recompositions.
        val today = remember { LocalDate.now(zone) }
        // The date picker works with UTC midnight millis.
        val min = today.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        // The initial selection is the local today written as UTC midnight, so the picker
        // highlights the local calendar day whatever the device's offset.
        val state = rememberDatePickerState(initialSelectedDateMillis = min, selectableDates = remember(today) { FutureDates(today) })
        // Confirm is enabled only when a date is selected. Storing it and clearing pickDate swaps
        // the date dialog for the time dialog in one step.
        DatePickerDialog(
            onDismissRequest = { pickDate = false },
            confirmButton = {
                TextButton(onClick = { pickedDate = state.selectedDateMillis; pickDate = false }, enabled = state.selectedDateMillis != null) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = { TextButton(onClick = { pickDate = false }) { Text(stringResource(android.R.string.cancel)) } },
        ) { DatePicker(state = state, title = null, showModeToggle = false) }
    }
    // The millis are read back in UTC to match how the picker encodes days. Reading them in a zone
    // west of UTC would turn midnight UTC into the evening before and give the previous date.
    pickedDate?.let { millis ->
        val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
        // The default is the next whole hour: at 14:37 the picker starts at 15:00. Near midnight
        // plusHours wraps, so 23:20 gives 00:00 on the picked date. It is remembered so the
        // default does not drift while the dialog stays open.
        val now = remember { LocalTime.now(zone).plusHours(1) }
        val timeState = rememberTimePickerState(initialHour = now.hour, initialMinute = 0, is24Hour = true)
        // Confirm turns date and time into an instant in the system zone, sends it, then clears
        // pickedDate. Dismissing only clears pickedDate.
        AlertDialog(
            onDismissRequest = { pickedDate = null },
            confirmButton = {
                TextButton(onClick = {
                    onChoice(ExpiryChoice.Custom(ZonedDateTime.of(date, LocalTime.of(timeState.hour, timeState.minute), zone).toInstant()))
                    pickedDate = null
                }) { Text(stringResource(android.R.string.ok)) }
            },
            dismissButton = { TextButton(onClick = { pickedDate = null }) { Text(stringResource(android.R.string.cancel)) } },
            title = { Text(stringResource(R.string.trade_select_time)) },
            text = { TimePicker(state = timeState) },
        )
    }
}

/*
 * Handles the expiry choice for a new order and draws a bid/ask tick chart. Clicking an expiry
 * option closes the menu through a shared MutableState flag. SPECIFIED opens a date picker, and
 * every other kind goes straight to NewOrderRules.expiryChoice. A picked date plus the time
 * picker's hour and minute becomes an Instant in the given zone. TickChart pads the price range,
 * then maps prices to height through tickY and times to width through tickX.
 */
/**
 * These extension properties only read and write the wrapped value, so each MutableState gets a
 * role-specific name where it is used.
 */
private var MutableState<Boolean>.expirationMenuOpen: Boolean
    get() = value
    set(open) {
        value = open
    }

private var MutableState<Boolean>.expirationPickDate: Boolean
    get() = value
    set(pick) {
        value = pick
    }

private var MutableState<Long?>.expirationPickedDate: Long?
    get() = value
    set(date) {
        value = date
    }

private fun onExpiryOptionClicked(
    option: ExpiryKind,
    onChoice: (ExpiryChoice) -> Unit,
    menuOpen: MutableState<Boolean>,
    pickDate: MutableState<Boolean>,
) {
    // The menu closes first for every option, so it is dismissed whether a date picker follows or
    // the choice is reported at once.
    menuOpen.expirationMenuOpen = false
    if (option == ExpiryKind.SPECIFIED) {
        pickDate.expirationPickDate = true
    } else {
        // Kinds other than SPECIFIED carry no instant, so null is passed.
        onChoice(NewOrderRules.expiryChoice(option, null))
    }
}

private fun onSpecificDatePicked(
    date: LocalDate,
    timeState: TimePickerState,
    zone: ZoneId,
    onChoice: (ExpiryChoice) -> Unit,
    pickedDate: MutableState<Long?>,
) {
    // The picked date is combined with the hour and minute from the time picker, read in the given
    // zone, and converted to an Instant.
    val at = date.atTime(timeState.hour, timeState.minute).atZone(zone).toInstant()
    // The picked date is reset before the choice is reported.
    pickedDate.expirationPickedDate = null
    onChoice(NewOrderRules.expiryChoice(ExpiryKind.SPECIFIED, at))
}

@Composable
private fun expiryLabel(kind: ExpiryKind): String =
    stringResource(
        when (kind) {
            ExpiryKind.GTC -> R.string.trade_no_expiry_gtc
            ExpiryKind.TODAY -> R.string.trade_no_expiry_today
            ExpiryKind.SPECIFIED -> R.string.trade_no_expiry_specified
        },
    )

@Composable
private fun TickChart(
    ticks: List<Tick>,
    modifier: Modifier = Modifier,
) {
    val bid = TxTheme.colors.sell
    val ask = TxTheme.colors.buy
    val grid = TxTheme.colors.chartGrid
    val desc = stringResource(R.string.trade_no_chart_description)
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .height(CHART_HEIGHT)
                .background(TxTheme.colors.surface1)
                .semantics { contentDescription = desc },
        contentAlignment = Alignment.Center,
    ) {
        // Fewer than two ticks shows the waiting text, but a single tick is still drawn behind it
        // because the canvas only needs a non-empty list.
        if (ticks.size < 2) {
            Text(
                stringResource(R.string.trade_no_chart_waiting),
                color = TxTheme.colors.textTertiary,
                style = TxType.bodyS,
            )
        }
        if (ticks.isNotEmpty()) {
            Canvas(modifier = Modifier.fillMaxSize().padding(vertical = TxSpace.s3)) {
                val lo = ticks.minOf { min(it.bid, it.ask) }
                val hi = ticks.maxOf { max(it.bid, it.ask) }
                val rawSpan = hi - lo
                // Padding is 15% of the price range, so prices from 100 to 102 get 0.3 on each
                // side. When all prices are equal, 0.05% of hi stands in for the range, so hi of
                // 100 gives 0.0075.
                val vPad = (if (rawSpan > 0) rawSpan else hi * PAD_FALLBACK) * PAD_SHARE
                val min = lo - vPad
                // The 1.0 fallback keeps the divisor positive when every price is zero.
                val span = ((hi + vPad) - min).takeIf { it > 0 } ?: 1.0
                val t0 = ticks.first().timeMs
                // Equal first and last timestamps fall back to 1 ms, so tickX never divides by
                // zero.
                val tSpan = (ticks.last().timeMs - t0).takeIf { it > 0 } ?: 1L
                // Three horizontal grid lines at quarter heights.
                repeat(3) { index ->
                    val gy = size.height * (index + 1) / 4f
                    drawLine(grid, Offset(0f, gy), Offset(size.width, gy), strokeWidth = 1f)
                }
                // Ask is drawn before bid, so bid lies on top where the lines cross.
                tickChartLine(ticks, this, t0, tSpan, min, span, { it.ask }, ask)
                tickChartLine(ticks, this, t0, tSpan, min, span, { it.bid }, bid)
            }
        }
    }
}

private fun DrawScope.tickX(
    ticks: List<Tick>,
    t0: Long,
    tSpan: Long,
    tick: Tick,
): Float =
    if (ticks.size == 1) {
        // A lone tick has no time span, so it is placed at the left edge.
        0f
    } else {
        (tick.timeMs - t0).toFloat() / tSpan * size.width
    }

/**
 * The result is flipped because canvas y grows downward: price at min maps to the bottom, min plus
 * span maps to the top, and halfway maps to height/2.
 */
private fun DrawScope.tickY(
    price: Double,
    min: Double,
    span: Double,
): Float = size.height - (((price - min) / span).toFloat() * size.height)

/*
 * Builds two parts of the new-order screen: a one-line text summary of required margin, free
 * margin after the order and commission, and a step-shaped price path on a chart canvas. CostLine
 * reads the preview and account from NewOrderUiState and formats each amount in the account
 * currency. tickChartLine maps each tick to canvas coordinates through tickX and tickY,
 * then strokes one path, so the tick list must be non-empty.
 */
// This file holds part of the NewOrderScreen.kt top-level declarations: the price
// line drawn across a tick chart, and the cost summary line shown for an order.
// Members used here but declared elsewhere in the file:
//   private fun DrawScope.tickX(ticks: List<Tick>, t0: Long, tSpan: Long, tick: Tick): Float
//   private fun DrawScope.tickY(price: Double, min: Double, span: Double): Float
@Composable
private fun CostLine(state: NewOrderUiState) {
    val preview = state.currentPreview
    val cur = state.account?.currency.orEmpty()
    val margin = TradeFormat.money(preview?.requiredMargin, cur)
    // Without a preview, or when the preview has no free-margin-after value, this falls back to
    // the account's current free margin.
    val freeAfter = TradeFormat.money(preview?.freeMarginAfter ?: state.account?.summary?.freeMargin, cur)
    val commission = TradeFormat.money(preview?.commission, cur)

    Text(
        stringResource(R.string.trade_no_cost, margin, freeAfter, commission),
        color = TxTheme.colors.textSecondary,
        style = TxType.bodyS,
        modifier = Modifier.padding(bottom = TxSpace.s4, top = TxSpace.s3),
    )
}

// Draws the price series as a step line and extends the last price to the right edge.
private fun tickChartLine(
    ticks: List<Tick>,
    canvas: DrawScope,
    t0: Long,
    tSpan: Long,
    min: Double,
    span: Double,
    price: (Tick) -> Double,
    color: Color,
) {
    // The whole series goes into one path, which is stroked once at the end.
    val line = Path()
    ticks.forEachIndexed { i, t ->
        if (i == 0) line.moveTo(canvas.tickX(ticks, t0, tSpan, t), canvas.tickY(price(t), min, span))
        else {
            // Each later tick first draws a flat segment at the previous price up to this tick's
            // x, then a vertical jump to its own price. For example, prices 10 then 12 give a flat
            // run at 10 followed by a rise to 12.
            line.lineTo(canvas.tickX(ticks, t0, tSpan, t), canvas.tickY(price(ticks[i - 1]), min, span))
            line.lineTo(canvas.tickX(ticks, t0, tSpan, t), canvas.tickY(price(t), min, span))
        }
    }
    // This uses ticks.last(), which throws on an empty list.
    line.lineTo(canvas.size.width, canvas.tickY(price(ticks.last()), min, span))
    // The 2.dp stroke width is converted to pixels with the canvas density.
    canvas.drawPath(line, color, style = Stroke(width = with(canvas) { 2.dp.toPx() }))
}

/*
 * Draws the bottom of the new-order sheet from a NewOrderUiState: a padded column with the risk
 * summary, any submit error and one hint line, then a divider and a fixed-height button row. The
 * order type's side decides the row. With no side it offers sell and buy buttons; with a side it
 * offers a single send button gated by canSend. Every button reports its OrderSide through
 * onSubmit, and the only state kept here is a remembered click lambda.
 */
/**
 * Fixed height of the action row; both layouts fill it, and the divider between sell and buy takes
 * 60% of it, about 31 dp.
 */
private val BUTTONS_HEIGHT = 52.dp

// 시트 하단: 리스크 요약, 제출 오류, 안내 문구, 보내기 버튼 행.
@Composable
private fun BottomArea(state: NewOrderUiState, onSubmit: (OrderSide) -> Unit) {
    val colors = TxTheme.colors
    val type = state.input.type
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter)) {
        // Stop-loss and take-profit count as set as soon as their fields hold any non-blank text,
        // whether or not it parses; with no account the currency falls back to an empty string.
        RiskSummary(
            preview = state.currentPreview,
            stopLossSet = state.input.stopLossText.isNotBlank(),
            takeProfitSet = state.input.takeProfitText.isNotBlank(),
            currency = state.account?.currency.orEmpty(),
            modifier = Modifier.padding(top = TxSpace.s2),
        )
        // The error shows only while submitError is non-null. The hint line below it prefers
        // blockerText; only when that is null does a non-pending type get the no-market warning,
        // and a pending type with no blocker shows no hint at all.
        state.submitError?.let { error -> ErrorText(tradeErrorText(error), Modifier.padding(top = TxSpace.s2)) }
        (blockerText(state)
            ?: if (!type.pending) stringResource(R.string.trade_no_market_warning) else null)?.let { message ->
            Text(
                message,
                color = colors.textTertiary,
                style = TxType.bodyS,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s2, horizontal = 0.dp),
            )
        }
    }
    HorizontalDivider(color = colors.stroke1)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(BUTTONS_HEIGHT)
            .coachMarkTarget("practice_ticket_confirm"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val side = type.side
        if (side == null) { // 방향 없음: 매도·매수 두 버튼과 구분선.
            SideButton(OrderSide.SELL, state, onSubmit, Modifier.weight(1f))
            Box(Modifier.width(1.dp).fillMaxHeight(0.6f).background(colors.stroke1))
            SideButton(OrderSide.BUY, state, onSubmit, Modifier.weight(1f))
        } else { // BUY/SELL: 보내기 버튼 하나.
            // The same flag drives clickability and text color, so a button that cannot send also
            // looks disabled.
            val enabled = state.canSend(side)
            // Keyed on side and onSubmit, so the same lambda is reused across recompositions until
            // either changes.
            val onClick = remember(side, onSubmit) { { onSubmit(side) } }
            Box(
                modifier = Modifier
                    .weight(1f).fillMaxHeight()
                    .clickable(
                        enabled = enabled,
                        role = Role.Button,
                        onClick = onClick,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // While submitting is non-null the label reads as sending, but only the enabled
                // flag decides whether taps get through.
                Text(
                    stringResource(if (state.submitting != null) R.string.trade_no_sending else R.string.trade_no_place),
                    color = if (enabled) colors.primaryText else colors.textDisabled,
                    style = TxType.titleM,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/*
 * Draws one side (buy or sell) of a new-order ticket and picks the message explaining why an order
 * cannot be sent, both read from a NewOrderUiState. SideButton derives its enabled flag, colour
 * and label from that state and reports taps through onSubmit with its own side. blockerText maps
 * the state's blocker to a string or to null.
 */
@Composable
private fun SideButton(
    side: OrderSide,
    state: NewOrderUiState,
    onSubmit: (OrderSide) -> Unit,
    modifier: Modifier
) {
    // One flag drives both the colour and the clickable modifier, so a button drawn in
    // textDisabled also ignores taps.
    val enabled = state.canSend(side)
    // The disabled check comes first, so a disabled BUY button gets textDisabled rather than
    // buyText.
    val color = when {
        !enabled -> TxTheme.colors.textDisabled
        side == OrderSide.BUY -> TxTheme.colors.buyText
        else -> TxTheme.colors.sellText
    }
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(enabled = enabled, role = Role.Button) { onSubmit(side) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                when {
                    // Submitting is checked before side, so only the button whose side equals
                    // state.submitting shows the sending label while the other keeps its buy or
                    // sell label.
                    state.submitting == side -> R.string.trade_no_sending
                    side == OrderSide.BUY -> R.string.trade_no_buy
                    else -> R.string.trade_no_sell
                }
            ),
            color = color,
            style = TxType.titleM,
            fontWeight = FontWeight.Bold
        )
        // Uses the same colour as the title, so both lines dim together.
        Text(text = stringResource(R.string.trade_no_by_market), color = color, style = TxType.labelS)
    }
}

/** Message explaining why an order cannot be sent, or null when no message is shown. */
@Composable
private fun blockerText(state: NewOrderUiState): String? =
    when (state.blocker) {
        // This when is used as a value, so it must cover every blocker; a new NewOrderBlocker
        // value will not compile until it gets a branch here.
        null -> null
        NewOrderBlocker.LOADING -> null
        NewOrderBlocker.CLOSE_ONLY -> stringResource(R.string.trade_error_close_only)
        NewOrderBlocker.NO_QUOTE -> stringResource(R.string.trade_level_no_reference)
        NewOrderBlocker.MARKET_CLOSED -> stringResource(R.string.trade_ticket_closed_hint)
        NewOrderBlocker.INVALID_INPUT -> stringResource(R.string.trade_ticket_fix_inputs)
        NewOrderBlocker.PREVIEW_REJECTED -> null
        NewOrderBlocker.ACCOUNT_BLOCKED -> null
    }

private const val PAD_FALLBACK = 0.0005

private const val PAD_SHARE = 0.15

/** Высота зоны графика над формой. */
private val CHART_HEIGHT = 200.dp


/**
 * Entry composable for the order ticket; user actions go to the view models, and navigation leaves
 * through the callbacks.
 */
@Composable
fun NewOrderPage(
    onBack: () -> Unit,
    onNextStep: (NextStep) -> Unit,
    viewModel: NewOrderViewModel = hiltViewModel(),
    symbolsViewModel: ChartSymbolsViewModel = hiltViewModel(),
    onOpenChart: ((String) -> Unit)? = null,
    onOpenAlerts: (() -> Unit)? = null,
    onSignIn: () -> Unit = {},
) {
    // Collection follows the lifecycle, so the flow is not read while the screen is stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Captured here because the snackbar lambdas run in coroutines, where composition locals
    // cannot be read.
    val resources = LocalResources.current
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Флаги sheet'ов переживают смену конфигурации.
    var symbolsOpen by rememberSaveable { mutableStateOf(false) }
    // Set only when a blocked-account step asks to open a real account; the host at the end of the
    // page reads it.
    var realAccountOpen by rememberSaveable { mutableStateOf(false) }
    var infoOpen by rememberSaveable { mutableStateOf(false) }
    var alertOpen by rememberSaveable { mutableStateOf(false) }

    Box(
        Modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            Header(
                state = state,
                onBack = onBack,
                onSymbols = { symbolsOpen = true },
                onInfo = { infoOpen = true },
            )

            // Copied to a local so the null check in the when branch lets OrderForm receive a
            // non-null value.
            val rules = state.rules
            // Branch order matters: loading wins first, then any failure or missing rules, then
            // the blocked state, and only then the form.
            when {
                state.phase == TicketPhase.LOADING -> LoadingBlock()
                // Missing rules count as a load failure even when the phase is not LOAD_FAILED;
                // the generic text is used when no loadError is set.
                state.phase == TicketPhase.LOAD_FAILED || rules == null ->
                    ErrorBlock(
                        message = state.loadError?.let { tradeErrorText(it) }
                            ?: stringResource(R.string.trade_error_unexpected),
                        onRetry = viewModel::retryLoad,
                    )
                // The blocked panel needs a known account; if canTrade is false but the account is
                // still null, the form is shown instead.
                !state.canTrade && state.account != null -> Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = TxSpace.gutter),
                ) {
                    // CREATE_REAL_ACCOUNT is handled on this screen by raising the local flag; every
                    // other step goes to the caller. The demo switch is passed as null when there
                    // is no demo account.
                    AccountBlockedPanel(
                        block = state.account?.tradeBlock,
                        onNextStep = { step ->
                            if (step == NextStep.CREATE_REAL_ACCOUNT) realAccountOpen = true else onNextStep(step)
                        },
                        onUseDemo = if (state.demoAccount != null) viewModel::switchToDemo else null,
                    )
                    // A submit error stays visible under the panel, because the form and its error
                    // area are not shown in this branch.
                    state.submitError?.let { err ->
                        ErrorText(
                            text = tradeErrorText(err),
                            modifier = Modifier.padding(bottom = TxSpace.s4),
                        )
                    }
                }
                else -> {
                    // Форма прокручивается; нижняя зона с кнопками остаётся видимой.
                    Column(
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = TxSpace.gutter),
                    ) { OrderForm(state, rules, viewModel) }
                    // The form column above has weight 1, so this area is measured first and keeps
                    // its height at the bottom.
                    BottomArea(state, onSubmit = viewModel::submit)
                }
            }
        }
        // Placed after the Column inside the Box, so it is drawn over the content, aligned to the
        // bottom centre.
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
        // Коуч практики: проверки по объёму и заполненности SL/TP.
        PracticeCoach(
            host = PracticeHost.ORDER,
            symbol = state.symbol,
            modifier = Modifier.matchParentSize(),
            checks = practiceTicketChecks(
                state.input.volumeText,
                state.input.stopLossText.isNotBlank(),
                state.input.takeProfitText.isNotBlank(),
            ),
        )
    }

    // Choosing a price alert here raises alertOpen without clearing infoOpen, so both sheets can
    // be open at once.
    if (infoOpen) {
        InstrumentInfoSheet(
            symbol = state.symbol,
            actions = InstrumentInfoActions(
                onChart = onOpenChart,
                // «Ордер» — текущая страница, поэтому действие не задаётся.
                onNewOrder = null,
                onNewAlert = { alertOpen = true },
                onAllAlerts = onOpenAlerts,
                onSignIn = onSignIn,
            ),
            onDismiss = { infoOpen = false },
        )
    }

    // Alert errors do not close the sheet; they are resolved to text and shown through the shared
    // snackbar.
    if (alertOpen) {
        PriceAlertSheet(
            symbol = state.symbol,
            onDismiss = { alertOpen = false },
            onMessage = { message -> scope.launch { snackbar.showSnackbar(message.text(resources)) } },
        )
    }

    // The symbol flows are collected only while this block is composed, that is, while the sheet
    // is open.
    if (symbolsOpen) {
        // Sheet инструментов (избранное + фильтр) — общий с графиком.
        val favorites by symbolsViewModel.favorites.collectAsStateWithLifecycle()
        // The source lambda rebuilds the list from favorites, provider instruments and the current
        // query each time the sheet asks.
        val providerInstruments by symbolsViewModel.instruments.collectAsStateWithLifecycle()
        // Selecting a symbol updates the view model and closes the sheet; dismissing only closes
        // it.
        SymbolSwitcherSheet(
            current = state.symbol,
            symbols = { query -> ChartSymbols.list(favorites, providerInstruments, query) },
            onSelect = { symbol ->
                viewModel.selectSymbol(symbol)
                symbolsOpen = false
            },
            onDismiss = { symbolsOpen = false },
        )
    }

    // The empty onDismissRequest means only the OK button closes the dialog, which clears the
    // result before navigating back.
    state.result?.let { message ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = { viewModel.consumeResult(); onBack() }) { Text("OK") } },
            title = { Text(stringResource(R.string.trade_result_order_opened)) },
            text = { Text(message.text(resources)) },
        )
    }

    // Общая форма «Открыть реальный счёт», доступная с экрана ордера.
    OpenRealAccountHost(
        open = realAccountOpen,
        onClose = { realAccountOpen = false },
        onMessage = { message -> scope.launch { snackbar.showSnackbar(message.text(resources)) } },
        key = "new_order_open_real_account",
    )
}

/*
 * Private helpers for the new-order screen that read and write Compose state holders owned by the
 * caller. The state covers the symbol picker, the real-account dialog, the info and alert flags,
 * the favorites list and the instrument list. Writing a flag changes the shared MutableState that
 * the caller passed in. Snackbar messages run in coroutines launched on the caller's scope. Symbol
 * selection and next-step routing combine a flag write with a call on the view model or the
 * caller.
 */
/**
 * Each reader returns the holder's current value. When it is called during composition, the caller
 * recomposes after that value changes.
 */
private fun readUiState(state: State<NewOrderUiState>): NewOrderUiState {
    return state.value
}

private fun readSymbolsOpen(symbolsOpen: MutableState<Boolean>): Boolean {
    return symbolsOpen.value
}

private fun writeSymbolsOpen(symbolsOpen: MutableState<Boolean>, value: Boolean) {
    symbolsOpen.value = value
}

private fun readRealAccountOpen(realAccountOpen: MutableState<Boolean>): Boolean {
    return realAccountOpen.value
}

private fun writeRealAccountOpen(realAccountOpen: MutableState<Boolean>, value: Boolean) {
    realAccountOpen.value = value
}

private fun readInfoOpen(infoOpen: MutableState<Boolean>): Boolean {
    return infoOpen.value
}

private fun writeInfoOpen(infoOpen: MutableState<Boolean>, value: Boolean) {
    infoOpen.value = value
}

private fun readAlertOpen(alertOpen: MutableState<Boolean>): Boolean {
    return alertOpen.value
}

private fun writeAlertOpen(alertOpen: MutableState<Boolean>, value: Boolean) {
    alertOpen.value = value
}

// Creating a real account opens the dialog on this page; other steps go to the caller.
private fun handleNextStep(
    onNextStep: (NextStep) -> Unit,
    realAccountOpen: MutableState<Boolean>,
    step: NextStep
) {
    if (step == NextStep.CREATE_REAL_ACCOUNT) {
        writeRealAccountOpen(realAccountOpen, true)
    } else {
        onNextStep(step)
    }
}

private fun showMessage(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resources: Resources,
    message: TradeMessage
) {
    // launch returns at once, so the caller never waits for the message; the coroutine lives only
    // as long as the given scope.
    scope.launch {
        showNewOrderPageSnackbar(snackbar, message, resources)
    }
}

private fun readFavorites(favorites: State<List<String>>): List<String> {
    return favorites.value
}

private fun readInstruments(instruments: State<List<InstrumentListItemDto>>): List<InstrumentListItemDto> {
    return instruments.value
}

private fun selectSymbol(
    viewModel: NewOrderViewModel,
    symbolsOpen: MutableState<Boolean>,
    symbol: String
) {
    // The picker flag is cleared before switchSymbol runs, so the picker stays closed even if that
    // call throws.
    writeSymbolsOpen(symbolsOpen, false)
    viewModel.selectSymbol(symbol)
}

private fun showMessageFromAction(
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    resources: Resources,
    message: TradeMessage
) {
    // This matches showMessage.
    scope.launch {
        showNewOrderPageSnackbar(snackbar, message, resources)
    }
}
