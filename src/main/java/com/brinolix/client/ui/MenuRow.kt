/*
 * Draws one menu row as the drawer and the Menu tab's link list show it: the row's icon, its
 * label, and an unread pill when the count is positive. The icon for each MenuItem is picked here,
 * so both lists show the same glyph for the same row.
 */
package com.brinolix.client.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ArrowDownward
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material.icons.rounded.ConfirmationNumber
import androidx.compose.material.icons.rounded.CreditCard
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.School
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SupportAgent
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.Tour
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.R
import com.brinolix.client.core.designsystem.component.navigationBadgeText
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.navigation.MenuItem

/**
 * One tappable menu row for [item]. A positive [badgeCount] shows a danger pill at the end;
 * [leadingTint] and [labelTint] recolour the icon and the label (e.g. the log-out row).
 */
@Composable
fun MenuRow(
    item: MenuItem,
    badgeCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingTint: Color = TxTheme.colors.textSecondary,
    labelTint: Color = TxTheme.colors.textPrimary,
) {
    // Read once for the pill below; the icon and the label use the tint parameters instead, whose
    // defaults come from the same theme.
    val colors = TxTheme.colors
    // The whole row is one button-role click target. Because clickable comes before padding, the
    // padded area is tappable too, and heightIn keeps every row at least TxSize.listRow tall,
    // however short its label.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = TxSize.listRow)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative: the label names the row.
        Icon(item.icon, contentDescription = null, modifier = Modifier.size(TxSize.icon), tint = leadingTint)
        // weight(1f) gives the label all the width the icon and the pill leave, so a long label is
        // cut to one line with an ellipsis instead of pushing the pill off the row.
        Text(
            text = stringResource(item.label),
            modifier = Modifier
                .weight(1f)
                .padding(start = TxSpace.s4),
            color = labelTint,
            style = TxType.bodyL,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Zero or negative counts draw nothing, so a caller can pass 0 for any row that has no
        // unread items.
        if (badgeCount > 0) {
            // The spoken text joins the raw count to this string; e.g. a count of 3 is read as "3"
            // followed by it, whatever the pill itself shows.
            val unread = stringResource(R.string.menu_unread_description)
            // background comes before padding, so the danger fill covers the horizontal padding
            // around the count and the circle shape rounds its ends into a pill.
            Box(
                modifier = Modifier
                    .background(colors.danger, CircleShape)
                    .padding(horizontal = TxSpace.s2)
                    .semantics { contentDescription = "$badgeCount $unread" },
                contentAlignment = Alignment.Center,
            ) {
                // The visible label comes from navigationBadgeText, while the box's description
                // above carries the raw count.
                Text(navigationBadgeText(badgeCount), color = colors.onSell, style = TxType.labelS)
            }
        }
    }
}

/** The glyph drawn at the start of each menu row. */
private val MenuItem.icon: ImageVector
    get() = when (this) {
        // The when has no else branch, so adding an entry to MenuItem stops the build until it is
        // given a glyph here.
        MenuItem.NEW_ORDER -> Icons.Rounded.Add
        MenuItem.PERFORMANCE -> Icons.Rounded.Insights
        MenuItem.PRICE_ALERTS -> Icons.Rounded.NotificationsActive
        // AutoMirrored glyphs flip in right-to-left layouts; this one and the log-out glyph are
        // the only mirrored ones in the list.
        MenuItem.JOURNAL -> Icons.AutoMirrored.Rounded.ReceiptLong
        // Deposit and withdraw use opposite arrows: down for money coming in, up for money going
        // out.
        MenuItem.DEPOSIT -> Icons.Rounded.ArrowDownward
        MenuItem.WITHDRAW -> Icons.Rounded.ArrowUpward
        MenuItem.TRANSFER -> Icons.Rounded.SwapHoriz
        MenuItem.TRANSACTIONS -> Icons.Rounded.History
        MenuItem.PAYMENT_DETAILS -> Icons.Rounded.CreditCard
        MenuItem.DISCOVER -> Icons.Rounded.Explore
        MenuItem.ECONOMIC_CALENDAR -> Icons.Rounded.Event
        MenuItem.PROFILE -> Icons.Rounded.Person
        MenuItem.SECURITY -> Icons.Rounded.Security
        MenuItem.SETTINGS -> Icons.Rounded.Settings
        MenuItem.MAILBOX -> Icons.Rounded.Mail
        MenuItem.INVITE_FRIENDS -> Icons.Rounded.PersonAdd
        MenuItem.LIVE_CHAT -> Icons.Rounded.SupportAgent
        MenuItem.SUPPORT_TICKETS -> Icons.Rounded.ConfirmationNumber
        MenuItem.PRACTICE_TRADE -> Icons.Rounded.School
        MenuItem.APP_TOUR -> Icons.Rounded.Tour
        MenuItem.LEGAL -> Icons.Rounded.Gavel
        // The log-out row gets its danger look from the leadingTint and labelTint a caller passes,
        // not from this glyph.
        MenuItem.LOG_OUT -> Icons.AutoMirrored.Rounded.Logout
    }
