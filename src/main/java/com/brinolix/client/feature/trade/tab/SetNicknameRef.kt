/*
 * Function object that passes a nickname string to the view model's setNickname.
 */
package com.brinolix.client.feature.trade.tab

private class SetNicknameRef(private val viewModel: OpenRealAccountViewModel) : (String) -> Unit {
    override fun invoke(nickname: String) = viewModel.setNickname(nickname)
}
