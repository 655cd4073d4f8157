/*
 * Converts between the network instrument list item and its database entity, copying every field
 * one-to-one in both directions, so a round trip gives back an equal value.
 */
package com.brinolix.client.core.data.database.instrument

import com.brinolix.client.core.model.InstrumentListItemDto

/**
 * Named arguments make field order irrelevant, so any new field has to be added to both mappers by
 * hand.
 */
fun InstrumentListItemDto.toEntity() = InstrumentEntity(
    symbol = symbol,
    id = id,
    displayName = displayName,
    description = description,
    category = category,
    country = country,
    baseCurrency = baseCurrency,
    quoteCurrency = quoteCurrency,
    digits = digits,
    logoUrl = logoUrl,
    isPopular = isPopular,
    tags = tags,
    tradeMode = tradeMode,
    sortOrder = sortOrder,
)

fun InstrumentEntity.toDto() = InstrumentListItemDto(
    id = id,
    symbol = symbol,
    displayName = displayName,
    description = description,
    category = category,
    country = country,
    baseCurrency = baseCurrency,
    quoteCurrency = quoteCurrency,
    digits = digits,
    logoUrl = logoUrl,
    isPopular = isPopular,
    tags = tags,
    tradeMode = tradeMode,
    sortOrder = sortOrder,
)
