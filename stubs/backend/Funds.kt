/*
 * Stand-in for the broker's backend, used by runs and tests (not the real server).
 * Money: wallets, deposit and withdrawal methods, deposits (pay, confirm, back-office review,
 * bonus), withdrawals (OTP, hold, processing), payout accounts, wallet ↔ trading-account
 * transfers and the transaction ledger, with balances that follow them and `wallet` events.
 */
package com.brinolix.client.stubs.backend

import kotlinx.serialization.json.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.time.Duration
import java.time.Instant

/** One currency wallet (WalletDto). */
internal class Wallet(val id: String, val clientId: String, val currency: String) : Wire {
    var available: BigDecimal = ZERO
    var pending: BigDecimal = ZERO
    var status = "ACTIVE"
    var updatedAt: Instant = Instant.now()
    override fun json() = obj("id" to id, "currency" to currency, "available" to money(available),
        "pendingWithdrawals" to money(pending),
        "status" to status, "updatedAt" to updatedAt)
}

/** A form field of a payment method (FormFieldDto). */
internal class Field(val key: String, val label: String, val type: String, val required: Boolean = true,
    val pattern: String? = null,
                     val maxLength: Int? = null, val options: List<String>? = null) : Wire {
    override fun json() = obj("key" to key, "label" to label, "type" to type, "required" to required, "minLength" to null,
        "maxLength" to maxLength, "pattern" to pattern, "options" to options?.map { obj("value" to it, "label" to it) })
}

/** A deposit or withdrawal method (PaymentMethodDto). */
internal class Method(
    val id: String, val name: String, val category: String, val currencies: List<String>, val min: String, val max: String,
    val feeFixed: String, val feePercent: String, val processingTime: String, val slaHours: Int, val fields: List<Field>,
    val instructions: String?, val recommended: Boolean = false,
) : Wire {
    fun fee(amount: BigDecimal): BigDecimal = (BigDecimal(feeFixed) + amount * BigDecimal(feePercent) / HUNDRED)
        .setScale(2, java.math.RoundingMode.HALF_UP)
    val ref get() = obj("id" to id, "code" to id, "name" to name, "category" to category)
    override fun json() = obj(
        "id" to id, "code" to id, "name" to name, "category" to category, "logoUrl" to null, "currencies" to currencies,
        "minAmount" to min, "maxAmount" to max, "feeFixed" to feeFixed, "feePercent" to feePercent,
        "processingTime" to processingTime,
        "slaHours" to slaHours, "recommended" to recommended, "fields" to fields, "instructions" to instructions,
    )
}

private val ALL = listOf("USD", "EUR", "GBP")

internal val depositMethods = listOf(
    Method("card", "Bank card", "CARD", ALL, "10", "5000", "0", "0", "Instant", 1, emptyList(),
        "Pay on the card page that opens next.", recommended = true),
    Method("bank", "Bank transfer", "BANK_TRANSFER", ALL, "50", "50000", "0", "0", "1–3 business days", 72,
        listOf(Field("payerName", "Name on the bank account", "TEXT", maxLength = 100)),
        "Send the amount to **IBAN GB00 STND 0000 0000 0000 00** quoting your deposit reference, then tap *I have paid*."),
    Method("usdt", "USDT (TRC20)", "CRYPTO", listOf("USD"), "20", "100000", "1.00", "0", "About 30 minutes", 2, emptyList(),
        "Send USDT on the TRON network to the address shown, then tap *I have paid* with the transaction hash."),
    Method("ewallet", "E-wallet", "E_WALLET", listOf("USD", "EUR"), "10", "3000", "0", "1.5", "Within 1 hour", 1,
        listOf(Field("phone", "E-wallet phone number", "PHONE", pattern = "^\\+?[0-9 ()-]{6,20}$")),
        "Approve the payment request in your e-wallet app, then tap *I have paid*."),
)

