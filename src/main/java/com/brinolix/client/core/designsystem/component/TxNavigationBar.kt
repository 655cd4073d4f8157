/*
 * Draws the app's bottom tab bar and its items. TxNavigationBar is the themed surface and row the
 * items sit in; TxNavigationBarItem is one tab with an outlined or filled icon by selection, an
 * optional count badge and a label whose colour the caller may override. navigationBadgeText turns
 * a count into the badge text, capping it at 99+.
 */
package com.brinolix.client.core.designsystem.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow

import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType

/** Counts above this show as "99+". */
private const val MAX_BADGE_COUNT = 99

/**
 * Bottom navigation bar: a [TxSize.bottomNavigation]-tall row on surface1 above the system
 * navigation bar, separated from the content by a hairline. [content] places the items.
 */
@Composable
fun TxNavigationBar(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit,
) {
    val colors = TxTheme.colors
    Surface(modifier = modifier.fillMaxWidth(), color = colors.surface1, contentColor = colors.textSecondary) {
        Column {
            HorizontalDivider(color = colors.stroke1)
            // selectableGroup lets accessibility services announce the items as one tab group.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .height(TxSize.bottomNavigation)
                    .selectableGroup(),
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}

/**
 * One tab of [TxNavigationBar]. [selectedIcon] replaces [icon] while [selected]; a positive
 * [badgeCount] adds a danger badge over the icon. [labelColor], when non-null, colours the label
 * whatever the selection (for example a live profit figure).
 */
@Composable
fun RowScope.TxNavigationBarItem(
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector,
    selectedIcon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    labelColor: Color? = null,
    badgeCount: Int = 0,
) {
    val colors = TxTheme.colors
    NavigationBarItem(
        selected = selected,
        onClick = onClick,
        modifier = modifier,
        icon = {
            BadgedBox(
                badge = {
                    // Zero or negative counts draw no badge at all.
                    if (badgeCount > 0) {
                        Badge(containerColor = colors.danger, contentColor = colors.onSell) {
                            Text(navigationBadgeText(badgeCount))
                        }
                    }
                },
            ) {
                // The item's own semantics carry the label, so the icon is decorative.
                Icon(if (selected) selectedIcon else icon, contentDescription = null)
            }
        },
        label = {
            Text(
                text = label,
                style = TxType.labelS,
                color = labelColor ?: Color.Unspecified,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        colors = NavigationBarItemDefaults.colors(
            selectedIconColor = colors.primaryText,
            selectedTextColor = colors.textPrimary,
            indicatorColor = colors.primaryContainer,
            unselectedIconColor = colors.textSecondary,
            unselectedTextColor = colors.textSecondary,
        ),
    )
}

/** Badge text for a count: the number itself up to 99, "99+" above it (e.g. 7 → "7", 120 → "99+"). */
fun navigationBadgeText(count: Int): String =
    if (count > MAX_BADGE_COUNT) "$MAX_BADGE_COUNT+" else count.toString()
