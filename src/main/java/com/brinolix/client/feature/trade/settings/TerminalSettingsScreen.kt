/*
 * The terminal settings page: trade, quotes, chart, display, notification and security settings
 * read from TerminalSettingsViewModel's snapshot and written back through its setters. Server-held
 * settings (one-tap, quick closing, sounds, trade size, pending orders and alerts on the chart,
 * language) stay disabled until they have loaded. Choices open a SettingsDialog; turning one-tap
 * trading on asks for an acknowledgement, and turning chart-trade confirmation off asks once.
 */
package com.brinolix.client.feature.trade.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.chart.CandleColors
import com.brinolix.client.core.chart.GridStyle
import com.brinolix.client.core.data.preferences.VibrationMode
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.SupportedLanguage
import com.brinolix.client.core.model.ThemeMode
import com.brinolix.client.core.update.ui.AppUpdateSettingsRow
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.TradeTabLabelMode
import com.brinolix.client.feature.trade.instrument.chartTypeLabel
import com.brinolix.client.feature.trade.symbols.BackTopBar
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.tradeErrorText

/** The terminal settings page. */
@Composable
fun TerminalSettingsPage(
    onBack: () -> Unit,
    onOpenNotificationSettings: () -> Unit,
    viewModel: TerminalSettingsViewModel = hiltViewModel(),
) {
    // Collects the view model's uiState only while the lifecycle is at least STARTED; each new
    // snapshot recomposes the page and any open dialog.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Every row and dialog below reads this one snapshot, so a dialog opened from a row starts
    // from the same value the row shows.
    val s = state.settings
    // The open dialog survives configuration changes; null means none.
    var dialog by rememberSaveable { mutableStateOf<SettingsDialog?>(null) }
    // Both halves are needed: signed out disables these rows even if accountLoaded is still true,
    // and signed in without accountLoaded disables them too, so a setter is never reached before
    // the server's values are known.
    val server = state.signedIn && s.accountLoaded

    // The top bar sits outside the scrolling column, so it stays in place while the settings
    // scroll under it.
    Column(Modifier.fillMaxSize()) {
        BackTopBar(title = stringResource(R.string.trade_settings_title), onBack = onBack)
        // One vertical scroll holds every section, with the gutter padding applied inside the
        // scroll so the scrollbar area spans the full width.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = TxSpace.gutter),
        ) {
            // The notice appears only while state.error is non-null; its action hands the
            // dismissal to dismissError, and the card goes away once the view model's state drops
            // the error.
            state.error?.let {
                NoticeCard(
                    text = tradeErrorText(it),
                    container = TxTheme.colors.dangerContainer,
                    content = TxTheme.colors.danger,
                    icon = Icons.Rounded.Warning,
                    modifier = Modifier.padding(top = TxSpace.s3),
                    actionLabel = stringResource(R.string.trade_dismiss),
                    onAction = viewModel::dismissError,
                )
            }

            SectionTitle(stringResource(R.string.trade_settings_section_trade))
            // oneTapTrading is nullable, so == true shows the switch off until a real true
            // arrives; the same pattern is used for every server-held switch below.
            SettingSwitch(
                label = stringResource(R.string.trade_settings_one_tap),
                hint = stringResource(R.string.trade_settings_one_tap_hint),
                checked = s.oneTapTrading == true,
                enabled = server,
                // Turning one-tap on needs the acknowledgement; turning it off does not.
                onChange = { on -> if (on) dialog = SettingsDialog.ONE_TAP else viewModel.setOneTapTrading(false) },
            )
            SettingSwitch(
                label = stringResource(R.string.trade_settings_quick_closing),
                hint = stringResource(R.string.trade_settings_quick_closing_hint),
                checked = s.quickClosing == true,
                enabled = server,
                onChange = viewModel::setQuickClosing,
            )
            SettingSwitch(
                label = stringResource(R.string.trade_settings_sounds),
                hint = stringResource(R.string.trade_settings_sounds_hint),
                checked = s.orderSounds == true,
                enabled = server,
                onChange = viewModel::setOrderSounds,
            )
            // While tradeSize is null the value falls back to the unknown text; the hint uses the
            // own-size text only when own is true, and the default-volume text when own is false
            // or tradeSize is null.
            SettingChoice(
                label = stringResource(R.string.trade_settings_volume),
                value = s.tradeSize?.lots ?: stringResource(R.string.trade_settings_unknown),
                hint = stringResource(
                    if (s.tradeSize?.own == true) R.string.trade_settings_volume_hint else R.string.trade_shell_default_volume,
                ),
                enabled = server,
                onClick = { dialog = SettingsDialog.TRADE_SIZE },
            )
            // This switch takes no enabled argument, so it works signed out and before the server
            // settings load.
            SettingSwitch(
                label = stringResource(R.string.trade_settings_chart_confirm),
                hint = stringResource(
                    if (s.chartTradeConfirmation) R.string.trade_settings_chart_confirm_hint_on
                    else R.string.trade_settings_chart_confirm_hint_off,
                ),
                checked = s.chartTradeConfirmation,
                onChange = { on ->
                    // Switching off is confirmed once; after that it applies at once.
                    when {
                        on -> viewModel.setChartTradeConfirmation(true)
                        s.chartConfirmOffAcknowledged -> viewModel.setChartTradeConfirmation(false)
                        else -> dialog = SettingsDialog.CHART_CONFIRM_OFF
                    }
                },
            )
            // Shown only when signed out, directly under the trade rows that the server flag
            // disables.
            if (!state.signedIn) {
                Text(
                    text = stringResource(R.string.trade_settings_sign_in),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(vertical = TxSpace.s2),
                )
            }

            SectionTitle(stringResource(R.string.trade_settings_section_quotes))
            // A local switch with no server gate, so it stays usable while signed out.
            SettingSwitch(
                label = stringResource(R.string.trade_settings_advanced),
                hint = stringResource(R.string.trade_settings_advanced_hint),
                checked = s.advancedQuotes,
                onChange = viewModel::setAdvancedQuotes,
            )

            SectionTitle(stringResource(R.string.trade_settings_section_charts))
            // The row shows the current chart type's label and opens the chart type choice; the
            // pick is applied in the dialog's onPick below.
            SettingChoice(
                label = stringResource(R.string.trade_settings_chart_type),
                value = chartTypeLabel(s.chartType),
                onClick = { dialog = SettingsDialog.CHART_TYPE },
            )
            // Positional arguments are label, hint, checked and onChange; a null hint renders no
            // hint line, and enabled keeps its default of true.
            SettingSwitch(stringResource(R.string.trade_settings_volume), null, s.showVolume, viewModel::setShowVolume)
            SettingSwitch(
                stringResource(R.string.trade_settings_trade_levels),
                stringResource(R.string.trade_settings_trade_levels_hint),
                s.showTradeLevels,
                viewModel::setShowTradeLevels,
            )
            SettingSwitch(
                stringResource(R.string.trade_pro_chart_show_trade_history),
                stringResource(R.string.trade_pro_chart_show_trade_history_settings_hint),
                s.showTradeHistory,
                viewModel::setShowTradeHistory,
            )
            SettingSwitch(
                stringResource(R.string.trade_settings_economic_events),
                stringResource(R.string.trade_settings_economic_events_hint),
                s.showEconomicEvents,
                viewModel::setShowEconomicEvents,
            )
            SettingChoice(
                label = stringResource(R.string.trade_settings_grid),
                value = gridLabel(s.grid),
                hint = stringResource(R.string.trade_settings_grid_hint),
                onClick = { dialog = SettingsDialog.GRID },
            )
            SettingChoice(
                label = stringResource(R.string.trade_pro_chart_candle_colors),
                value = candleColorsLabel(s.candleColors),
                onClick = { dialog = SettingsDialog.CANDLE_COLORS },
            )
            // Gated by the server flag and read as nullable like the trade switches, so an
            // unloaded value shows off and taps are ignored.
            SettingSwitch(
                label = stringResource(R.string.trade_shell_show_pending),
                hint = stringResource(R.string.trade_shell_show_pending_hint),
                checked = s.showPendingOrders == true,
                enabled = server,
                onChange = viewModel::setShowPendingOrders,
            )
            SettingSwitch(
                label = stringResource(R.string.trade_shell_show_alerts),
                hint = stringResource(R.string.trade_shell_show_alerts_hint),
                checked = s.showPriceAlerts == true,
                enabled = server,
                onChange = viewModel::setShowPriceAlerts,
            )

            SectionTitle(stringResource(R.string.trade_settings_section_display))
            // The trailing lambda binds to onClick because it is the last parameter of
            // SettingChoice; hint and enabled keep their defaults.
            SettingChoice(stringResource(R.string.trade_settings_theme), themeLabel(s.theme)) { dialog = SettingsDialog.THEME }
            SettingChoice(
                label = stringResource(R.string.trade_shell_color_scheme),
                value = colorSchemeLabel(s.colorScheme),
                hint = stringResource(R.string.trade_shell_color_scheme_hint),
                onClick = { dialog = SettingsDialog.COLOR_SCHEME },
            )
            // languageLabel is called only for a non-null language; null shows the unknown text,
            // and the row stays disabled until the server flag is true.
            SettingChoice(
                label = stringResource(R.string.trade_settings_language),
                value = s.language?.let { languageLabel(it) } ?: stringResource(R.string.trade_settings_unknown),
                hint = stringResource(R.string.trade_settings_language_hint),
                enabled = server,
                onClick = { dialog = SettingsDialog.LANGUAGE },
            )
            SettingChoice(
                label = stringResource(R.string.trade_settings_trade_label),
                value = tabLabelLabel(s.tradeTabLabel),
                hint = stringResource(R.string.trade_settings_trade_label_hint),
                onClick = { dialog = SettingsDialog.TRADE_LABEL },
            )
            SettingSwitch(
                stringResource(R.string.trade_settings_pure_black),
                stringResource(R.string.trade_settings_pure_black_hint),
                s.pureBlack,
                viewModel::setPureBlack,
            )
            SettingSwitch(
                stringResource(R.string.trade_settings_keep_screen_on),
                stringResource(R.string.trade_settings_keep_screen_on_hint),
                s.keepScreenOn,
                viewModel::setKeepScreenOn,
            )

            SectionTitle(stringResource(R.string.trade_settings_section_notifications))
            // Instead of opening a dialog, this row forwards the tap to
            // onOpenNotificationSettings, so the caller decides where it leads.
            SettingChoice(
                label = stringResource(R.string.trade_settings_notifications),
                value = "",
                hint = stringResource(R.string.trade_settings_notifications_hint),
                onClick = onOpenNotificationSettings,
            )

            SectionTitle(stringResource(R.string.trade_settings_section_security))
            SettingChoice(
                label = stringResource(R.string.trade_settings_vibration),
                value = vibrationLabel(s.vibration),
                hint = stringResource(R.string.trade_settings_vibration_hint),
                onClick = { dialog = SettingsDialog.VIBRATION },
            )
            SettingSwitch(
                stringResource(R.string.trade_settings_lock_hidden),
                stringResource(R.string.trade_settings_lock_hidden_hint),
                s.lockWhenHidden,
                viewModel::setLockWhenHidden,
            )

            // The update section closes the page; its row takes no arguments from this screen's
            // state.
            SectionTitle(stringResource(R.string.update_settings_section))
            AppUpdateSettingsRow()
        }
    }

    // Every dialog path below calls close after its setter, so a pick both applies the value and
    // hides the dialog in the same tap.
    val close = { dialog = null }
    // Placed after the page's column so the dialog is composed on top of it; the when covers each
    // SettingsDialog value plus null, so a new dialog kind fails to compile until it gets a branch
    // here.
    when (dialog) {
        // Only onEnable turns one-tap on; dismissing leaves the setting as it was, since the
        // switch itself never called the setter for on.
        SettingsDialog.ONE_TAP -> OneTapDialog(onEnable = { viewModel.setOneTapTrading(true); close() }, onDismiss = close)
        // Save hands the parsed volume string to setDefaultVolume; use default calls
        // resetDefaultVolume; both then close.
        SettingsDialog.TRADE_SIZE -> TradeSizeDialog(
            current = s.tradeSize,
            onSave = { viewModel.setDefaultVolume(it); close() },
            onUseDefault = { viewModel.resetDefaultVolume(); close() },
            onDismiss = close,
        )
        // ChoiceDialog arguments are title, options, selected, label, onPick and onDismiss, in
        // that order; the same shape repeats for each enum-backed choice.
        SettingsDialog.CHART_TYPE -> ChoiceDialog(
            stringResource(R.string.trade_settings_chart_type), ChartType.entries, s.chartType, { chartTypeLabel(it) },
            { viewModel.setChartType(it); close() }, close,
        )
        SettingsDialog.CANDLE_COLORS -> ChoiceDialog(
            stringResource(R.string.trade_pro_chart_candle_colors), CandleColors.entries, s.candleColors, { candleColorsLabel(it) },
            { viewModel.setCandleColors(it); close() }, close,
        )
        SettingsDialog.GRID -> ChoiceDialog(
            stringResource(R.string.trade_settings_grid), GridStyle.entries, s.grid, { gridLabel(it) },
            { viewModel.setGrid(it); close() }, close,
        )
        SettingsDialog.THEME -> ChoiceDialog(
            stringResource(R.string.trade_settings_theme), ThemeMode.entries, s.theme, { themeLabel(it) },
            { viewModel.setTheme(it); close() }, close,
        )
        SettingsDialog.COLOR_SCHEME -> ChoiceDialog(
            stringResource(R.string.trade_shell_color_scheme), ChartColorScheme.entries, s.colorScheme, { colorSchemeLabel(it) },
            { viewModel.setColorScheme(it); close() }, close,
        )
        // s.language may be null here, in which case no option is shown as selected.
        SettingsDialog.LANGUAGE -> ChoiceDialog(
            stringResource(R.string.trade_settings_language), SupportedLanguage.entries, s.language, { languageLabel(it) },
            { viewModel.setLanguage(it); close() }, close,
        )
        SettingsDialog.TRADE_LABEL -> ChoiceDialog(
            stringResource(R.string.trade_settings_trade_label), TradeTabLabelMode.entries, s.tradeTabLabel, { tabLabelLabel(it) },
            { viewModel.setTradeTabLabel(it); close() }, close,
        )
        // Confirming goes through confirmChartTradeConfirmationOff rather than
        // setChartTradeConfirmation(false); cancel or an outside tap leaves confirmation on.
        SettingsDialog.CHART_CONFIRM_OFF -> AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.trade_settings_chart_confirm_off_title)) },
            text = { Text(stringResource(R.string.trade_settings_chart_confirm_off_body)) },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmChartTradeConfirmationOff(); close() }) {
                    // The confirm button text comes from its own string, distinct from the
                    // dialog's title and body.
                    Text(stringResource(R.string.trade_settings_chart_confirm_off_confirm))
                }
            },
            dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.trade_settings_cancel)) } },
        )
        // Vibration modes are listed in VibrationMode.entries order, each with its label from
        // vibrationLabel.
        SettingsDialog.VIBRATION -> ChoiceDialog(
            stringResource(R.string.trade_settings_vibration), VibrationMode.entries, s.vibration, { vibrationLabel(it) },
            { viewModel.setVibration(it); close() }, close,
        )
        // No dialog open: nothing extra is composed.
        null -> Unit
    }
}