internal val withdrawalMethods = listOf(
    Method("bank", "Bank transfer", "BANK_TRANSFER", ALL, "50", "50000", "0", "0", "1–3 business days", 72,
        listOf(Field("iban", "IBAN", "TEXT", maxLength = 34), Field("bankName", "Bank name", "TEXT", maxLength = 100)), null,
        recommended = true),
    Method("usdt", "USDT (TRC20)", "CRYPTO", listOf("USD"), "20", "100000", "1.00", "0", "Within 24 hours", 24,
        listOf(Field("address", "Wallet address", "TEXT", pattern = "^T[A-Za-z0-9]{33}$")), null),
    Method("ewallet", "E-wallet", "E_WALLET", listOf("USD", "EUR"), "10", "3000", "0", "1.0", "Within 24 hours", 24,
        listOf(Field("phone", "E-wallet phone number", "PHONE", pattern = "^\\+?[0-9 ()-]{6,20}$")), null),
)

/** A ledger entry (TransactionDto). */
internal class Txn(
    val id: String, val reference: String, val clientId: String, val type: String, val direction: String, val amount: BigDecimal,
    val currency: String, val fee: BigDecimal, val description: String, val walletId: String?, val tradingAccountId: String?,
    val depositId: String? = null, val withdrawalId: String? = null, val transferId: String? = null,
) : Wire {
    val createdAt: Instant = Instant.now()
    var status = "PENDING"
    var completedAt: Instant? = null
    override fun json() = obj(
        "id" to id, "reference" to reference, "type" to type, "status" to status, "direction" to direction,
        "amount" to money(amount),
        "currency" to currency, "fee" to money(fee), "description" to description, "walletId" to walletId,
        "tradingAccountId" to tradingAccountId, "depositId" to depositId, "withdrawalId" to withdrawalId,
        "transferId" to transferId,
        "createdAt" to createdAt, "completedAt" to completedAt,
    )
}

/** StatusEventDto entries and the tracker of a deposit or withdrawal. */
internal abstract class Tracked(val id: String, val reference: String) : Wire {
    val createdAt: Instant = Instant.now()
    var updatedAt: Instant = createdAt
    var completedAt: Instant? = null
    val timeline = mutableListOf<JsonObject>()
    abstract var status: String
    lateinit var txn: Txn

    /** Moves to [to] and records it. */
    fun move(to: String, actor: String, note: String? = null) {
        status = to
        updatedAt = Instant.now()
        timeline += obj("status" to to, "at" to updatedAt, "note" to note, "actorType" to actor)
    }

    /** TrackerStepDto list over [flow]; a status outside it fails the current step. */
    fun steps(flow: List<Pair<String, String>>): List<JsonObject> {
        val reached = flow.indexOfFirst { it.first == status }
        val at = if (reached >= 0) reached else timeline.maxOf { e -> flow.indexOfFirst { it.first == e.s("status") } }
            .coerceAtLeast(0)
        return flow.mapIndexed { n, (key, label) ->
            val state = when {
                n < at -> "DONE"
                n > at -> "UPCOMING"
                reached < 0 -> "FAILED"
                n == flow.lastIndex -> "DONE"
                else -> "CURRENT"
            }
            obj("key" to key.lowercase(), "label" to label, "state" to state,
                "at" to timeline.lastOrNull { it.s("status") == key }?.get("at"))
        }
    }
}

