/*
 * Turns trade-feature domain values (errors, tabs, categories, order sides and types, timeframes,
 * onboarding steps, close reasons and input-validation results) into localized display text. Most
 * functions are composables that read string resources during composition. TradeError.describe
 * takes a Resources instead, so it also works outside composition, and tradeErrorText is the
 * composable bridge to it. rememberNow supplies a clock that ticks on its own; callers pass its
 * value to marketOpensText, which builds the countdown with durationText.
 */
package com.brinolix.client.feature.trade.ui

import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.LevelCheck
import com.brinolix.client.feature.trade.domain.QuoteTab
import com.brinolix.client.feature.trade.domain.VolumeError
import com.brinolix.client.feature.trade.domain.VolumeRules
import com.brinolix.client.feature.trade.format.TradeFormat
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Map a [TradeError] to text. A typed rejection maps by [ErrorCode]; for any other code the
 * rejection's message and details are shown, one per line, without repeats.
 */
@Composable
internal fun tradeErrorText(error: TradeError): String {
    // The resources come from the composition, so the text follows the current configuration.
    val resources = LocalResources.current
    return error.describe(resources)
}

/**
 * This is not a composable, so any code holding a Resources can call it. For an untyped rejection
 * code the message goes first and then the details, and distinct keeps only the first copy of
 * each: message "A" with details ["A", "B"] gives "A\nB".
 */
internal fun TradeError.describe(resources: Resources): String = when (this) {
    TradeError.Unconfirmed -> resources.getString(R.string.trade_error_order_unconfirmed)
    TradeError.Network -> resources.getString(R.string.trade_error_network)
    TradeError.Unexpected -> resources.getString(R.string.trade_error_unexpected)
    is TradeError.Rejected -> when (code) {
        ErrorCode.MARKET_CLOSED -> resources.getString(R.string.trade_error_market_closed)
        // Both codes show the same trading-disabled text.
        ErrorCode.TRADING_DISABLED, ErrorCode.KYC_REQUIRED -> resources.getString(R.string.trade_error_trading_disabled)
        ErrorCode.CLOSE_ONLY -> resources.getString(R.string.trade_error_close_only)
        ErrorCode.NOT_ENOUGH_MARGIN -> resources.getString(R.string.trade_error_not_enough_margin)
        ErrorCode.PRICE_CHANGED -> resources.getString(R.string.trade_error_price_changed)
        ErrorCode.NO_QUOTE -> resources.getString(R.string.trade_error_no_quote)
        ErrorCode.PRICE_ALERT_LIMIT_REACHED -> resources.getString(R.string.trade_error_alert_limit)
        else -> (listOf(message) + details).distinct().joinToString("\n")
    }
}

// --- how long until the market reopens ---------------------------------------

/**
 * The current time, read once when a caller first asks and refreshed every [intervalMs].
 */
@Composable
internal fun rememberNow(intervalMs: Long = 30_000): Long {
    // remember keeps this state across recompositions, so the clock is read on first composition
    // only. After that, only the effect below updates it.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The effect is keyed on intervalMs, so a new interval cancels the loop and starts a fresh
    // one. Leaving composition cancels the coroutine at its delay, which ends the infinite loop.
    LaunchedEffect(intervalMs) {
        while (true) {
            // The first pass writes the time straight away, and later passes write once per
            // interval.
            now.longValue = System.currentTimeMillis()
            delay(intervalMs)
        }
    }
    // Reading longValue subscribes the caller, so it recomposes on every tick.
    return now.longValue
}

/** A coarse, human-sized duration — days and hours, hours and minutes, or just minutes. */
@Composable
internal fun durationText(millis: Long): String {
    // Negative input is clamped to zero. Integer division truncates, so 59,999 ms counts as 0
    // minutes.
    val minutes = (millis.coerceAtLeast(0) / 60_000).toInt()

    // Example: 1,590 minutes gives days = 1, hours = 26 % 24 = 2 and mins = 30.
    val days = minutes / (60 * 24)
    val hours = (minutes / 60) % 24
    val mins = minutes % 60

    // Only the two largest units are shown. With 1,590 minutes the days-hours text gets 1 and 2
    // and the 30 minutes are dropped. Anything under one minute gets the under-a-minute text.
    return when {
        days > 0 -> stringResource(R.string.trade_duration_days_hours, days, hours)
        hours > 0 -> stringResource(R.string.trade_duration_hours_minutes, hours, mins)
        mins > 0 -> stringResource(R.string.trade_duration_minutes, mins)
        else -> stringResource(R.string.trade_duration_under_minute)
    }
}