/** A setting with a label, an optional hint and a switch; the whole row toggles it. */
@Composable
private fun SettingSwitch(
    label: String,
    hint: String?,
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    // The whole row is the toggle target and is at least a minimum touch target tall, so taps
    // anywhere on the label or hint flip the setting.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .toggleable(value = checked, enabled = enabled, role = Role.Switch, onValueChange = onChange)
            .padding(vertical = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingText(label, hint, Modifier.weight(1f))
        // onCheckedChange is null so the switch takes no taps of its own; the row's toggleable
        // handles them, which avoids a second handler and leaves one accessibility node with the
        // Switch role.
        Switch(checked = checked, onCheckedChange = null, enabled = enabled)
    }
}

/** A setting that shows its current [value] and opens a choice on tap. */
@Composable
private fun SettingChoice(
    label: String,
    value: String,
    hint: String? = null,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // When enabled is false the row ignores taps and the value text drops to the tertiary colour
    // to match.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.minTouchTarget)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(vertical = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted text takes the width left after the value, so long labels wrap instead of
        // pushing the value off the row.
        SettingText(label, hint, Modifier.weight(1f))
        Text(value, style = TxType.bodyM, color = if (enabled) TxTheme.colors.textSecondary else TxTheme.colors.textTertiary)
    }
}

