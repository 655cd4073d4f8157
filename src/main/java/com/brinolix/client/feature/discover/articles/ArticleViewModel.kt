/*
 * Loads a single article for the slug taken from the navigation route and exposes the outcome as a
 * StateFlow of ArticleUiState. The first load starts from init, and load can be called again to
 * retry. Each call runs in viewModelScope and ends with either an error or an article in state.
 */
package com.brinolix.client.feature.discover.articles

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.navigation.ArticleRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** View model for the article detail screen: loads one article by its slug. */
@HiltViewModel
class ArticleViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DiscoverContentRepository,
) : ViewModel() {

    /**
     * Read once at construction, so every call to load fetches the same slug.
     */
    private val slug: String = savedStateHandle.toRoute<ArticleRoute>().slug

    private val _state = MutableStateFlow(ArticleUiState())
    val state: StateFlow<ArticleUiState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Only loading and error are reset here, so an article loaded earlier stays in state
            // through later reloads and failures.
            _state.update { it.copy(loading = true, error = null) }
            when (val result = repository.article(slug)) {
                is ApiResult.Failure ->
                    _state.update { it.copy(loading = false, error = DiscoverError.of(result)) }
                is ApiResult.Success ->
                    _state.update { it.copy(loading = false, article = result.data) }
            }
        }
    }
}
