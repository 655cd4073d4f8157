/*
 * Lists the five Pro bottom-bar tabs in a fixed order, so each entry's ordinal (0 for QUOTES
 * through 4 for MENU) follows its declaration position. Each entry ties a route type to an
 * outlined icon for the unselected state, a rounded icon for the selected state, and a string
 * resource id for its label. The route is held as a KClass rather than a route instance, so it
 * names the route type only and carries no arguments.
 */
package com.brinolix.client.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ShowChart
import androidx.compose.material.icons.automirrored.rounded.ShowChart
import androidx.compose.material.icons.outlined.CandlestickChart
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.ui.graphics.vector.ImageVector

import com.brinolix.client.R
import com.brinolix.client.feature.trade.navigation.ProChartRoute
import com.brinolix.client.feature.trade.navigation.ProHistoryRoute
import com.brinolix.client.feature.trade.navigation.ProMenuRoute
import com.brinolix.client.feature.trade.navigation.ProQuotesRoute
import com.brinolix.client.feature.trade.navigation.ProTradeRoute

import kotlin.reflect.KClass

/**
 * The five tabs of the Pro bottom bar, each with its route, outlined and
 * selected icons, and label string resource.
 */
enum class ProDestination(
    val route: KClass<*>,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
    val label: Int,
) {
    /**
     * First entry, ordinal 0; moving an entry changes every later ordinal.
     */
    QUOTES   (ProQuotesRoute::class,
        icon = Icons.Outlined.SwapVert,              selectedIcon = Icons.Rounded.SwapVert,              label = R.string.tab_quotes),
    CHARTS   (ProChartRoute::class,
        icon = Icons.Outlined.CandlestickChart,      selectedIcon = Icons.Rounded.CandlestickChart,      label = R.string.tab_charts),
    /**
     * Uses AutoMirrored icons, which flip horizontally in right-to-left layouts; the other tabs'
     * icons do not.
     */
    TRADE    (ProTradeRoute::class,
        icon = Icons.AutoMirrored.Outlined.ShowChart, selectedIcon = Icons.AutoMirrored.Rounded.ShowChart, label = R.string.tab_trade),
    HISTORY  (ProHistoryRoute::class,
        icon = Icons.Outlined.History,               selectedIcon = Icons.Rounded.History,               label = R.string.tab_history),
    /**
     * Last entry, ordinal 4.
     */
    MENU     (ProMenuRoute::class,
        icon = Icons.Outlined.Menu,                  selectedIcon = Icons.Rounded.Menu,                  label = R.string.tab_menu),
}
