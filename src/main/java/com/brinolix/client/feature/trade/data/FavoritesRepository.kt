/*
 * Keeps an in-memory list of favorite symbols in sync with the server and exposes it as a
 * read-only StateFlow. A watcher started at construction loads the list on sign-in and empties it
 * on sign-out. Every network operation runs under one mutex, so refresh, toggle and replace never
 * interleave. Toggle and replace show the change at once, then settle on the server's list or the
 * prior list.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.FavoritesDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MeApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

@Singleton
class FavoritesRepository @Inject constructor(
    private val meApi: MeApi,
    private val json: Json,
    sessionRepository: SessionRepository,
    scope: CoroutineScope,
) {
    /**
     * Starts empty until the first successful refresh, and only this class writes it.
     */
    private val _favorites = MutableStateFlow<List<String>>(emptyList())
    val favorites: StateFlow<List<String>> = _favorites.asStateFlow()
    private val mutex = Mutex()

    init {
        // Reload favorites on sign-in, clear them on sign-out.
        scope.launch {
            // distinctUntilChanged skips repeated equal states, and collectLatest cancels a
            // refresh still waiting if the session flips again.
            sessionRepository.isSignedIn.distinctUntilChanged().collectLatest { signedIn ->
                if (signedIn) refresh() else mutex.withLock { _favorites.value = emptyList() }
            }
        }
    }

    suspend fun refresh(): ApiResult<FavoritesDto> = mutex.withLock {
        val result = apiCall(json) { meApi.favorites() }
        // On failure the current list is left as it was.
        if (result is ApiResult.Success) _favorites.value = result.data.symbols
        result
    }

    suspend fun toggle(symbol: String): ApiResult<FavoritesDto> = mutex.withLock {
        // Update optimistically, then take the server's list or roll back on failure.
        val before = _favorites.value
        // Example: with ["AAPL"], toggle("AAPL") removes it, while toggle("MSFT") appends it to
        // give ["AAPL", "MSFT"].
        val adding = symbol !in before
        _favorites.value = if (adding) before + symbol else before - symbol
        val result = apiCall(json) {
            if (adding) meApi.addFavorite(symbol) else meApi.removeFavorite(symbol)
        }
        _favorites.value = when (result) {
            is ApiResult.Success -> result.data.symbols
            is ApiResult.Failure -> before
        }
        result
    }

    suspend fun replace(symbols: List<String>): ApiResult<FavoritesDto> = mutex.withLock {
        // Update optimistically, then take the server's list or roll back on failure.
        val before = _favorites.value
        // distinct keeps the first occurrence and the order, so ["A", "B", "A"] becomes ["A",
        // "B"].
        val next = symbols.distinct()
        _favorites.value = next
        val result = apiCall(json) { meApi.replaceFavorites(FavoritesDto(next)) }
        _favorites.value = when (result) {
            is ApiResult.Success -> result.data.symbols
            is ApiResult.Failure -> before
        }
        result
    }
}
