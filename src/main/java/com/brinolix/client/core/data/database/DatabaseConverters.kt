/*
 * Stores string lists as JSON text for Room, encoding on write and decoding on read with one
 * shared serializer pair.
 */
package com.brinolix.client.core.data.database

import androidx.room.TypeConverter
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

class DatabaseConverters {

    @TypeConverter
    fun stringListToJson(value: List<String>): String =
        json.encodeToString(stringList, value)

    @TypeConverter
    fun jsonToStringList(value: String): List<String> =
        json.decodeFromString(stringList, value)

    private companion object {
        private val json = Json
        private val stringList = ListSerializer(String.serializer())
    }
}
