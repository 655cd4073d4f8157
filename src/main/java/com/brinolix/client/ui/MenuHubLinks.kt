/*
 * Lists the Menu tab's link sections (MenuCatalog.menu): a header per section and one MenuRow per
 * item, with the mailbox and live-chat rows carrying their unread pills.
 */
package com.brinolix.client.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.navigation.MenuCatalog
import com.brinolix.client.navigation.MenuItem

/** The hub's menu links; [counts] feed the row pills and every tap goes to [onItem]. */
@Composable
fun MenuHubLinks(
    counts: ShellBadges,
    onItem: (MenuItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxWidth()) {
        MenuCatalog.menu.forEach { section ->
            Text(
                text = stringResource(section.group.label).uppercase(),
                modifier = Modifier
                    .padding(start = TxSpace.gutter, end = TxSpace.gutter, top = TxSpace.s5, bottom = TxSpace.s2)
                    .semantics { heading() },
                color = TxTheme.colors.textTertiary,
                style = TxType.labelS,
            )
            section.items.forEach { item ->
                MenuRow(
                    item = item,
                    badgeCount = MenuCatalog.badge(item, counts.mailboxUnread, counts.chatUnread),
                    onClick = { onItem(item) },
                )
            }
        }
    }
}
