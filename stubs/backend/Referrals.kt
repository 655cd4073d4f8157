/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Referrals (summary, friends, commissions earned on referred clients' real trades, payouts to the
 * wallet), the partner application, the share-my-results page and copy trading (masters, follows,
 * becoming a master).
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

private val RATE = BigDecimal("5.00")
private val MIN_PAYOUT = BigDecimal("10.00")

/** A commission earned on a referred friend's closed real trade (ReferralCommissionItemDto). */
internal class Commission(val id: String, val referrerId: String, val friend: Client, val symbol: String,
    val volume: BigDecimal) : Wire {
    val amount: BigDecimal = volume * RATE
    val createdAt: Instant = Instant.now()
    var status = "RELEASED"
    var paidAt: Instant? = null
    override fun json() = obj(
        "id" to id, "source" to "REFERRAL", "friendName" to "${friend.firstName} ${friend.lastName.first()}.", "symbol" to symbol,
        "volume" to money(volume), "rate" to money(RATE), "amount" to money(amount), "currency" to "USD", "status" to status,
        "createdAt" to createdAt, "availableAt" to createdAt, "paidAt" to paidAt,
    )
}

/** Share-my-results settings (ShareSettingsDto). */
internal class Share(var enabled: Boolean = false, var showAmounts: Boolean = false, var slug: String? = null)

/** A copy-trading subscription (CopyFollowDto). */
internal class CopyFollow(
    val id: String, val clientId: String, val master: JsonObject, val account: TradingAccount, val b: Body,
) : Wire {
    var status = "ACTIVE"
    var stopReason: String? = null
    val startedAt: Instant = Instant.now()
    override fun json() = obj(
        "id" to id, "masterId" to master.s("id"), "masterName" to master.s("displayName"), "accountId" to account.id,
        "accountNumber" to account.number, "mode" to b.opt("mode"), "modeValue" to b.opt("modeValue"),
        "maxLot" to b.opt("maxLot"),
        "maxOpenTrades" to b.optInt("maxOpenTrades"), "maxDrawdownPercent" to b.opt("maxDrawdownPercent"),
        "symbols" to emptyList<String>(),
        "status" to status, "stopReason" to stopReason, "sharePercent" to master.s("sharePercent"), "startedAt" to startedAt,
        "openCopies" to 0, "feePaid" to "0.00", "lossCarry" to "0.00", "currency" to account.currency,
    )
}

internal val copyMasters = listOf(
    obj("id" to "mst_1", "displayName" to "Steady Swing", "sharePercent" to "20", "trades" to 412, "winRate" to "61.2",
        "profitFactor" to "1.74",
        "maxDrawdownPercent" to "8.5", "memberSince" to "2022-03-01", "profileUrl" to "https://example.com/masters/steady-swing"),
    obj("id" to "mst_2", "displayName" to "Gold Scalper", "sharePercent" to "25", "trades" to 1903, "winRate" to "55.8",
        "profitFactor" to "1.31",
        "maxDrawdownPercent" to "17.9", "memberSince" to "2023-07-15",
        "profileUrl" to "https://example.com/masters/gold-scalper"),
    obj("id" to "mst_3", "displayName" to "Index Trend", "sharePercent" to "15", "trades" to 96, "winRate" to "48.9",
        "profitFactor" to "2.05",
        "maxDrawdownPercent" to "12.1", "memberSince" to "2024-01-09", "profileUrl" to null),
)

/** Credits the referrer of [client] for a closed real-account [deal]. */
internal fun State.accrueCommission(client: Client, deal: Deal) {
    val referrer = client.referredBy?.let { clients[it] } ?: return
    commissions += Commission(id("com"), referrer.id, client, deal.symbol, deal.volume)
}

private fun State.friendStatus(f: Client) = when {
    deals.any { it.position.account.clientId == f.id && it.position.account.type == "REAL" } -> "TRADING"
    deposits.values.any { it.clientId == f.id && it.status == "COMPLETED" } -> "FUNDED"
    f.kyc.approved -> "VERIFIED"
    else -> "REGISTERED"
}

private fun sum(list: List<Commission>) = money(list.fold(ZERO) { t, x -> t + x.amount })

