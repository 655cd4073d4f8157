/*
 * Maps optional client settings to a three-way trade size: missing settings mean the size is not
 * yet known, while present settings give either a custom lot string or an explicit not-set.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.ClientSettingsDto

/**
 * Объём собственной сделки. Берётся из настроек клиентского аккаунта; задача — только разделить
 * «задан / не задан / пока не знаем».
 */
sealed interface OwnTradeSize {
    /** Настроек нет — объём пока неизвестен. */
    data object Unknown : OwnTradeSize

    /** Объём не задан в настройках. */
    data object NotSet : OwnTradeSize

    /** Объём по умолчанию из настроек. */
    data class Custom(val lots: String) : OwnTradeSize

    companion object {
        /**
         * Маппинг строится от того, есть ли вообще настройки, а не от того, есть ли внутри них
         * `defaultVolume`. `defaultVolume = null` — не падение, а нормальный ответ: объём ещё не задан.
         */
        fun of(settings: ClientSettingsDto?): OwnTradeSize =
            when {
                // This check runs first so that missing settings are never treated like settings
                // that lack a volume. The lots string is passed on unparsed.
                settings == null -> Unknown
                else -> settings.defaultVolume?.let { Custom(it) } ?: NotSet
            }
    }
}
