/*
 * Holds composable lambdas for icons and a label as single shared instances on an object, so
 * passing them as slot content keeps the same reference across recompositions. Most are rounded
 * Material icons tinted with the theme's textPrimary color, each with a localized content
 * description from string resources so screen readers announce the action. One is a text label and
 * one is an empty row slot.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

internal object ComposableSingletonsProPages {
    @Suppress("ktlint:standard:function-naming")
    internal val addSymbolIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.trade_pro_add_symbol),
                tint = TxTheme.colors.textPrimary,
            )
        }

    /**
     * Uses the same Add icon as addSymbolIcon but a different description, so the two are told
     * apart only by their announced text.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val newOrderIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Add,
                contentDescription = stringResource(R.string.trade_pro_new_order),
                tint = TxTheme.colors.textPrimary,
            )
        }

    @Suppress("ktlint:standard:function-naming")
    internal val openDrawerIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Menu,
                contentDescription = stringResource(R.string.trade_pro_open_drawer),
                tint = TxTheme.colors.textPrimary,
            )
        }

    @Suppress("ktlint:standard:function-naming")
    internal val moreIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.MoreVert,
                contentDescription = stringResource(R.string.trade_pro_more),
                tint = TxTheme.colors.textPrimary,
            )
        }

    /**
     * A text label in the bodyM style rather than an icon, and the string resource is resolved at
     * composition, so it follows the current locale.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val editListText: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(R.string.trade_shell_edit_list),
                style = TxType.bodyM,
            )
        }

    /**
     * An empty lambda with a RowScope receiver, usable where a Row-based slot is required but
     * nothing should be drawn.
     */
    @Suppress("ktlint:standard:function-naming")
    internal val emptyRowSlot: @Composable RowScope.() -> Unit = {}

    @Suppress("ktlint:standard:function-naming")
    internal val performanceIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Rounded.Insights,
                contentDescription = stringResource(R.string.trade_performance_open),
                tint = TxTheme.colors.textPrimary,
            )
        }
}
