/*
 * Resolves host names for OkHttp by asking a DNS-over-HTTPS JSON endpoint for A records, caching
 * those answers per host, and appending whatever the system resolver returns. lookup drives the
 * flow: resolverLookup serves from the cache or calls queryA, turning any error into an empty
 * result that is cached briefly. All threads share one ConcurrentHashMap cache. Two threads that
 * miss at the same moment both query, and the later put replaces the earlier entry.
 */
package com.brinolix.client.core.network

import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A [Dns] that combines a cached DNS-over-HTTPS A-record lookup against [endpoint] (Cloudflare's
 * JSON resolver by default) with the answer of the [system] resolver. Addresses from both sources
 * are merged without duplicates; the lookup fails only when neither source yields an address.
 *
 * DoH results are cached for their smallest record TTL, clamped to [MIN_TTL_S]..[MAX_TTL_S];
 * empty or failed lookups are cached for [FAILURE_TTL_S].
 */
class ResilientDns(
    private val resolverClient: OkHttpClient,
    private val json: Json,
    private val endpoint: HttpUrl = CLOUDFLARE_RESOLVER,
    private val system: Dns = Dns.SYSTEM,
    private val nowMillis: () -> Long = System::currentTimeMillis,
) : Dns {
    private val cache = ConcurrentHashMap<String, Entry>()

    override fun lookup(hostname: String): List<InetAddress> {
        // DoH addresses come first, so they lead the returned order. A system resolver that throws
        // counts as no addresses rather than failing the lookup.
        val resolved = resolverLookup(hostname) + runCatching { system.lookup(hostname) }.getOrDefault(emptyList())
        val unique = resolved.distinct()
        if (unique.isEmpty()) throw UnknownHostException("No address for $hostname")
        return unique
    }

    private fun resolverLookup(hostname: String): List<InetAddress> {
        val now = nowMillis()
        // A cached entry is used only while its expiry is strictly later than now. At
        // expiresAtMillis == now the host is queried again.
        cache[hostname]?.takeIf { it.expiresAtMillis > now }?.let { return it.addresses }

        val (addresses, ttlSeconds) = runCatching { queryA(hostname) }.getOrElse { emptyList<InetAddress>() to FAILURE_TTL_S }
        // Network or parse exceptions and empty answers all end up cached for FAILURE_TTL_S, so
        // the endpoint is not asked about that host again for 60 seconds. Example: TTLs of 30 and
        // 300 give a minimum of 30, which is raised to 60 s. A TTL of 3600 is cut to 600 s.
        val ttl = if (addresses.isEmpty()) FAILURE_TTL_S else ttlSeconds.coerceIn(MIN_TTL_S, MAX_TTL_S)
        cache[hostname] = Entry(addresses, expiresAtMillis = now + ttl * MILLIS_PER_SECOND)
        return addresses
    }

    private fun queryA(hostname: String): Pair<List<InetAddress>, Long> {
        val url = endpoint.newBuilder()
            .addQueryParameter("name", hostname)
            .addQueryParameter("type", "A")
            .build()
        val request = Request.Builder().url(url).header("Accept", "application/dns-json").build()
        // use closes the response on every path, including the early return for a non-2xx status.
        resolverClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) return emptyList<InetAddress>() to FAILURE_TTL_S
            val body = response.body?.string().orEmpty()
            val parsed = json.parseToJsonElement(body).jsonObject
            val answers = parsed["Answer"]?.jsonArray.orEmpty()
                .map { it.jsonObject }
                .filter { it["type"]?.jsonPrimitive?.intOrNull == TYPE_A }
            // Answers whose data is missing or cannot be parsed as an address are dropped rather
            // than failing the whole query.
            val addresses = answers.mapNotNull { answer ->
                answer["data"]?.jsonPrimitive?.contentOrNull
                    ?.let { runCatching { InetAddress.getByName(it) }.getOrNull() }
            }
            // When no answer carries a TTL, the lifetime defaults to MIN_TTL_S.
            val ttl = answers.mapNotNull { it["TTL"]?.jsonPrimitive?.longOrNull }.minOrNull() ?: MIN_TTL_S
            return addresses to ttl
        }
    }

    private class Entry(val addresses: List<InetAddress>, val expiresAtMillis: Long)

    companion object {
        /** Cloudflare's public DoH JSON endpoint. Anycast 1.1.1.1 is reached without system DNS. */
        val CLOUDFLARE_RESOLVER: HttpUrl = "https://1.1.1.1/dns-query".toHttpUrl()

        private const val TYPE_A = 1
        private const val FAILURE_TTL_S = 60L
        private const val MIN_TTL_S = 60L
        private const val MAX_TTL_S = 600L
        private const val MILLIS_PER_SECOND = 1000L
    }
}
