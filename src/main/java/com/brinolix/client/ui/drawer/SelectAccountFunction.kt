/*
 * Wraps the receiver's selectAccount as a function that takes an account id.
 */
package com.brinolix.client.ui.drawer

private class SelectAccountFunction(private val receiver: DrawerViewModel) : (String) -> Unit {
    override fun invoke(accountId: String) {
        receiver.selectAccount(accountId)
    }
}
