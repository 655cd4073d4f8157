/*
 * Renders the trade journal screen from the view model's UI state, which it collects only while
 * the lifecycle is active. Day and level chips are rebuilt from that state on every composition.
 * Toggling a chip calls selectDay or selectLevel, and the view model's new state flows back and
 * redraws the screen. The top bar shares the exported journal text through the system chooser.
 * Clearing goes through a confirmation dialog that lives in saveable local state.
 */
package com.brinolix.client.feature.trade.journal

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.FilterChipRow
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * 日志页：按事件日期与级别筛选，支持分享与清空。
 */
@Composable
fun JournalPage(
    onBack: () -> Unit,
    viewModel: JournalViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Kept with rememberSaveable so an open confirmation dialog survives configuration changes
    // such as rotation.
    var confirmClear by rememberSaveable { mutableStateOf(false) }
    // Resolved during composition because stringResource cannot be called inside the onClick
    // lambda. The same string serves as the share subject and the chooser title.
    val shareTitle = stringResource(R.string.trade_journal_share_subject)

    Column(Modifier.fillMaxSize().background(TxTheme.colors.bg)) {
        TxTopBar(
            title = stringResource(R.string.trade_journal_title),
            onBack = onBack,
            actions = {
                IconButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                            // exportText is called only when the button is tapped, not on every
                            // recomposition.
                            putExtra(Intent.EXTRA_TEXT, viewModel.exportText())
                        }
                        try {
                            // The chooser shows a picker even when one app could handle the
                            // intent. If no activity accepts it, the exception is caught and the
                            // tap does nothing.
                            context.startActivity(Intent.createChooser(send, shareTitle))
                        } catch (e: ActivityNotFoundException) {
                            // 无可用分享目标，静默即可
                        }
                    },
                    enabled = state.entries.isNotEmpty(),
                ) {
                    Icon(Icons.Rounded.Share, contentDescription = stringResource(R.string.common_share))
                }
                IconButton(onClick = { confirmClear = true }, enabled = state.total > 0) {
                    Icon(
                        Icons.Rounded.DeleteSweep,
                        contentDescription = stringResource(R.string.trade_journal_clear),
                    )
                }
            },
        )

        // —— 日期筛选 ——
        val dayChips = buildList {
            // The "all days" chip always comes first and is selected when no day filter is set.
            add(
                FilterChipItem(
                    key = KEY_ALL_DAYS,
                    label = stringResource(R.string.trade_journal_all_days),
                    selected = state.day == null,
                ),
            )
            // Each chip key is LocalDate.toString, an ISO yyyy-MM-dd string, which LocalDate.parse
            // in the toggle handler reads back into the same date.
            state.days.forEach { day ->
                add(
                    FilterChipItem(
                        key = day.toString(),
                        label = dayLabel(day, state.today),
                        selected = state.day == day,
                    ),
                )
            }
        }
        // The second toggle argument is ignored. Tapping a chip always selects its value rather
        // than toggling it off.
        FilterChipRow(
            chips = dayChips,
            onToggle = { key, _ ->
                viewModel.selectDay(if (key == KEY_ALL_DAYS) null else LocalDate.parse(key))
            },
            modifier = Modifier.padding(bottom = TxSpace.s3),
        )

        // —— 级别筛选 ——
        val levelChips = listOf(
            FilterChipItem(KEY_ALL_LEVELS, stringResource(R.string.trade_journal_level_all), state.level == null),
            FilterChipItem("INFO", stringResource(R.string.trade_journal_level_info), state.level == JournalLevel.INFO),
            FilterChipItem("WARNING", stringResource(R.string.trade_journal_level_warning), state.level == JournalLevel.WARNING),
            FilterChipItem("ERROR", stringResource(R.string.trade_journal_level_error), state.level == JournalLevel.ERROR),
        )
        // Level keys equal JournalLevel names, so firstOrNull maps them back to the enum.
        // KEY_ALL_LEVELS matches no name, so it yields null and clears the level filter.
        FilterChipRow(
            chips = levelChips,
            onToggle = { key, _ ->
                viewModel.selectLevel(JournalLevel.entries.firstOrNull { it.name == key })
            },
            modifier = Modifier.padding(bottom = TxSpace.s3),
        )

        if (state.entries.isEmpty()) {
            EmptyState(
                icon = Icons.AutoMirrored.Rounded.ReceiptLong,
                title = stringResource(R.string.trade_journal_empty),
                subtitle = stringResource(R.string.trade_journal_empty_body),
            )
        } else {
            // reverseLayout puts item 0 at the bottom, and asReversed makes item 0 the last entry.
            // Rows therefore keep the entries' order top to bottom, but the list is anchored and
            // opens at its end.
            LazyColumn(Modifier.fillMaxSize(), reverseLayout = true) {
                items(state.entries.asReversed()) { entry ->
                    JournalRow(entry, state)
                }
            }
        }
    }

    // Placed outside the Column so the dialog overlays the whole screen.
    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text(stringResource(R.string.trade_journal_clear_confirm)) },
            text = { Text(stringResource(R.string.trade_journal_clear_body, state.total)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmClear = false
                        viewModel.clear()
                    },
                ) { Text(stringResource(R.string.trade_journal_clear)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmClear = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            },
            containerColor = TxTheme.colors.surface2,
        )
    }
}

/**
 * These keys must never equal an ISO date string or a JournalLevel name, or the toggle handlers
 * would misread them.
 */
private const val KEY_ALL_DAYS = "all_days"
private const val KEY_ALL_LEVELS = "all_levels"

@Composable
private fun JournalRow(entry: JournalEntry, state: JournalUiState) {
    val colors = TxTheme.colors
    // The when is exhaustive over JournalLevel, so adding a level requires a new colour branch
    // here.
    val levelColor = when (entry.level) {
        JournalLevel.INFO -> colors.textPrimary
        JournalLevel.WARNING -> colors.warning
        JournalLevel.ERROR -> colors.danger
    }
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // The date prefix is added only when no day is selected, because a day filter already
        // makes every row share one date. Example: with no filter, a row reads "MM-dd" plus a
        // space and then the time; with a filter, it shows only the time.
        val stamp = buildString {
            if (state.day == null) {
                append(JournalBook.dayOf(entry, state.zone).format(SHORT_DATE))
                append(' ')
            }
            append(JournalBook.time(entry, state.zone))
        }
        Text(
            text = stamp,
            style = TxType.numS,
            color = colors.textSecondary,
            modifier = Modifier.padding(end = TxSpace.s3),
        )
        Text(
            text = JournalBook.sourceLabel(entry.source),
            style = TxType.labelM,
            color = colors.textSecondary,
            modifier = Modifier.padding(end = TxSpace.s3).width(SOURCE_WIDTH),
        )
        Text(
            text = entry.message,
            style = TxType.bodyM,
            color = levelColor,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun dayLabel(day: LocalDate, today: LocalDate): String = when (day) {
    today -> stringResource(R.string.trade_journal_today)
    today.minusDays(1) -> stringResource(R.string.trade_journal_yesterday)
    else -> day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
}

/**
 * Fixed width shared by every row's source label.
 */
private val SOURCE_WIDTH = 56.dp

/** 未按日期筛选时，行内时间前的紧凑日期格式。 */
private val SHORT_DATE = DateTimeFormatter.ofPattern("MM-dd")
