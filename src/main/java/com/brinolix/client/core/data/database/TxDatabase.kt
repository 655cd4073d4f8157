/*
 * Declares the Room database that holds the instruments table at schema version 1, registers the
 * JSON list converters for its columns, and exposes the DAO that reads and writes that table.
 */
package com.brinolix.client.core.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.brinolix.client.core.data.database.instrument.InstrumentDao
import com.brinolix.client.core.data.database.instrument.InstrumentEntity

/**
 * Room database of the app.
 */
@Database(
    entities = [InstrumentEntity::class],
    version = 1,
    exportSchema = true,
)
@TypeConverters(DatabaseConverters::class)
abstract class TxDatabase : RoomDatabase() {

    abstract fun instrumentDao(): InstrumentDao

    companion object {
        const val NAME = "app.db"
    }
}
