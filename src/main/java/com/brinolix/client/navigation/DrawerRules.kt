/*
 * Holds the drawer's width, gesture, switcher-sheet and header rules as pure functions over plain
 * values, with no Android types involved.
 */
package com.brinolix.client.navigation

import com.brinolix.client.core.designsystem.component.maskedAccountNumber
import com.brinolix.client.feature.trade.navigation.ProHistoryRoute
import com.brinolix.client.feature.trade.navigation.ProMenuRoute
import com.brinolix.client.feature.trade.navigation.ProQuotesRoute
import com.brinolix.client.feature.trade.navigation.ProTradeRoute
import kotlin.reflect.KClass

/** Drawer behavior rules, platform-free. */
object DrawerRules {
    /** Fraction of screen width the drawer panel occupies. */
    private const val WIDTH_FRACTION = 0.85f

    /** Dp ceiling for the drawer panel width. */
    private const val MAX_WIDTH_DP = 320f

    /**
     * Example: 360 dp gives 306 dp, while 400 dp gives 340, capped to 320; the cap takes over
     * above about 376 dp.
     */
    fun widthDp(screenWidthDp: Float): Float = minOf(screenWidthDp * WIDTH_FRACTION, MAX_WIDTH_DP)

    /** Drawer gestures are enabled only while it is open. */
    fun gesturesEnabled(open: Boolean) = open

    /** Routes on which the switcher sheet is shown. */
    private val SWITCHER_PAGES = setOf(
        ProQuotesRoute::class,
        ProTradeRoute::class,
        ProHistoryRoute::class,
        ProMenuRoute::class,
    )

    /**
     * A null route is never in the set, so no sheet is shown for it.
     */
    fun switcherSheetOn(route: KClass<*>?) = route in SWITCHER_PAGES

    /**
     * Builds a new list on every read, in the set's declaration order.
     */
    val routes: List<KClass<*>> get() = SWITCHER_PAGES.toList()

    /** Masked account number, as the account header shows it. */
    fun maskedNumber(number: Long): String = maskedAccountNumber(number)

    /**
     * Null or blank names are skipped: (" ada ", null) gives "A", ("", "lovelace") gives "L", and
     * two nulls give an empty string.
     */
    fun initials(firstName: String?, lastName: String?): String =
        listOfNotNull(firstName, lastName).mapNotNull { it.trim().firstOrNull()?.uppercaseChar() }.joinToString("")
}
