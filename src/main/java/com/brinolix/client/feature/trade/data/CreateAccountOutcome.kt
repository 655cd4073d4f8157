package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.network.ApiResult

/**
 * Wynik tworzenia konta handlowego. Czysty model (bez Compose).
 */
sealed interface CreateAccountOutcome {

    /** Konto utworzone. */
    data class Created(val account: TradingAccountDto) : CreateAccountOutcome

    /** Błąd API. */
    data class Failed(val failure: ApiResult.Failure) : CreateAccountOutcome

    /** Brak typu konta. */
    data object NoAccountType : CreateAccountOutcome
}