/** A deposit (DepositDto). */
internal class Deposit(
    id: String, reference: String, val clientId: String, val wallet: Wallet, val method: Method, val amount: BigDecimal,
    val fee: BigDecimal, val payTo: JsonObject?, val redirectUrl: String?, var bonus: JsonObject?,
) : Tracked(id, reference) {
    override var status = "AWAITING_PAYMENT"
    var proofFileId: String? = null
    val expiresAt: Instant = createdAt + Duration.ofHours(72)
    override fun json() = obj(
        "id" to id, "reference" to reference, "walletId" to wallet.id, "method" to method.ref, "amount" to money(amount),
        "currency" to wallet.currency, "fee" to money(fee),
        "amountCredited" to (if (status == "COMPLETED") money(amount - fee) else null),
        "status" to status, "instructions" to method.instructions?.replace("your deposit reference", "reference **$reference**"),
        "redirectUrl" to redirectUrl, "payTo" to payTo, "bonus" to bonus, "proofFileId" to proofFileId,
        "rejectReason" to null, "expiresAt" to expiresAt.takeIf { status == "AWAITING_PAYMENT" },
        "slaDueAt" to (createdAt + Duration.ofHours(method.slaHours.toLong())), "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "completedAt" to completedAt,
        "steps" to steps(listOf("AWAITING_PAYMENT" to "Payment", "UNDER_REVIEW" to "Review", "COMPLETED" to "Credited")),
        "timeline" to timeline,
    )
}

/** A withdrawal (WithdrawalDto). */
internal class Withdrawal(
    id: String, reference: String, val clientId: String, val wallet: Wallet, val method: Method, val amount: BigDecimal,
    val fee: BigDecimal, val payout: PayoutAccount?, val masked: String,
) : Tracked(id, reference) {
    override var status = "REQUESTED"
    override fun json() = obj(
        "id" to id, "reference" to reference, "walletId" to wallet.id, "method" to method.ref, "amount" to money(amount),
        "currency" to wallet.currency, "fee" to money(fee), "netAmount" to money(amount - fee), "status" to status,
        "payoutAccount" to payout, "maskedPayoutDetails" to masked, "rejectReason" to null,
        "slaDueAt" to (createdAt + Duration.ofHours(24)), "createdAt" to createdAt, "updatedAt" to updatedAt,
        "completedAt" to completedAt,
        "steps" to steps(listOf("REQUESTED" to "Requested", "APPROVED" to "Approved", "PROCESSING" to "Processing",
            "COMPLETED" to "Paid out")),
        "timeline" to timeline,
    )
}

/** A saved payout destination (PayoutAccountDto). */
internal class PayoutAccount(val id: String, val clientId: String, val type: String, val label: String,
    val masked: String) : Wire {
    var status = "PENDING_VERIFICATION"
    var isDefault = false
    val createdAt: Instant = Instant.now()
    override fun json() = obj("id" to id, "type" to type, "label" to label, "maskedDetails" to masked, "status" to status,
        "rejectReason" to null, "isDefault" to isDefault, "createdAt" to createdAt)
}

private val PAYOUT_TYPES = mapOf("CARD" to "CARD", "BANK_TRANSFER" to "BANK_ACCOUNT", "E_WALLET" to "E_WALLET",
    "CRYPTO" to "CRYPTO_WALLET")

private fun mask(details: Collection<String>) = "•••• " + (details.firstOrNull() ?: "").filter { it.isLetterOrDigit() }
    .takeLast(4)

internal fun State.openWallet(client: Client, currency: String): Wallet =
    Wallet(id("wal"), client.id, currency).also { wallets[it.id] = it }

/** Records a ledger entry and pushes it. */
internal fun State.ledger(txn: Txn, status: String = txn.status): Txn {
    txn.status = status
    if (status == "COMPLETED") txn.completedAt = Instant.now()
    transactions[txn.id] = txn
    hub.event(txn.clientId, "wallet", "TRANSACTION_UPDATED", obj("transaction" to txn))
    return txn
}

internal fun State.walletChanged(w: Wallet) {
    w.updatedAt = Instant.now()
    hub.event(w.clientId, "wallet", "WALLET_UPDATED", obj("wallet" to w))
}

private fun State.ownWallet(c: Call, id: String, field: String = "walletId"): Wallet {
    val wallet = wallets[id]?.takeIf { it.clientId == c.client.id } ?: throw invalid(field, "Unknown wallet")
    if (wallet.status == "FROZEN") throw fail("WALLET_FROZEN", "This wallet is frozen")
    return wallet
}

