/*
 * Turns Discover feature types into localized display text. Error messages have two entry points:
 * discoverErrorText reads Resources from the current composition, while DiscoverError.describe
 * takes Resources directly, so it also works outside Compose. Each label function maps an enum
 * value to one string resource with a when that has no else branch. A new enum constant therefore
 * fails to compile until it gets a string here.
 */
package com.brinolix.client.feature.discover.ui

import android.content.res.Resources
import androidx.compose.runtime.Composable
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
