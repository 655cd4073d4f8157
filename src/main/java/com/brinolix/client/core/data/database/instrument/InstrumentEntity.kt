/*
 * Describes one row of the instruments table, keyed by symbol, with indexes on category and
 * isPopular for the DAO's filtered queries. The mappers at the end convert between the network
 * instrument list item and this entity, copying every field one-to-one in both directions, so a
 * round trip gives back an equal value.
 */
package com.brinolix.client.core.data.database.instrument

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.TradeMode

@Entity(
    tableName = "instruments",
    indices = [
        Index(value = ["category"]),
        Index(value = ["isPopular"]),
    ],
)
/**
 * Nullable properties become nullable columns, tags is stored as JSON text through
 * DatabaseConverters, and isPopular is stored as 1 or 0, which observePopular tests.
 */
data class InstrumentEntity(
    @PrimaryKey
    val symbol: String,
    val id: String,
    val displayName: String,
    val description: String,
    val category: InstrumentCategory,
    val country: String?,
    val baseCurrency: String?,
    val quoteCurrency: String,
    val digits: Int,
    val logoUrl: String?,
    val isPopular: Boolean,
    val tags: List<String>,
    val tradeMode: TradeMode,
    val sortOrder: Int,
)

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
