package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

// ───── Переворот позиции ──────────────────────────────────────────────────────
//
// Все поля необязательны: [expectedPrice] — ожидаемая цена,
// [maxSlippagePoints] — допустимое проскальзывание в пунктах,
// [clientOrderId] — клиентский идентификатор заявки.
@Serializable
data class ReversePositionRequest(
    val expectedPrice: String? = null,
    val maxSlippagePoints: Int? = null,
    val clientOrderId: String? = null,
)