/**
 * "Market opens in X" while the next open is known and still ahead, and "pending orders only"
 * otherwise.
 */
@Composable
internal fun marketOpensText(nextOpenAtMs: Long?, now: Long): String =
    if (nextOpenAtMs != null && nextOpenAtMs > now) {
        // The guard keeps the difference positive, so durationText never sees its clamped case
        // here.
        stringResource(R.string.trade_market_opens_in, durationText(nextOpenAtMs - now))
    } else {
        // Both a null next open and one already in the past end up here.
        stringResource(R.string.trade_market_closed_pending_only)
    }

// --- quote list ---------------------------------------------------------------

@Composable
internal fun quoteTabLabel(tab: QuoteTab): String = when (tab) {
    // Fixed tabs have their own strings, while category tabs reuse categoryLabel.
    QuoteTab.Favorites -> stringResource(R.string.trade_tab_favorites)
    QuoteTab.Popular -> stringResource(R.string.trade_tab_popular)
    QuoteTab.OpenMarkets -> stringResource(R.string.trade_tab_open_markets)
    is QuoteTab.Category -> categoryLabel(tab.category)
}

/**
 * The when is exhaustive over the enum, so adding a category fails to compile until it gets a
 * resource.
 */
@Composable
internal fun categoryLabel(category: InstrumentCategory): String = stringResource(
    when (category) {
        InstrumentCategory.FOREX -> R.string.trade_category_forex
        InstrumentCategory.STOCKS -> R.string.trade_category_stocks
        InstrumentCategory.METALS -> R.string.trade_category_metals
        InstrumentCategory.ENERGIES -> R.string.trade_category_energies
        InstrumentCategory.INDICES -> R.string.trade_category_indices
        InstrumentCategory.CRYPTO -> R.string.trade_category_crypto
        InstrumentCategory.ETFS -> R.string.trade_category_etfs
        InstrumentCategory.FUTURES -> R.string.trade_category_futures
    },
)

/** A region code as a country name in the current locale. Falls back to the code. */
internal fun countryName(code: String): String {
    // Locale.Builder.setRegion throws on a malformed region. runCatching turns that into a null
    // locale.
    val locale = runCatching { Locale.Builder().setRegion(code).build() }.getOrNull()
    // The name is given in the device's default locale, not in the locale being described.
    val name = runCatching { locale?.getDisplayCountry(Locale.getDefault()) }.getOrNull()

    // A null or blank name falls back to the input string unchanged.
    return if (name.isNullOrBlank()) code else name
}

/**
 * Uses the same two resources that orderTypeRes returns for market orders.
 */
@Composable
internal fun sideLabel(side: OrderSide): String =
    stringResource(if (side == OrderSide.BUY) R.string.trade_side_buy else R.string.trade_side_sell)

/**
 * The id lookup lives in orderTypeRes, so code that is not a composable can still get the resource
 * id.
 */
@Composable
internal fun orderTypeLabel(side: OrderSide, type: OrderType): String =
    stringResource(orderTypeRes(side, type))

/**
 * The full name of a [side]/[type] pair — "Buy Limit", "Sell Stop".
 */
@StringRes
internal fun orderTypeRes(side: OrderSide, type: OrderType): Int = when (type) {
    // A market order shows only the side, "Buy" or "Sell", with no type word.
    OrderType.MARKET -> if (side == OrderSide.BUY) R.string.trade_side_buy else R.string.trade_side_sell
    OrderType.LIMIT -> if (side == OrderSide.BUY) R.string.trade_order_buy_limit else R.string.trade_order_sell_limit
    OrderType.STOP -> if (side == OrderSide.BUY) R.string.trade_order_buy_stop else R.string.trade_order_sell_stop
}

@Composable
internal fun timeframeLabel(timeframe: Timeframe): String = stringResource(
    when (timeframe) {
        // Each timeframe maps to its own resource, and the exhaustive when forces a new entry for
        // each new value.
        Timeframe.M1 -> R.string.trade_timeframe_m1
        Timeframe.M5 -> R.string.trade_timeframe_m5
        Timeframe.M15 -> R.string.trade_timeframe_m15
        Timeframe.M30 -> R.string.trade_timeframe_m30
        Timeframe.H1 -> R.string.trade_timeframe_h1
        Timeframe.H4 -> R.string.trade_timeframe_h4
        Timeframe.D1 -> R.string.trade_timeframe_d1
        Timeframe.W1 -> R.string.trade_timeframe_w1
        Timeframe.MN1 -> R.string.trade_timeframe_mn1
    },
)

