/*
 * What the shell tells the Pro pages about itself: the unread mailbox and chat counts shown on the
 * menu bar, and the account's next step shown as a banner. The defaults describe a shell with
 * nothing to report.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.NextStep

/** Shell badges read by the Pro menu bar and the banner slot. */
data class ProShellInfo(
    val mailboxUnread: Int = 0,
    val chatUnread: Int = 0,
    /** The step the account should take next; null when there is none or it was hidden. */
    val nextStep: NextStep? = null,
)
