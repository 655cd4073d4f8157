/*
 * Defines the fixed, ordered tour script of eight steps. It opens with a branded welcome, then
 * highlights four tabs on the quotes screen and two entries on the menu screen. It closes with a
 * step that has no target and no screen. screenAt maps a step index to the screen that step needs.
 */
package com.brinolix.client.feature.auth.tour

import com.brinolix.client.feature.auth.R

object ProTour {
    /**
     * List index equals TourState.step, and a step with a null target has nothing to highlight.
     */
    val steps: List<TourStep> = listOf(
        TourStep(
            target = null,
            screen = TourScreen.QUOTES,
            title = R.string.auth_tour_welcome_title,
            body = R.string.auth_shell_tour_welcome_body,
            brandTitle = true,
        ),
        TourStep(
            target = "tab_quotes",
            screen = TourScreen.QUOTES,
            title = R.string.auth_shell_tour_quotes_title,
            body = R.string.auth_shell_tour_quotes_body,
        ),
        TourStep(
            target = "tab_charts",
            screen = TourScreen.QUOTES,
            title = R.string.auth_shell_tour_charts_title,
            body = R.string.auth_shell_tour_charts_body,
        ),
        TourStep(
            target = "tab_trade",
            screen = TourScreen.QUOTES,
            title = R.string.auth_shell_tour_trade_title,
            body = R.string.auth_shell_tour_trade_body,
        ),
        TourStep(
            target = "tab_history",
            screen = TourScreen.QUOTES,
            title = R.string.auth_shell_tour_history_title,
            body = R.string.auth_shell_tour_history_body,
        ),
        TourStep(
            target = "menu_account",
            screen = TourScreen.MENU,
            title = R.string.auth_shell_tour_account_title,
            body = R.string.auth_shell_tour_account_body,
        ),
        TourStep(
            target = "menu_live_chat",
            screen = TourScreen.MENU,
            title = R.string.auth_shell_tour_chat_title,
            body = R.string.auth_shell_tour_chat_body,
        ),
        TourStep(
            target = null,
            screen = null,
            title = R.string.auth_shell_tour_done_title,
            body = R.string.auth_shell_tour_done_body,
        ),
    )

    /**
     * Clamps the index so that an out-of-range step never throws: -1 reads step 0 and gives
     * QUOTES, while 12 reads step 7 and gives null, as the real final step does.
     */
    fun screenAt(step: Int): TourScreen? =
        steps[step.coerceIn(0, steps.lastIndex)].screen
}
