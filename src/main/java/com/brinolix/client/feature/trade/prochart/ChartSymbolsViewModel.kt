/*
 * Exposes the two inputs ChartSymbols.list needs as StateFlows and leaves combining them to the
 * caller; favorites pass straight through from the repository.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.data.FavoritesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Источники для списка символов боковой панели чарта.
 *
 * Чистая обёртка над [FavoritesRepository] и [InstrumentRepository] без своей
 * логики фильтрации.
 */
@HiltViewModel
class ChartSymbolsViewModel @Inject constructor(
    favorites: FavoritesRepository,
    instruments: InstrumentRepository,
) : ViewModel() {

    val favorites: StateFlow<List<String>> = favorites.favorites

    /**
     * Holds an empty list until the first emission and keeps collecting for STOP_TIMEOUT_MS after
     * the last subscriber leaves, so brief gaps without subscribers don't restart observe().
     */
    val instruments: StateFlow<List<InstrumentListItemDto>> = instruments
        .observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), emptyList())

    private companion object {
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
