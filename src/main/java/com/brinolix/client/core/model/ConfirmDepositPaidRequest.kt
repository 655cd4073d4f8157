package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * DTO: Подтверждение оплаты счёта на пополнение.
 *
 * Опциональные поля:
 * - proofFileId — id загруженного файла с подтверждением
 * - note — комментарий клиента
 * - txHash — хеш транзакции
 */
@Serializable
data class ConfirmDepositPaidRequest(
    val proofFileId: String? = null,
    val note: String? = null,
    val txHash: String? = null
)
