/*
 * Declares the Retrofit service for money movement: a bonus offer, wallets, deposit and withdrawal
 * methods, deposits, withdrawals, transfers, transaction history and saved payout accounts.
 * Deposits and withdrawals follow a lifecycle: create with an Idempotency-Key, read by id, then
 * confirm or cancel, and each step returns the updated record. The three calls that move money
 * take the key as a header, so a retry of the same operation must reuse its key. List calls take
 * only optional filters, and Retrofit drops null query parameters, so a call with no arguments
 * asks for the server's default, unfiltered page.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.BonusOfferDto
import com.brinolix.client.core.model.ConfirmDepositPaidRequest
import com.brinolix.client.core.model.CreateDepositRequest
import com.brinolix.client.core.model.CreatePayoutAccountRequest
import com.brinolix.client.core.model.CreateTransferRequest
import com.brinolix.client.core.model.CreateWalletRequest
import com.brinolix.client.core.model.CreateWithdrawalRequest
import com.brinolix.client.core.model.DepositDto
import com.brinolix.client.core.model.DepositStatus
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.model.PayoutAccountDto
import com.brinolix.client.core.model.TransactionDto
import com.brinolix.client.core.model.TransactionStatus
import com.brinolix.client.core.model.TransactionType
import com.brinolix.client.core.model.TransferDto
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.WithdrawalDto
import com.brinolix.client.core.model.WithdrawalStatus
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// ---------------------------------------------------------------------------
// Funds & wallet — wallets, deposits, withdrawals, transfers and transactions.
// ---------------------------------------------------------------------------
interface FundsApi {

    /**
     * Only this path sits under funds/. It takes no arguments and returns one offer, not a list.
     */
    @GET("funds/bonus-offer")
    suspend fun bonusOffer(): BonusOfferDto

    /**
     * Returns every wallet in one response, with no paging parameters.
     */
    @GET("wallets")
    suspend fun wallets(): List<WalletDto>

    /**
     * Retrofit URL-encodes the id before placing it in the path.
     */
    @GET("wallets/{id}")
    suspend fun wallet(@Path("id") id: String): WalletDto

    /**
     * Unlike createDeposit, createWithdrawal and createTransfer, this create call carries no
     * Idempotency-Key header.
     */
    @POST("wallets")
    suspend fun createWallet(@Body body: CreateWalletRequest): WalletDto

    /**
     * Both filters are optional. A null argument is left out of the query string, so calling with
     * no arguments requests the unfiltered method list.
     */
    @GET("deposit-methods")
    suspend fun depositMethods(
        @Query("currency") currency: String? = null,
        @Query("countryCode") countryCode: String? = null,
    ): List<PaymentMethodDto>

    /**
     * The caller supplies the Idempotency-Key and must send the same key when retrying this
     * deposit, and a new key for a new one.
     */
    @POST("deposits")
    suspend fun createDeposit(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CreateDepositRequest,
    ): DepositDto

    /**
     * Each filter is omitted when null, including page and pageSize, so the server's paging
     * defaults apply. The from and to values are passed through as plain strings, with no format
     * check here.
     */
    @GET("deposits")
    suspend fun deposits(
        @Query("status") status: DepositStatus? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<DepositDto>

    /**
     * Reads one deposit, for example to poll its status after createDeposit.
     */
    @GET("deposits/{id}")
    suspend fun deposit(@Path("id") id: String): DepositDto

    /**
     * Returns the updated deposit, so the caller can replace its copy from the response without
     * calling deposit again.
     */
    @POST("deposits/{id}/confirm-paid")
    suspend fun confirmDepositPaid(
        @Path("id") id: String,
        @Body body: ConfirmDepositPaidRequest,
    ): DepositDto

    /**
     * Also returns the updated record rather than nothing, unlike deletePayoutAccount.
     */
    @POST("deposits/{id}/cancel")
    suspend fun cancelDeposit(@Path("id") id: String): DepositDto

    /**
     * Mirrors depositMethods: null currency or countryCode is omitted from the query.
     */
    @GET("withdrawal-methods")
    suspend fun withdrawalMethods(
        @Query("currency") currency: String? = null,
        @Query("countryCode") countryCode: String? = null,
    ): List<PaymentMethodDto>

    /** Creates a withdrawal. */
    @POST("withdrawals")
    suspend fun createWithdrawal(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CreateWithdrawalRequest,
    ): WithdrawalDto

    /**
     * Takes the same optional filters as deposits, with a WithdrawalStatus in place of
     * DepositStatus.
     */
    @GET("withdrawals")
    suspend fun withdrawals(
        @Query("status") status: WithdrawalStatus? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<WithdrawalDto>

    /**
     * Reads one withdrawal by id.
     */
    @GET("withdrawals/{id}")
    suspend fun withdrawal(@Path("id") id: String): WithdrawalDto

    /**
     * Returns the withdrawal after cancellation so the caller sees its new status.
     */
    @POST("withdrawals/{id}/cancel")
    suspend fun cancelWithdrawal(@Path("id") id: String): WithdrawalDto

    /**
     * As with the other money-moving creates, the Idempotency-Key must stay the same across
     * retries of one transfer.
     */
    @POST("transfers")
    suspend fun createTransfer(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CreateTransferRequest,
    ): TransferDto

    /**
     * Only date range and paging are filterable here; there is no status filter.
     */
    @GET("transfers")
    suspend fun transfers(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<TransferDto>

    /**
     * Every filter is optional and they combine. For example, passing only walletId lists that
     * wallet's transactions of every type and status, and passing nothing lists all of them, one
     * page at a time.
     */
    @GET("transactions")
    suspend fun transactions(
        @Query("type") type: TransactionType? = null,
        @Query("status") status: TransactionStatus? = null,
        @Query("walletId") walletId: String? = null,
        @Query("tradingAccountId") tradingAccountId: String? = null,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<TransactionDto>

    /**
     * Reads one transaction by id.
     */
    @GET("transactions/{id}")
    suspend fun transaction(@Path("id") id: String): TransactionDto

    /** Saved payout destinations. */
    @GET("payout-accounts")
    suspend fun payoutAccounts(): List<PayoutAccountDto>

    /**
     * Returns the stored account, which carries the id that deletePayoutAccount later needs.
     */
    @POST("payout-accounts")
    suspend fun createPayoutAccount(@Body body: CreatePayoutAccountRequest): PayoutAccountDto

    /**
     * Returns Unit, so success is known only by the call not throwing.
     */
    @DELETE("payout-accounts/{id}")
    suspend fun deletePayoutAccount(@Path("id") id: String)
}
