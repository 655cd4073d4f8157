/*
 * Keeps the signed-in token pair as an encrypted JSON string under one DataStore preference key,
 * with an in-memory cache in front of it. Every read that misses the cache, and every save,
 * rotation or clear, runs under one mutex, so loads and writes never interleave. The first read
 * decrypts and decodes the stored blob, purges it if either step fails, and caches the result,
 * including null. Writes update both DataStore and the cache.
 */
package com.brinolix.client.core.data.session

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.brinolix.client.core.data.di.SessionPreferences
import com.brinolix.client.core.model.AuthTokensDto
import com.brinolix.client.core.network.auth.TokenStore
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * Persists the authentication tokens in DataStore, encrypted with [TokenCipher].
 *
 * Also implements the network layer's [TokenStore], so attaching + rotating
 * tokens goes through the same mutex-guarded, single-writer path as sign-in.
 */
@Singleton
class SessionTokenStore @Inject constructor(
    @SessionPreferences private val dataStore: DataStore<Preferences>,
    private val cipher: TokenCipher,
    private val json: Json,
) : TokenStore {

    /** True while a token blob is stored. Survives process death. */
    val hasSession: Flow<Boolean> = dataStore.data.map { it[TOKENS] != null }

    /** All token reads and writes are serialized through this mutex. */
    private val mutex = Mutex()

    /**
     * In-memory mirror of the persisted session, loaded lazily on the first read.
     */
    private sealed interface Cached {
        // No read has happened yet, so the next one must go to DataStore.
        data object NotLoaded : Cached
        // A null value here means "known to have no session", so later reads skip DataStore.
        data class Loaded(val tokens: AuthTokensDto?) : Cached
    }

    /**
     * Volatile because current() reads the cache outside the mutex on its fast path.
     */
    @Volatile
    private var cache: Cached = Cached.NotLoaded

    /** Returns the current tokens, or `null`. Serves the cached session without
     * touching DataStore or decrypt. */
    override suspend fun current(): AuthTokensDto? {
        (cache as? Cached.Loaded)?.let { return it.tokens }
        // Checks the cache again under the lock, so two callers that both missed load and decrypt
        // only once.
        return mutex.withLock {
            (cache as? Cached.Loaded)?.tokens
                ?: load().also { cache = Cached.Loaded(it) }
        }
    }

    override suspend fun save(tokens: AuthTokensDto) = mutex.withLock { write(tokens) }

    override suspend fun replace(expectedRefreshToken: String, rotated: AuthTokensDto): Boolean =
        mutex.withLock {
            val current =
                (cache as? Cached.Loaded)?.tokens
                    ?: load().also { cache = Cached.Loaded(it) }
            // A mismatch means another caller already rotated or cleared the tokens, so this
            // rotation is dropped and reports false.
            if (current?.refreshToken != expectedRefreshToken) return false
            write(rotated)
            true
        }

    override suspend fun clear(): Unit = mutex.withLock {
        // Caches the empty session, so reads after a clear never go back to DataStore. It is set
        // in the edit, before hasSession tells anyone, so whoever hears of the change reads it.
        dataStore.edit {
            it.remove(TOKENS)
            cache = Cached.Loaded(null)
        }
    }

    private suspend fun write(tokens: AuthTokensDto) {
        val blob = cipher.encrypt(json.encodeToString(AuthTokensDto.serializer(), tokens))
        // The cache changes in the edit, before hasSession tells anyone, so whoever hears of the
        // new session reads it.
        dataStore.edit {
            it[TOKENS] = blob
            cache = Cached.Loaded(tokens)
        }
    }

    private suspend fun load(): AuthTokensDto? {
        val blob = dataStore.data.first()[TOKENS] ?: return null
        // A null from decrypt and a failed decode both count as a corrupt blob.
        val session = cipher.decrypt(blob)?.let(::decodeOrNull)
        if (session == null) {
            // Undecryptable or unparsable blob: purge it so hasSession and
            // every later read agree.
            dataStore.edit { it.remove(TOKENS) }
        }
        return session
    }

    private fun decodeOrNull(plaintext: String): AuthTokensDto? =
        try {
            json.decodeFromString(AuthTokensDto.serializer(), plaintext)
        } catch (e: Exception) {
            // Only parse and argument failures count as corrupt data. Any other exception is
            // rethrown, so the blob is not purged.
            when (e) {
                is SerializationException, is IllegalArgumentException -> null
                else -> throw e
            }
        }

    private companion object {
        val TOKENS = stringPreferencesKey("tokens_v1")
    }
}