/** ReferralSummaryDto of [c]. */
internal fun State.referralSummary(c: Client): JsonObject {
    val friends = clients.values.filter { it.referredBy == c.id }.map { friendStatus(it) }
    val mine = commissions.filter { it.referrerId == c.id }
    val today = LocalDate.now(ZoneOffset.UTC)
    fun since(day: LocalDate) = mine.filter { it.createdAt.atZone(ZoneOffset.UTC).toLocalDate() >= day }
    val link = "$origin/r/${c.referralCode}"
    return obj(
        "code" to c.referralCode, "link" to link, "referredCount" to friends.size,
        "fundedCount" to friends.count { it in setOf("FUNDED", "TRADING") },
        "qrLink" to "$link?src=qr", "isPartner" to c.isPartner, "programActive" to true, "commissionPerLot" to money(RATE),
        "minPayout" to money(MIN_PAYOUT), "holdDays" to 0, "requireVerified" to false, "requireFunded" to false,
        "canPayout" to !c.isPartner,
        "stats" to obj("invited" to friends.size, "verified" to friends.count { it != "REGISTERED" },
            "funded" to friends.count { it in setOf("FUNDED", "TRADING") },
            "activeTraders" to friends.count { it == "TRADING" }),
        "earnings" to obj("currency" to "USD", "today" to sum(since(today)), "thisMonth" to sum(since(today.withDayOfMonth(1))),
            "total" to sum(mine),
            "available" to sum(mine.filter { it.status == "RELEASED" }), "pending" to "0.00", "held" to "0.00",
            "paid" to sum(mine.filter { it.status == "PAID" })),
    )
}

private fun State.shareJson(c: Client) = obj("enabled" to c.share.enabled, "showAmounts" to c.share.showAmounts,
    "slug" to c.share.slug,
    "url" to c.share.slug?.let { "$origin/share/$it" })

private fun State.masterJson(c: Client): JsonObject {
    val real = accounts.values.filter { it.clientId == c.id && it.type == "REAL" && it.status == "ACTIVE" }
    val m = c.copyMaster
    val account = m?.s("accountId")?.let { accounts[it] }
    return obj("enabled" to real.isNotEmpty(), "status" to (m?.s("status") ?: "NONE"), "sharePercent" to m?.s("sharePercent"),
        "maxSharePercent" to "30",
        "followers" to 0, "accountId" to account?.id, "accountNumber" to account?.number)
}

