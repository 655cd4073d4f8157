/*
 * The badge counts the shell shows, without the app: the Menu tab's badge and each
 * menu row's pill from the mailbox and live-chat unread counts, and the next step the Menu card shows.
 */
package com.brinolix.client.ui

import com.brinolix.client.core.model.NextStep
import com.brinolix.client.navigation.MenuBadge
import com.brinolix.client.navigation.MenuCatalog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShellBadgesTest {

    @Test
    fun countsFeedTheMenuBadgeAndTheRowPills() {
        val steps = NextStep.entries.take(2)
        assertEquals(ShellBadges(3, 2, steps[0]), ShellBadges.of(3, 2, steps, nextStepHidden = false))
        assertEquals(ShellBadges(0, 0, null), ShellBadges.of(-1, null, steps, nextStepHidden = true))
        assertEquals(5, ShellBadges(3, 2).menu)
        assertEquals(0, ShellBadges(0, 0).menu)
        val rows = MenuCatalog.menu.flatMap { it.items }
        assertEquals(3, MenuCatalog.badge(rows.first { it.badge == MenuBadge.MAILBOX }, 3, 2))
        assertEquals(2, MenuCatalog.badge(rows.first { it.badge == MenuBadge.LIVE_CHAT }, 3, 2))
        assertEquals(0, MenuCatalog.badge(rows.first { it.badge == MenuBadge.NONE }, 3, 2))
    }
}
