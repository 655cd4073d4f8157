/*
 * Caches payment-method lists by currency string. The caller passes in the loader, which runs only
 * on a miss, an expired entry or a forced refresh. Each entry is stamped with the clock reading
 * taken before the load.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.PaymentMethodDto
import com.brinolix.client.core.network.ApiResult
import java.util.concurrent.ConcurrentHashMap

/**
 * Payment methods per currency.
 *
 * Successes are cached for [ttlMs]. Failures are **never** cached, so the next
 * call always retries the load. `forceRefresh` bypasses a fresh entry.
 */
class PaymentMethodsCache(
    private val ttlMs: Long = DEFAULT_TTL_MS,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {
    private data class Entry(
        val methods: List<PaymentMethodDto>,
        val atMs: Long,
    )

    private val entries = ConcurrentHashMap<String, Entry>()

    suspend fun get(
        currency: String,
        forceRefresh: Boolean = false,
        load: suspend () -> ApiResult<List<PaymentMethodDto>>,
    ): ApiResult<List<PaymentMethodDto>> {
        val now = clock()
        val cached = entries[currency]
        /**
         * An entry stays fresh while its age is below ttlMs. With the default, an entry stored at
         * 0 is served until 299999 and reloaded at 300000.
         */
        if (cached != null && !forceRefresh && now - cached.atMs < ttlMs) {
            return ApiResult.Success(cached.methods)
        }
        val result = load()
        if (result is ApiResult.Success) {
            // Because the stamp is taken before load(), the load time counts against the TTL. Two
            // concurrent misses each run load(), and the later write wins.
            entries[currency] = Entry(result.data, now)
        }
        return result
    }

    private companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms.
         */
        const val DEFAULT_TTL_MS = 5 * 60 * 1_000L
    }
}
