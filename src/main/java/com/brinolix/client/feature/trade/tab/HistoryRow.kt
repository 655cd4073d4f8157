/*
 * Puts closed positions and balance operations into one row type for the Positions feed, where
 * every row has a time in atMs and a key string.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.BalanceOperationDto

/** Строка ленты «Позиции»: закрытая позиция или операция по балансу. */
sealed interface HistoryRow {
    val atMs: Long

    /** Стабильный ключ строки. */
    val key: String

    /** Закрытая позиция; ключ — идентификатор позиции. */
    data class Closed(val item: ClosedItem, override val atMs: Long) : HistoryRow {
        override val key: String get() = item.position.id
    }

    /** Операция по балансу аккаунта. */
    data class Balance(val operation: BalanceOperationDto, override val atMs: Long) : HistoryRow {
        /**
         * The prefix keeps these keys apart from Closed keys, which are bare position ids.
         */
        override val key: String get() = "balance:${operation.id}"
    }
}