/** The localized user guidance for an onboarding [NextStep]. */
@Composable
internal fun nextStepLabel(step: NextStep): String = stringResource(
    when (step) {
        // Each onboarding step has a fixed guidance string, and no arguments are formatted in.
        NextStep.VERIFY_EMAIL -> R.string.trade_step_verify_email
        NextStep.COMPLETE_PROFILE -> R.string.trade_step_complete_profile
        NextStep.TAKE_APPROPRIATENESS_TEST -> R.string.trade_step_appropriateness
        NextStep.UPLOAD_DOCUMENTS -> R.string.trade_step_upload_documents
        NextStep.ACCEPT_LEGAL_DOCUMENTS -> R.string.trade_step_accept_documents
        NextStep.WAIT_FOR_REVIEW -> R.string.trade_step_wait_for_review
        NextStep.CREATE_REAL_ACCOUNT -> R.string.trade_step_create_real_account
        NextStep.DEPOSIT -> R.string.trade_step_deposit
        NextStep.CONTACT_SUPPORT -> R.string.trade_step_contact_support
    },
)

/**
 * Why a deal closed, as a short noun phrase.
 *
 * A client close, or an unknown reason, gets no label.
 */
@Composable
internal fun closeReasonLabel(reason: TradeReason?): String? = when (reason) {
    // A null label lets callers skip the reason row altogether.
    null, TradeReason.CLIENT -> null

    TradeReason.STOP_LOSS -> stringResource(R.string.trade_reason_stop_loss)
    TradeReason.TAKE_PROFIT -> stringResource(R.string.trade_reason_take_profit)
    TradeReason.STOP_OUT -> stringResource(R.string.trade_reason_stop_out)
    TradeReason.ADMIN -> stringResource(R.string.trade_reason_admin)
}

// --- volume input ---------------------------------------------------------------

/**
 * The failure text for a rejected volume field. Without [rules] the limit in the text is
 * left blank.
 */
@Composable
internal fun volumeErrorText(error: VolumeError, rules: VolumeRules?): String = when (error) {
    // INVALID is the only message with no limit argument.
    VolumeError.INVALID -> stringResource(R.string.trade_volume_invalid)
    // rules is smart-cast after the safe call. When rules is null, an empty string fills the
    // placeholder.
    VolumeError.BELOW_MIN -> stringResource(R.string.trade_volume_below_min, rules?.format(rules.min) ?: "")
    VolumeError.ABOVE_MAX -> stringResource(R.string.trade_volume_above_max, rules?.format(rules.max) ?: "")
    // The step is printed with toPlainString rather than rules.format.
    VolumeError.NOT_A_STEP -> stringResource(R.string.trade_volume_step, rules?.step?.toPlainString() ?: "")
    // The remainder message quotes the same minimum as BELOW_MIN.
    VolumeError.REMAINDER_BELOW_MIN -> stringResource(R.string.trade_volume_remainder, rules?.format(rules.min) ?: "")
}

// --- price-level input ------------------------------------------------------------

/**
 * The failure text for a rejected SL/TP field, or `null` when the field is valid.
 *
 * Prices render to [digits] decimal places.
 */
@Composable
internal fun levelCheckText(check: LevelCheck, digits: Int): String? = when (check) {
    // A valid field gives null, which callers treat as no error.
    LevelCheck.Valid -> null

    LevelCheck.NotANumber -> stringResource(R.string.trade_level_not_a_number)

    // Below, TooPrecise uses check.digits as both the plural count and the format argument, not
    // the digits parameter.
    LevelCheck.NoReference -> stringResource(R.string.trade_level_no_reference)

    is LevelCheck.TooPrecise ->
        pluralStringResource(R.plurals.trade_level_too_precise, check.digits, check.digits)

    is LevelCheck.OutOfBounds -> {
        // Either bound may be null, which means that side is open.
        val min = check.bounds.min
        val max = check.bounds.max

        when {
            // Both bounds give a range, and one bound gives at-least or at-most. No bounds yields
            // null, which reads the same as a valid field.
            min != null && max != null -> stringResource(
                R.string.trade_level_between,
                TradeFormat.price(min, digits),
                TradeFormat.price(max, digits),
            )
            // Bounds are formatted to the caller's digits, not the check's.
            min != null -> stringResource(R.string.trade_level_at_least, TradeFormat.price(min, digits))
            max != null -> stringResource(R.string.trade_level_at_most, TradeFormat.price(max, digits))
            else -> null
        }
    }
}
