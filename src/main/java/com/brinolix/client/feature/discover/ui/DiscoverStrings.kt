/*
 * Turns Discover feature types into localized display text. Error messages have two entry points:
 * discoverErrorText reads Resources from the current composition, while DiscoverError.describe
 * takes Resources directly, so it also works outside Compose. Each label function maps an enum
 * value to one string resource with a when that has no else branch. A new enum constant therefore
 * fails to compile until it gets a string here. Times get the same treatment: publish and event
 * instants relative to today, countdowns, and a ticking clock for the screens that show them.
 */
package com.brinolix.client.feature.discover.ui

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.model.EventImpact
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.SignalHorizon
import com.brinolix.client.feature.discover.R
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.CalendarPeriod
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.time.format.FormatStyle
import java.util.Locale
import kotlinx.coroutines.delay

/** Maps a typed [DiscoverError] to a user-facing string. */
@Composable
fun discoverErrorText(error: DiscoverError): String {
    // LocalResources is read here so describe can stay a plain function that only needs Resources.
    val resources = LocalResources.current
    return error.describe(resources)
}

/**
 * Since this when has no else branch, every DiscoverError subtype must be covered. The three fixed
 * cases use fixed strings. Rejected shows its own message, but an empty or whitespace-only message
 * falls back to the generic unexpected-error text rather than showing nothing.
 */
fun DiscoverError.describe(resources: Resources): String = when (this) {
    DiscoverError.Network -> resources.getString(R.string.discover_error_network)
    DiscoverError.Unexpected -> resources.getString(R.string.discover_error_unexpected)
    DiscoverError.SignInRequired -> resources.getString(R.string.discover_error_sign_in)
    is DiscoverError.Rejected -> message.ifBlank { resources.getString(R.string.discover_error_unexpected) }
}

/** A null [category] stands for "all categories". */
@Composable
fun categoryLabel(category: InstrumentCategory?): String = stringResource(
    when (category) {
        // The null branch lets the "all categories" filter choice share this function with the
        // concrete categories.
        null -> R.string.discover_category_all
        InstrumentCategory.FOREX -> R.string.discover_category_forex
        InstrumentCategory.STOCKS -> R.string.discover_category_stocks
        InstrumentCategory.METALS -> R.string.discover_category_metals
        InstrumentCategory.INDICES -> R.string.discover_category_indices
        InstrumentCategory.ENERGIES -> R.string.discover_category_energies
        InstrumentCategory.CRYPTO -> R.string.discover_category_crypto
        InstrumentCategory.ETFS -> R.string.discover_category_etfs
        InstrumentCategory.FUTURES -> R.string.discover_category_futures
    }
)

/**
 * Covers all three SignalHorizon values, so adding a horizon requires a new string resource here.
 */
@Composable
fun horizonLabel(horizon: SignalHorizon): String = stringResource(
    when (horizon) {
        SignalHorizon.INTRADAY -> R.string.discover_horizon_intraday
        SignalHorizon.SHORT_TERM -> R.string.discover_horizon_short_term
        SignalHorizon.MEDIUM_TERM -> R.string.discover_horizon_medium_term
    }
)

@Composable
fun impactLabel(impact: EventImpact): String = stringResource(
    when (impact) {
        EventImpact.LOW -> R.string.discover_impact_low
        EventImpact.MEDIUM -> R.string.discover_impact_medium
        EventImpact.HIGH -> R.string.discover_impact_high
    }
)

/**
 * CalendarPeriod comes from the Discover domain package, unlike the core-model enums used by the
 * other labels.
 */
@Composable
fun calendarPeriodLabel(period: CalendarPeriod): String = stringResource(
    when (period) {
        CalendarPeriod.TODAY -> R.string.discover_period_today
        CalendarPeriod.TOMORROW -> R.string.discover_period_tomorrow
        CalendarPeriod.YESTERDAY -> R.string.discover_period_yesterday
        CalendarPeriod.NEXT_7_DAYS -> R.string.discover_period_next_7_days
        CalendarPeriod.THIS_WEEK -> R.string.discover_period_this_week
        CalendarPeriod.NEXT_WEEK -> R.string.discover_period_next_week
        CalendarPeriod.LAST_WEEK -> R.string.discover_period_last_week
    }
)

@Composable
fun marketPeriodLabel(period: MarketPeriod): String = stringResource(
    when (period) {
        MarketPeriod.DAY -> R.string.discover_market_period_day
        MarketPeriod.WEEK -> R.string.discover_market_period_week
        MarketPeriod.MONTH -> R.string.discover_market_period_month
    }
)

/**
 * BOTH gets its own label, so a filter that includes rising and falling movers is named explicitly
 * rather than left blank.
 */
@Composable
fun moverDirectionLabel(direction: MoverDirection): String = stringResource(
    when (direction) {
        MoverDirection.BOTH -> R.string.discover_direction_both
        MoverDirection.UP -> R.string.discover_direction_up
        MoverDirection.DOWN -> R.string.discover_direction_down
    }
)

/**
 * An ISO-8601 instant as text relative to today in the device zone: "Today at 14:30", "Tomorrow
 * at …", "Yesterday at …", otherwise the short date and time. Text that is not an instant is shown
 * as given.
 */
@Composable
fun relativeDateTime(iso: String): String {
    val instant = try {
        Instant.parse(iso)
    } catch (_: DateTimeParseException) {
        return iso
    }
    val zone = ZoneId.systemDefault()
    val at = instant.atZone(zone)
    val today = LocalDate.now(zone)
    val time = DiscoverFormat.time(instant)
    return when (at.toLocalDate()) {
        today -> stringResource(R.string.discover_today_at, time)
        today.plusDays(1) -> stringResource(R.string.discover_tomorrow_at, time)
        today.minusDays(1) -> stringResource(R.string.discover_yesterday_at, time)
        else -> DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
            .withLocale(Locale.getDefault())
            .format(at)
    }
}

/** The countdown of an event starting soon, e.g. "Starts in 04:59"; a passed start reads 00:00. */
@Composable
fun countdownText(remainingMs: Long): String {
    val seconds = (remainingMs.coerceAtLeast(0L) + 999L) / 1000L
    return stringResource(R.string.discover_starts_in, "%02d:%02d".format(Locale.US, seconds / 60, seconds % 60))
}

/**
 * The wall-clock time in epoch milliseconds, refreshed every [intervalMs] while the caller stays
 * composed, so phases and countdowns move on their own.
 */
@Composable
fun rememberNow(intervalMs: Long = 30_000L): Long {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on the interval, so a new interval restarts the loop; leaving composition cancels it.
    LaunchedEffect(intervalMs) {
        while (true) {
            now = System.currentTimeMillis()
            delay(intervalMs)
        }
    }
    return now
}
