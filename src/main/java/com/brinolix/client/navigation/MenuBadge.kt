package com.brinolix.client.navigation

/** The badge a menu row can carry. */
internal enum class MenuBadge { NONE, MAILBOX, LIVE_CHAT }
