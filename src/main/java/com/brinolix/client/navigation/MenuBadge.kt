package com.brinolix.client.navigation

/** The badge a menu row can carry. */
enum class MenuBadge { NONE, MAILBOX, LIVE_CHAT }