@Composable
private fun SettingText(label: String, hint: String?, modifier: Modifier) {
    // End padding keeps the label and hint apart from the trailing switch or value.
    Column(modifier.padding(end = TxSpace.s3)) {
        Text(label, style = TxType.titleS, color = TxTheme.colors.textPrimary)
        // The hint line is omitted entirely when hint is null, so rows without one are shorter.
        if (hint != null) Text(hint, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
    }
}

/** A single-choice dialog over [options]; picking one reports it. */
@Composable
private fun <T> ChoiceDialog(
    title: String,
    options: List<T>,
    selected: T?,
    label: @Composable (T) -> String,
    onPick: (T) -> Unit,
    onDismiss: () -> Unit,
) {
    // confirmButton is empty: picking an option is the confirmation, and closing is left to the
    // caller's onPick.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // Options are shown in list order; an option counts as selected when it equals
                // selected, so a null selected marks none.
                options.forEach { option ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = TxSize.minTouchTarget)
                            .selectable(selected = option == selected, role = Role.RadioButton) { onPick(option) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick is null so the radio button leaves taps to the row's selectable
                        // modifier and the row announces one RadioButton role.
                        RadioButton(selected = option == selected, onClick = null)
                        Text(label(option), style = TxType.bodyL, modifier = Modifier.padding(start = TxSpace.s3))
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.trade_settings_cancel)) } },
    )
}