/** Checks [amount] against [method]'s limits. */
private fun checkAmount(method: Method, amount: BigDecimal) {
    if (amount.signum() <= 0 || amount.scale() > 2) throw invalid("amount", "Enter an amount with up to 2 decimals")
    if (amount < BigDecimal(method.min)) throw fail("AMOUNT_BELOW_MIN", "The minimum is ${method.min}",
        Detail("amount", "AMOUNT_BELOW_MIN", "Below minimum"))
    if (amount > BigDecimal(method.max)) throw fail("AMOUNT_ABOVE_MAX", "The maximum is ${method.max}",
        Detail("amount", "AMOUNT_ABOVE_MAX", "Above maximum"))
    if (method.fee(amount) >= amount) throw fail("AMOUNT_BELOW_MIN", "The fee would take the whole amount",
        Detail("amount", "AMOUNT_BELOW_MIN", "Below fee"))
}

/** Checks a method's form [values]; errors name `fields.<key>`. */
private fun checkFields(method: Method, values: Map<String, String>) {
    for (f in method.fields) {
        val v = values[f.key]?.trim().orEmpty()
        if (v.isEmpty()) { if (f.required) throw invalid("fields.${f.key}", "${f.label} is required", "REQUIRED") else continue }
        if (f.pattern != null && !Regex(f.pattern).matches(v)) throw invalid("fields.${f.key}", "${f.label} is not valid",
            "INVALID_FORMAT")
        if (f.maxLength != null && v.length > f.maxLength) throw invalid("fields.${f.key}", "${f.label} is too long", "TOO_LONG")
    }
}

private fun Call.method(list: List<Method>, currency: String): Method {
    val method = list.firstOrNull { it.id == body.str("methodId") } ?: throw invalid("methodId", "Unknown method")
    if (currency !in method.currencies) throw fail("METHOD_NOT_AVAILABLE", "${method.name} does not take $currency")
    return method
}

/** Back office accepts a paid deposit: the wallet is credited and a claimed bonus paid to its account. */
internal fun State.completeDeposit(d: Deposit) {
    if (d.status != "UNDER_REVIEW") return
    d.move("COMPLETED", "STAFF")
    d.completedAt = d.updatedAt
    d.wallet.available += d.amount - d.fee
    d.bonus?.let { b -> d.bonus = payBonus(d, accounts.getValue(b.s("accountId")!!)) }
    walletChanged(d.wallet)
    ledger(d.txn, "COMPLETED")
    hub.event(d.clientId, "wallet", "DEPOSIT_UPDATED", obj("deposit" to d))
    notify(client(d.clientId), "FUNDS", "Deposit credited", "${money(d.amount - d.fee)} ${d.wallet.currency} is in your wallet.",
        "/fund/deposits/${d.id}")
}

private const val BONUS_PERCENT = "20"
private const val BONUS_MIN_USD = "100"
private val BONUS_CAP_USD = BigDecimal(500)

private fun State.bonusLeft(clientId: String): BigDecimal = BONUS_CAP_USD - deposits.values.filter { it.clientId == clientId }
    .sumOf { it.bonus?.s("amount")?.let { a -> BigDecimal(a) } ?: ZERO }

private fun State.payBonus(d: Deposit, account: TradingAccount): JsonObject {
    val usd = BigDecimal(market.convert(d.amount.toDouble(), d.wallet.currency, "USD"))
    val left = bonusLeft(d.clientId)
    val base = obj("accountId" to account.id, "accountNumber" to account.number)
    if (usd < BigDecimal(BONUS_MIN_USD) || left.signum() <= 0) {
        return JsonObject(base + obj("status" to "REJECTED", "amount" to null, "remaining" to money(left),
            "reason" to "The deposit is below the bonus minimum"))
    }
    val bonus = (d.amount * BigDecimal(BONUS_PERCENT) / HUNDRED).min(left)
    account.credit += bonus
    accountChanged(account)
    return JsonObject(base + obj("status" to "CREDITED", "amount" to money(bonus), "remaining" to money(left - bonus),
        "reason" to null))
}

