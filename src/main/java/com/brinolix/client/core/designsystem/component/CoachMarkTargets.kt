/*
 * Fixed string keys used both where target bounds are registered and where they are looked up; if
 * the two disagree, boundsOf returns null for that target.
 */
package com.brinolix.client.core.designsystem.component

/**
 * Идентификаторы целей подсказок тура для [CoachMarkRegistry]: вкладки и пункты меню.
 */
object CoachMarkTargets {
    const val TAB_QUOTES = "tab_quotes"
    const val TAB_CHARTS = "tab_charts"
    const val TAB_TRADE = "tab_trade"
    const val TAB_HISTORY = "tab_history"
    const val TAB_MENU = "tab_menu"
    const val MENU_ACCOUNT = "menu_account"
    const val MENU_LIVE_CHAT = "menu_live_chat"
}