/** Turning one-tap trading on: enabled only once the risk is acknowledged. */
@Composable
private fun OneTapDialog(onEnable: () -> Unit, onDismiss: () -> Unit) {
    // The checkbox state is saveable across configuration changes, and it is dropped when the
    // dialog leaves composition, so each new opening starts unchecked.
    var understood by rememberSaveable { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.trade_settings_one_tap_title)) },
        text = {
            Column {
                Text(stringResource(R.string.trade_settings_one_tap_body))
                // The whole row toggles the acknowledgement; the enable button below stays
                // disabled until it is checked.
                Row(
                    Modifier.toggleable(value = understood, role = Role.Checkbox) { understood = it },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = understood, onCheckedChange = null)
                    Text(stringResource(R.string.trade_settings_one_tap_check))
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onEnable, enabled = understood) { Text(stringResource(R.string.trade_settings_one_tap_enable)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.trade_settings_cancel)) } },
    )
}

/** Editing the own trade size; invalid input keeps Save off, "use default" clears the own size. */
@Composable
private fun TradeSizeDialog(
    current: TradeSizeValue?,
    onSave: (String) -> Unit,
    onUseDefault: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The field starts from the current lots or empty text; it is only read once, so later
    // snapshots do not overwrite what is being typed.
    var text by rememberSaveable { mutableStateOf(current?.lots.orEmpty()) }
    // Recomputed on each keystroke; a null result keeps Save disabled, shows the invalid error for
    // non-blank text, and disables Save without an error for blank text.
    val parsed = TerminalSettingsRules.parseVolume(text)
    // There is no plain cancel button here: the dismiss slot holds use default, so leaving without
    // a change goes through onDismissRequest.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.trade_settings_trade_size_label)) },
        text = {
            TxTextField(
                value = text,
                onValueChange = { text = it },
                label = stringResource(R.string.trade_settings_lots),
                helper = stringResource(R.string.trade_settings_trade_size_note),
                error = if (parsed == null && text.isNotBlank()) stringResource(R.string.trade_settings_trade_size_invalid) else null,
            )
        },
        confirmButton = {
            TextButton(onClick = { parsed?.let(onSave) }, enabled = parsed != null) { Text(stringResource(R.string.trade_settings_save)) }
        },
        dismissButton = {
            TextButton(onClick = onUseDefault) { Text(stringResource(R.string.trade_settings_use_default)) }
        },
    )
}

