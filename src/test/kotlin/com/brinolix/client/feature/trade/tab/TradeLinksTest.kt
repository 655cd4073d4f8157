/*
 * Trade deep links: a `<scheme>://trade/positions/{id}` link (the manifest's scheme,
 * BuildConfig.DEEP_LINK_SCHEME) delivered to MainActivity opens the Trade page with that
 * position's sheet.
 */
package com.brinolix.client.feature.trade.tab

import android.content.Intent
import android.net.Uri
import com.brinolix.client.BuildConfig
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import com.brinolix.client.ui.deliver
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

class TradeLinksTest : AppTest() {

    @Test
    fun aPositionLinkOpensItsSheet() {
        val trader = Trader.register(backend)
        val position = trader.order("EURUSD", "BUY")["position"]!!.jsonObject["id"]!!.jsonPrimitive.content
        signInAs(trader)
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse("${BuildConfig.DEEP_LINK_SCHEME}://trade/positions/$position")))
        waitForText("POSITIONS (1)")
        waitForText("Close with")
    }
}