/** The referral, partner, share and copy-trading routes. */
internal fun Routes.referrals(s: State) {
    get("me/referral") { c -> s.referralSummary(c.client) }
    get("me/referral/commissions") { c ->
        c.page(s.commissions.filter { it.referrerId == c.client.id && (c.q("status") == null || it.status == c.q("status")) &&
            (c.q("source") ?: "REFERRAL") == "REFERRAL" }.reversed())
    }
    get("me/referral/friends") { c ->
        c.page(s.clients.values.filter { it.referredBy == c.client.id }.reversed()) { f ->
            val earned = s.commissions.filter { it.referrerId == c.client.id && it.friend == f }
            obj("id" to f.id, "name" to "${f.firstName} ${f.lastName.first()}.",
                "email" to f.email.first() + "***@" + f.email.substringAfter('@'),
                "joinedAt" to f.createdAt, "status" to s.friendStatus(f),
                "lots" to money(earned.fold(ZERO) { t, x -> t + x.volume }),
                "commission" to sum(earned), "currency" to "USD", "onHold" to false)
        }
    }
    get("me/referral/payouts") { c -> c.page(s.payouts.filter { it.s("clientId") == c.client.id }
        .reversed()) { JsonObject(it - "clientId") } }
    post("me/referral/payouts", idempotent = true) { c ->
        val client = c.client
        if (client.isPartner) throw fail("CONFLICT", "Partner commissions are paid by our staff")
        val due = s.commissions.filter { it.referrerId == client.id && it.status == "RELEASED" }
        val amount = due.fold(ZERO) { t, x -> t + x.amount }
        if (amount < MIN_PAYOUT) throw fail("AMOUNT_BELOW_MIN",
            "You need at least ${money(MIN_PAYOUT)} USD to move to the wallet")
        val wallet = s.wallets.values.firstOrNull { it.clientId == client.id && it.currency == "USD" }
            ?: s.openWallet(client, "USD")
        if (wallet.status == "FROZEN") throw fail("WALLET_FROZEN", "Your USD wallet is frozen")
        val now = Instant.now()
        due.forEach { it.status = "PAID"; it.paidAt = now }
        wallet.available += amount
        val reference = "REF-${s.number()}"
        val txn = s.ledger(Txn(s.id("txn"), reference, client.id, "REFERRAL_COMMISSION", "IN", amount, "USD", ZERO,
            "Referral earnings", wallet.id, null), "COMPLETED")
        s.walletChanged(wallet)
        val payout = obj("id" to s.id("rpo"), "reference" to reference, "amount" to money(amount), "currency" to "USD",
            "commissionCount" to due.size,
            "transactionId" to txn.id, "createdAt" to now, "clientId" to client.id)
        s.payouts += payout
        JsonObject(payout - "clientId")
    }
    get("me/partner-application") { c ->
        val app = c.client.partnerApplication
        obj("isPartner" to c.client.isPartner, "canApply" to (!c.client.isPartner &&
            (app == null || app.s("status") == "REJECTED")), "application" to app)
    }
    post("me/partner-application") { c ->
        val client = c.client
        if (client.isPartner || client.partnerApplication?.s("status") == "PENDING") throw fail("CONFLICT", "You already applied")
        val b = c.body
        for (field in listOf("experience", "audience")) {
            val text = b.opt(field)?.trim().orEmpty()
            if (text.length < 10) throw invalid(field, "Write at least 10 characters", "TOO_SHORT")
            if (text.length > 2000) throw invalid(field, "Write up to 2000 characters", "TOO_LONG")
        }
        val links = b.strings("links")
        if (links.size > 10) throw invalid("links", "Add up to 10 links", "TOO_MANY_LINKS")
        links.forEachIndexed { n, link -> if (!Regex("^https?://[^/\\s]+\\.[^/\\s]+(/\\S*)?$")
            .matches(link)) throw invalid("links[$n]", "Enter a web address", "LINK_INVALID") }
        val expected = b.int("expectedClients")
        if (expected !in 1..100_000) throw invalid("expectedClients", "Between 1 and 100000", "NUMBER_OUT_OF_RANGE")
        if ((b.opt("message")?.length ?: 0) > 2000) throw invalid("message", "Write up to 2000 characters", "TOO_LONG")
        obj("id" to s.id("pap"), "status" to "PENDING", "experience" to b.str("experience").trim(),
            "audience" to b.str("audience").trim(), "links" to links,
            "expectedClients" to expected, "message" to b.opt("message")?.trim()?.ifEmpty { null }, "rejectReason" to null,
            "partnerCode" to null,
            "commissionPerLot" to null, "createdAt" to Instant.now(),
            "reviewedAt" to null).also { client.partnerApplication = it }
    }
    get("me/share") { c -> s.shareJson(c.client) }
    put("me/share") { c ->
        val share = c.client.share
        c.body.optBool("enabled")?.let { share.enabled = it }
        c.body.optBool("showAmounts")?.let { share.showAmounts = it }
        if (share.enabled &&
            share.slug == null) share.slug = "${c.client.firstName.lowercase()}-${c.client.referralCode.lowercase()}"
        s.shareJson(c.client)
    }
    get("copy/masters") { c ->
        copyMasters.map { m ->
            val active = s.follows.values.filter { it.master == m && it.status != "STOPPED" }
            JsonObject(m + mapOf("followers" to js(120 + active.size),
                "following" to js(active.any { it.clientId == c.client.id })))
        }
    }
    get("me/copy/follows") { c -> s.follows.values.filter { it.clientId == c.client.id } }
    post("me/copy/follows") { c ->
        val b = c.body
        val master = copyMasters.firstOrNull { it.s("id") == b.str("masterId") } ?: throw invalid("masterId", "Unknown master")
        val account = s.accounts[b.str("tradingAccountId")]?.takeIf { it.clientId == c.client.id && it.type == "REAL" &&
            it.status == "ACTIVE" }
            ?: throw invalid("tradingAccountId", "Choose one of your active real accounts")
        val mode = b.enum("mode", listOf("EQUITY_RATIO", "FIXED_LOT", "MULTIPLIER"))
        if (mode != "EQUITY_RATIO" && (b.optDec("modeValue")?.signum() ?: 0) <= 0) throw invalid("modeValue",
            "Enter a value above 0", "REQUIRED")
        if (s.follows.values.any { it.master == master && it.account == account &&
            it.status != "STOPPED" }) throw fail("CONFLICT", "This account already copies ${master.s("displayName")}")
        CopyFollow(s.id("cpf"), c.client.id, master, account, b).also { s.follows[it.id] = it }
    }
    fun follow(c: Call) = s.follows[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Copy subscription")
    patch("me/copy/follows/{id}") { c ->
        val f = follow(c)
        val status = c.body.enum("status", listOf("ACTIVE", "PAUSED"))
        if (f.status == "STOPPED") throw fail("INVALID_STATUS_TRANSITION", "This subscription has stopped")
        f.status = status
        f
    }
    delete("me/copy/follows/{id}") { c ->
        val f = follow(c)
        f.status = "STOPPED"
        f.stopReason = "CLIENT"
        f
    }
    get("me/copy/master") { c -> s.masterJson(c.client) }
    post("me/copy/master") { c ->
        val b = c.body
        if (c.client.copyMaster != null) throw fail("CONFLICT", "You already applied")
        val account = s.accounts[b.str("tradingAccountId")]?.takeIf { it.clientId == c.client.id && it.type == "REAL" &&
            it.status == "ACTIVE" }
            ?: throw invalid("tradingAccountId", "Choose one of your active real accounts")
        val share = b.optDec("sharePercent")
        if (share != null && (share.signum() < 0 || share > BigDecimal(30))) throw invalid("sharePercent", "Between 0 and 30")
        c.client.copyMaster = obj("status" to "PENDING", "sharePercent" to share?.toPlainString(), "accountId" to account.id)
        s.masterJson(c.client)
    }
}