/**
 * Each label mapper is a composable because it reads stringResource; its when covers each enum
 * value with no else, so adding a value fails to compile until a string is chosen.
 */
@Composable
private fun gridLabel(grid: GridStyle): String = stringResource(
    when (grid) {
        // Each grid style maps to its own string, so the row value and the dialog option always
        // read the same.
        GridStyle.OFF -> R.string.trade_pro_chart_grid_off
        GridStyle.DOTTED -> R.string.trade_pro_chart_grid_dotted
        GridStyle.LINES -> R.string.trade_pro_chart_grid_lines
    },
)

/**
 * Candle colours have two entries, each shown through its own string in the row and the dialog.
 */
@Composable
private fun candleColorsLabel(colors: CandleColors): String = stringResource(
    when (colors) {
        CandleColors.THEME -> R.string.trade_pro_chart_colors_theme
        CandleColors.CLASSIC -> R.string.trade_pro_chart_colors_classic
    },
)

/**
 * Theme labels cover dark, light and system, matching ThemeMode.entries used by the theme dialog.
 */
@Composable
private fun themeLabel(mode: ThemeMode): String = stringResource(
    when (mode) {
        ThemeMode.DARK -> R.string.trade_settings_theme_dark
        ThemeMode.LIGHT -> R.string.trade_settings_theme_light
        ThemeMode.SYSTEM -> R.string.trade_settings_theme_system
    },
)

