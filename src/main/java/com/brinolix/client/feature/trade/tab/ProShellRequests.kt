/*
 * Requests raised outside the Pro pages for them to act on: the drawer asks for the account
 * switcher, and the page showing the trade tab opens it and acknowledges the request. The flag
 * stays raised until acknowledged, so a request made while no page listens is handled when one
 * appears.
 */
package com.brinolix.client.feature.trade.tab

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Process-wide requests addressed to the Pro pages. */
object ProShellRequests {
    private val _switcher = MutableStateFlow(false)

    /** True while an account-switcher request waits to be handled. */
    val switcher: StateFlow<Boolean> = _switcher.asStateFlow()

    /** Asks the Pro page to open the account switcher. */
    fun openSwitcher() {
        _switcher.value = true
    }

    /** Acknowledges the switcher request once the switcher opens. */
    fun switcherOpened() {
        _switcher.value = false
    }
}
