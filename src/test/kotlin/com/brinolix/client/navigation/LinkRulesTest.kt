/*
 * The link routing rules without the app: AppLinks.resolve and LinkRules.plan for the
 * links banners, stories, the mailbox and pushes carry, the custom-scheme rebuild MainActivity
 * uses, and LauncherLinks.parse with LauncherRules.plan for widget and shortcut links.
 */
package com.brinolix.client.navigation

import com.brinolix.client.feature.home.links.AppLinks
import com.brinolix.client.feature.widgets.links.LauncherLinks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Runs under Robolectric with the plain framework Application rather than the app's own, so the
 * rules are checked without starting the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LinkRulesTest {

    /**
     * Chains both steps: AppLinks.resolve turns the raw string into a route, and LinkRules.plan
     * turns that route into the LinkPlan the shell acts on.
     */
    private fun plan(link: String?) = LinkRules.plan(AppLinks.resolve(link))

    @Test
    fun inAppLinksLandWhereTheJobSays() {
        // Surrounding spaces are trimmed, and an absolute web link leaves the app as External.
        assertEquals(LinkPlan.External("https://example.com/a"), plan(" https://example.com/a "))
        assertEquals(LinkPlan.Tab(ProDestination.MENU), plan("/"))
        assertEquals(LinkPlan.Tab(ProDestination.MENU), plan("/home"))
        // A notification detail and an unknown path both fall back to the mailbox over the menu.
        assertEquals(LinkPlan.OverMenu(AppPage.MAILBOX), plan("/home/notifications/42"))
        assertEquals(LinkPlan.OverMenu(AppPage.MAILBOX), plan("/no-such-page"))
        assertEquals(LinkPlan.OverMenu(AppPage.INVITE_FRIENDS), plan("/referrals"))
        assertEquals(LinkPlan.OverMenu(AppPage.DEPOSIT), plan("/fund"))
        // The query string plays no part in choosing the page.
        assertEquals(LinkPlan.OverMenu(AppPage.TRANSACTIONS), plan("/fund/transactions?page=2"))
        assertEquals(LinkPlan.OverMenu(AppPage.PAYMENT_DETAILS), plan("/fund/payout-accounts"))
        // The second argument keeps the full path, so the deposit page can open that exact deposit
        // through its graph's deep link.
        assertEquals(LinkPlan.OverMenu(AppPage.DEPOSIT, "/fund/deposits/dep_1"), plan("/fund/deposits/dep_1"))
        assertEquals(LinkPlan.Tab(ProDestination.TRADE), plan("/trade"))
        assertEquals(LinkPlan.OverMenu(AppPage.PRICE_ALERTS), plan("/trade/alerts"))
        // A trailing slash is dropped, and a position detail stays in the Trade tab with its path.
        assertEquals(LinkPlan.TradeTab("/trade/positions/pos_7"), plan("/trade/positions/pos_7/"))
        // A single segment under /trade names a symbol: it is upper-cased, the fragment is
        // dropped, and the chart opens.
        assertEquals(LinkPlan.Chart("EURUSD"), plan("/trade/eurusd#top"))
        assertEquals(LinkPlan.OverMenu(AppPage.DISCOVER), plan("/discover"))
        assertEquals(LinkPlan.OverMenu(AppPage.DISCOVER, "/discover/calendar/ev_3"), plan("/discover/calendar/ev_3"))
        assertEquals(LinkPlan.OverMenu(AppPage.PROFILE), plan("/profile"))
        // The named profilePath argument is distinct from the second positional path used for
        // deposits and discover.
        assertEquals(LinkPlan.OverMenu(AppPage.PROFILE, profilePath = "/support/chat"), plan("/support/chat"))
    }

    @Test
    fun customSchemeLinksBecomeInAppPaths() {
        assertEquals("/trade/EURUSD", LinkRules.pathOfExternalLink("quillmark", "trade", "/EURUSD", "quillmark"))
        // The scheme is matched without regard to case, and a link with no host and no path gives
        // the root.
        assertEquals("/", LinkRules.pathOfExternalLink("QUILLMARK", null, null, "quillmark"))
        // Only the scheme is checked, so a host equal to the app's scheme does not make an https
        // link in-app.
        assertEquals(null, LinkRules.pathOfExternalLink("https", "quillmark", "/trade", "quillmark"))
    }

    @Test
    fun launcherLinksParseAndPlan() {
        // parse gives null for links it does not own, and then plan is never called.
        fun launcher(link: String) = LauncherLinks.parse(link)?.let(LauncherRules::plan)
        // The symbol is trimmed and upper-cased, and the dot is kept.
        assertEquals(LauncherPlan.NewOrder("BRK.B"), launcher(LauncherLinks.newOrder(" brk.b ")))
        assertEquals(LauncherPlan.Link(LinkPlan.Chart("XAUUSD")), launcher(LauncherLinks.instrument("xauusd") + "?from=widget"))
        assertEquals("/launcher/positions/acc_2", LauncherLinks.positions("acc_2"))
        // An id with a space is dropped, leaving the bare positions link.
        assertEquals("/launcher/positions", LauncherLinks.positions("bad id"))
        assertEquals(LauncherPlan.Link(LinkPlan.TradeTab("/trade/accounts/acc_2")), launcher("/launcher/positions/acc_2"))
        assertEquals(LauncherPlan.Link(LinkPlan.Tab(ProDestination.TRADE)), launcher(LauncherLinks.positions(null)))
        assertEquals(LauncherPlan.Link(LinkPlan.Tab(ProDestination.QUOTES)), launcher(LauncherLinks.QUOTES))
        assertEquals(LauncherPlan.Link(LinkPlan.Tab(ProDestination.TRADE)), launcher(LauncherLinks.ACCOUNT))
        assertEquals(LauncherPlan.Link(LinkPlan.OverMenu(AppPage.DEPOSIT)), launcher(LauncherLinks.DEPOSIT))
        // Not launcher links, or malformed ones: left to the generic resolver.
        assertEquals(null, launcher("/trade/EURUSD"))
        // An empty symbol, a symbol with a dollar sign and an extra segment after account are all
        // rejected.
        assertEquals(null, launcher("/launcher/symbol/"))
        assertEquals(null, launcher("/launcher/symbol/EUR\$USD"))
        assertEquals(null, launcher("/launcher/account/extra"))
    }
}