/**
 * Each colour scheme value gets its own string, so the dialog lists one label per scheme.
 */
@Composable
private fun colorSchemeLabel(scheme: ChartColorScheme): String = stringResource(
    when (scheme) {
        ChartColorScheme.GREEN_RED -> R.string.trade_shell_colors_green_red
        ChartColorScheme.RED_GREEN -> R.string.trade_shell_colors_red_green
        ChartColorScheme.BLUE_ORANGE -> R.string.trade_shell_colors_blue_orange
        ChartColorScheme.MONOCHROME -> R.string.trade_shell_colors_monochrome
    },
)

/**
 * Only called with a non-null language; the page shows the unknown text itself when the language
 * is null.
 */
@Composable
private fun languageLabel(language: SupportedLanguage): String = stringResource(
    when (language) {
        SupportedLanguage.EN -> R.string.trade_settings_language_en
        SupportedLanguage.UR -> R.string.trade_settings_language_ur
    },
)

/**
 * Maps each trade tab label mode to the text shown in its row and in its choice dialog.
 */
@Composable
private fun tabLabelLabel(mode: TradeTabLabelMode): String = stringResource(
    when (mode) {
        TradeTabLabelMode.PNL -> R.string.trade_settings_label_pnl
        TradeTabLabelMode.BALANCE -> R.string.trade_settings_label_balance
        TradeTabLabelMode.TEXT -> R.string.trade_settings_label_text
    },
)

/**
 * Vibration labels cover each VibrationMode value used by the vibration dialog.
 */
@Composable
private fun vibrationLabel(mode: VibrationMode): String = stringResource(
    when (mode) {
        VibrationMode.ALWAYS -> R.string.trade_settings_vibration_always
        VibrationMode.ONLY_WHEN_SILENT -> R.string.trade_settings_vibration_silent
        VibrationMode.NEVER -> R.string.trade_settings_vibration_never
    },
)