/** The funds routes. */
internal fun Routes.funds(s: State) {
    get("funds/bonus-offer") { c ->
        val left = s.bonusLeft(c.client.id)
        val hasReal = s.accounts.values.any { it.clientId == c.client.id && it.type == "REAL" && it.status == "ACTIVE" }
        obj("available" to (hasReal && left.signum() > 0), "percent" to BONUS_PERCENT, "minDepositUsd" to BONUS_MIN_USD,
            "remainingUsd" to money(left), "terms" to "The bonus is $BONUS_PERCENT% of a deposit of at least " +
                "$BONUS_MIN_USD USD, credited to the chosen real account, up to ${money(left)} USD.")
    }
    get("wallets") { c -> s.wallets.values.filter { it.clientId == c.client.id } }
    get("wallets/{id}") { c -> s.wallets[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Wallet") }
    post("wallets") { c ->
        val currency = c.body.enum("currency", ALL)
        if (s.wallets.values.any { it.clientId == c.client.id && it.currency == currency }) throw fail("CONFLICT",
            "You already have a $currency wallet")
        s.openWallet(c.client, currency)
    }
    get("deposit-methods") { c -> depositMethods.filter { m -> c.q("currency")?.let { it in m.currencies } ?: true } }
    get("withdrawal-methods") { c -> withdrawalMethods.filter { m -> c.q("currency")?.let { it in m.currencies } ?: true } }

    post("deposits", idempotent = true) { c ->
        val client = c.client
        val b = c.body
        if (!client.emailVerified) throw fail("EMAIL_NOT_VERIFIED", "Verify your email before depositing")
        val wallet = s.ownWallet(c, b.str("walletId"))
        val method = c.method(depositMethods, wallet.currency)
        val amount = b.dec("amount")
        checkAmount(method, amount)
        checkFields(method, b.map("fields"))
        if (!client.kyc.approved) {
            val usd = { x: BigDecimal, ccy: String -> s.market.convert(x.toDouble(), ccy, "USD") }
            val counted = setOf("AWAITING_PAYMENT", "UNDER_REVIEW", "COMPLETED")
            val open = s.deposits.values.filter { it.clientId == client.id && it.status in counted }
            val total = open.sumOf { usd(it.amount, it.wallet.currency) } + usd(amount, wallet.currency)
            if (total > 2000) throw fail("DEPOSIT_LIMIT_REACHED",
                "Unverified accounts can deposit up to 2000 USD; complete verification to lift the limit")
        }
        val bonusAccount = b.opt("bonusAccountId")?.let { id ->
            s.accounts[id]?.takeIf { it.clientId == client.id && it.type == "REAL" && it.status == "ACTIVE" &&
                it.currency == wallet.currency }
                ?: throw invalid("bonusAccountId", "Choose one of your real accounts in ${wallet.currency}")
        }
        val id = s.id("dep")
        val payTo = if (method.category == "CRYPTO") obj("address" to "T" + sha256(id).take(33),
            "qrFileId" to s.image("qr-$id", 0, pattern = true)) else null
        val d = Deposit(id, "DEP-${s.number()}", client.id, wallet, method, amount, method.fee(amount), payTo,
            if (method.category == "CARD") "${s.api}/deposits/$id/checkout" else null,
            bonusAccount?.let { obj("accountId" to it.id, "accountNumber" to it.number, "status" to "PENDING", "amount" to null,
                "remaining" to money(s.bonusLeft(client.id)), "reason" to null) })
        d.move("AWAITING_PAYMENT", "CLIENT")
        d.txn = s.ledger(Txn(s.id("txn"), d.reference, client.id, "DEPOSIT", "IN", amount, wallet.currency, d.fee,
            "Deposit by ${method.name}", wallet.id, null, depositId = id))
        s.deposits[id] = d
        s.hub.event(client.id, "wallet", "DEPOSIT_UPDATED", obj("deposit" to d))
        d
    }
    get("deposits") { c ->
        c.page(c.inRange(s.deposits.values.filter { it.clientId == c.client.id &&
            (c.q("status") == null || it.status == c.q("status")) }.reversed()) { it.createdAt })
    }
    fun own(c: Call) = s.deposits[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Deposit")
    get("deposits/{id}") { c -> own(c) }
    /** The card payment page a deposit's redirectUrl opens: paying there sends the deposit to review. */
    get("deposits/{id}/checkout", public = true) { c ->
        val d = s.deposits[c.p("id")] ?: throw notFound("Deposit")
        if (d.status == "AWAITING_PAYMENT") {
            d.move("UNDER_REVIEW", "SYSTEM", "Card payment received")
            s.hub.event(d.clientId, "wallet", "DEPOSIT_UPDATED", obj("deposit" to d))
            s.later(s.config.reviewDelayMillis) { s.completeDeposit(d) }
        }
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><h1>Payment ${d.reference}</h1><p>Payment received; return to the app.</p></body></html>")
    }
    post("deposits/{id}/confirm-paid") { c ->
        val d = own(c)
        if (d.status != "AWAITING_PAYMENT") throw fail("INVALID_STATUS_TRANSITION", "This deposit is already ${d.status}")
        c.body.opt("proofFileId")?.let { id -> s.files[id]?.takeIf { it.clientId == c.client.id }
            ?: throw invalid("proofFileId", "Upload the proof first") }
        d.proofFileId = c.body.opt("proofFileId")
        d.move("UNDER_REVIEW", "CLIENT", listOfNotNull(c.body.opt("note"), c.body.opt("txHash")?.let { "Tx $it" })
            .joinToString(" · ").ifEmpty { null })
        s.hub.event(d.clientId, "wallet", "DEPOSIT_UPDATED", obj("deposit" to d))
        s.later(s.config.reviewDelayMillis) { s.completeDeposit(d) }
        d
    }
    post("deposits/{id}/cancel") { c ->
        val d = own(c)
        if (d.status != "AWAITING_PAYMENT") throw fail("INVALID_STATUS_TRANSITION", "Only unpaid deposits can be cancelled")
        d.move("CANCELLED", "CLIENT")
        s.ledger(d.txn, "CANCELLED")
        s.hub.event(d.clientId, "wallet", "DEPOSIT_UPDATED", obj("deposit" to d))
        d
    }

    post("withdrawals", idempotent = true) { c ->
        val client = c.client
        val b = c.body
        if (!client.emailVerified) throw fail("EMAIL_NOT_VERIFIED", "Verify your email first")
        if (!client.kyc.approved) throw fail("KYC_REQUIRED", "Complete verification to withdraw")
        val wallet = s.ownWallet(c, b.str("walletId"))
        val method = c.method(withdrawalMethods, wallet.currency)
        val amount = b.dec("amount")
        checkAmount(method, amount)
        if (amount > wallet.available) throw fail("INSUFFICIENT_FUNDS", "Not enough money in the wallet",
            Detail("amount", "INSUFFICIENT_FUNDS", "Above available"))
        val payout = b.opt("payoutAccountId")?.let { id ->
            val p = s.payoutAccounts[id]?.takeIf { it.clientId == client.id && it.type == PAYOUT_TYPES[method.category] }
                ?: throw invalid("payoutAccountId", "Choose a ${method.name} payout account")
            if (p.status != "VERIFIED") throw fail("PAYOUT_ACCOUNT_NOT_VERIFIED", "This payout account is not verified yet")
            p
        }
        if (payout == null) checkFields(method, b.map("fields"))
        s.verifyOtp(b.str("challengeId"), b.str("code"), "WITHDRAWAL", client)
        val id = s.id("wdr")
        val w = Withdrawal(id, "WDR-${s.number()}", client.id, wallet, method, amount, method.fee(amount), payout,
            payout?.masked ?: mask(b.map("fields").values))
        w.move("REQUESTED", "CLIENT")
        wallet.available -= amount
        wallet.pending += amount
        s.walletChanged(wallet)
        w.txn = s.ledger(Txn(s.id("txn"), w.reference, client.id, "WITHDRAWAL", "OUT", amount, wallet.currency, w.fee,
            "Withdrawal to ${method.name}", wallet.id, null, withdrawalId = id))
        s.withdrawals[id] = w
        val step = s.config.reviewDelayMillis
        s.later(step * 5) { if (w.status == "REQUESTED") s.advance(w, "APPROVED") }
        s.later(step * 7) { if (w.status == "APPROVED") s.advance(w, "PROCESSING") }
        s.later(step * 10) { if (w.status == "PROCESSING") s.advance(w, "COMPLETED") }
        w
    }
    get("withdrawals") { c ->
        c.page(c.inRange(s.withdrawals.values.filter { it.clientId == c.client.id &&
            (c.q("status") == null || it.status == c.q("status")) }.reversed()) { it.createdAt })
    }
    fun ownW(c: Call) = s.withdrawals[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Withdrawal")
    get("withdrawals/{id}") { c -> ownW(c) }
    post("withdrawals/{id}/cancel") { c ->
        val w = ownW(c)
        if (w.status != "REQUESTED") throw fail("INVALID_STATUS_TRANSITION", "This withdrawal is already ${w.status}")
        s.advance(w, "CANCELLED")
        w
    }

    post("transfers", idempotent = true) { c ->
        val client = c.client
        val b = c.body
        val from = Body(b.objOrNull("from") ?: throw invalid("from", "from is required", "REQUIRED"))
        val to = Body(b.objOrNull("to") ?: throw invalid("to", "to is required", "REQUIRED"))
        val types = listOf("WALLET", "TRADING_ACCOUNT")
        val outOfWallet = from.enum("type", types) == "WALLET"
        if (to.enum("type", types) == from.enum("type", types)) throw invalid("to",
            "Transfer between a wallet and a trading account")
        val wallet = s.ownWallet(c, (if (outOfWallet) from else to).str("id"), if (outOfWallet) "from" else "to")
        val account = s.accounts[(if (outOfWallet) to else from).str("id")]?.takeIf { it.clientId == client.id &&
            it.status == "ACTIVE" }
            ?: throw invalid(if (outOfWallet) "to" else "from", "Choose one of your active trading accounts")
        if (account.type != "REAL") throw fail("FORBIDDEN", "Demo accounts can't take transfers")
        if (account.currency != wallet.currency) throw fail("CURRENCY_MISMATCH",
            "The wallet and the account use different currencies")
        val amount = b.dec("amount")
        if (amount.signum() <= 0 || amount.scale() > 2) throw invalid("amount", "Enter an amount with up to 2 decimals")
        val room = if (outOfWallet) wallet.available else s.summaryOf(account).freeMargin.min(account.balance)
        if (amount > room) throw fail("INSUFFICIENT_FUNDS", "Not enough money to move",
            Detail("amount", "INSUFFICIENT_FUNDS", "Above available"))
        val sign = if (outOfWallet) BigDecimal.ONE else BigDecimal.ONE.negate()
        wallet.available -= amount * sign
        account.balance += amount * sign
        account.operations += BalanceOp(s.id("bop"), Instant.now(), amount * sign, if (outOfWallet) "DEPOSIT" else "WITHDRAWAL")
        val id = s.id("trf")
        val walletView = obj("type" to "WALLET", "id" to wallet.id, "label" to "${wallet.currency} wallet")
        val accountView = obj("type" to "TRADING_ACCOUNT", "id" to account.id, "label" to "Real #${account.number}")
        val now = Instant.now()
        val dto = obj("id" to id, "reference" to "TRF-${s.number()}", "from" to if (outOfWallet) walletView else accountView,
            "to" to if (outOfWallet) accountView else walletView, "amount" to money(amount), "currency" to wallet.currency,
            "status" to "COMPLETED", "failureReason" to null, "createdAt" to now, "completedAt" to now, "clientId" to client.id)
        s.transfers[id] = dto
        s.ledger(Txn(s.id("txn"), dto.s("reference")!!, client.id, "TRANSFER", if (outOfWallet) "OUT" else "IN", amount,
            wallet.currency, ZERO,
            if (outOfWallet) "Transfer to account #${account.number}" else "Transfer from account #${account.number}", wallet.id,
            account.id, transferId = id), "COMPLETED")
        s.walletChanged(wallet)
        s.accountChanged(account)
        JsonObject(dto - "clientId")
    }
    get("transfers") { c ->
        c.page(c.inRange(s.transfers.values.filter { it.s("clientId") == c.client.id }
            .reversed()) { Instant.parse(it.s("createdAt")) }) { JsonObject(it - "clientId") }
    }
    get("transactions") { c ->
        c.page(c.inRange(s.transactions.values.filter {
            it.clientId == c.client.id && listOf("type" to it.type, "status" to it.status, "walletId" to it.walletId,
                "tradingAccountId" to it.tradingAccountId)
                .all { (k, v) -> c.q(k) == null || c.q(k) == v }
        }.sortedByDescending { it.createdAt }) { it.createdAt })
    }
    get("transactions/{id}") { c -> s.transactions[c.p("id")]?.takeIf { it.clientId == c.client.id }
        ?: throw notFound("Transaction") }

    get("payout-accounts") { c -> s.payoutAccounts.values.filter { it.clientId == c.client.id } }
    post("payout-accounts") { c ->
        val b = c.body
        val type = b.enum("type", PAYOUT_TYPES.values)
        val label = b.str("label").trim()
        if (label.length > 60) throw invalid("label", "Keep the label under 60 characters", "TOO_LONG")
        val details = b.map("details").filterValues { it.isNotBlank() }
        if (details.isEmpty()) throw invalid("details", "Enter the account details", "REQUIRED")
        val p = PayoutAccount(s.id("pay"), c.client.id, type, label, mask(details.values))
        val own = s.payoutAccounts.values.filter { it.clientId == c.client.id }
        if (b.optBool("isDefault") == true || own.isEmpty()) { own.forEach { it.isDefault = false }; p.isDefault = true }
        s.payoutAccounts[p.id] = p
        s.later(s.config.reviewDelayMillis) { p.status = "VERIFIED" }
        p
    }
    delete("payout-accounts/{id}") { c ->
        s.payoutAccounts[c.p("id")]?.takeIf { it.clientId == c.client.id } ?: throw notFound("Payout account")
        s.payoutAccounts.remove(c.p("id"))
        null
    }
}

/** Moves a withdrawal along and settles the money on completion or cancellation. */
private fun State.advance(w: Withdrawal, to: String) {
    w.move(to, if (to == "CANCELLED") "CLIENT" else "STAFF")
    when (to) {
        "COMPLETED" -> { w.completedAt = w.updatedAt; w.wallet.pending -= w.amount; ledger(w.txn, "COMPLETED") }
        "CANCELLED" -> { w.wallet.pending -= w.amount; w.wallet.available += w.amount; ledger(w.txn, "CANCELLED") }
        "PROCESSING" -> ledger(w.txn, "PROCESSING")
    }
    if (to == "COMPLETED" || to == "CANCELLED") walletChanged(w.wallet)
    hub.event(w.clientId, "wallet", "WITHDRAWAL_UPDATED", obj("withdrawal" to w))
    if (to == "COMPLETED") notify(client(w.clientId), "FUNDS", "Withdrawal paid out",
        "${money(w.amount - w.fee)} ${w.wallet.currency} was sent.", "/fund/withdrawals/${w.id}")
}
