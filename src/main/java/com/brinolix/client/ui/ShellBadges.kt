/*
 * Holds shell badge counts, defaulting to zero and no step; the Menu badge is recomputed from both
 * unread counts on each read.
 */
package com.brinolix.client.ui

import com.brinolix.client.core.model.NextStep
import com.brinolix.client.navigation.MenuCatalog

/**
 * Summary badge counts for the shell: unread mailbox and chat messages and the
 * next pending step.
 */
data class ShellBadges(
    val mailboxUnread: Int = 0,
    /** Unread chat message count. */
    val chatUnread: Int = 0,
    /** The first pending next step, or null if there is none. */
    val nextStep: NextStep? = null,
) {
    /** Combined badge for the Menu tab. */
    val menu: Int get() = MenuCatalog.menuBadge(mailboxUnread, chatUnread)

    internal companion object {
        // Normalises raw inputs: negative or null counts become 0, and a hidden flag, null or
        // empty list gives no step; of(-3, null, steps, false) yields 0, 0, steps[0].
        fun of(
            mailboxUnread: Int,
            chatUnread: Int?,
            nextSteps: List<NextStep>?,
            /** When true, no next step is reported. */
            nextStepHidden: Boolean,
        ): ShellBadges = ShellBadges(
            mailboxUnread = mailboxUnread.coerceAtLeast(0),
            chatUnread = (chatUnread ?: 0).coerceAtLeast(0),
            nextStep = if (nextStepHidden) null else nextSteps?.firstOrNull(),
        )
    }
}
