/*
 * Serves instruments as Flows ordered by sortOrder that emit a new list after each write to the
 * table, and swaps the stored set in one transaction.
 */
package com.brinolix.client.core.data.database.instrument

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brinolix.client.core.model.InstrumentCategory
import kotlinx.coroutines.flow.Flow

@Dao
interface InstrumentDao {
    @Query("SELECT * FROM instruments ORDER BY sortOrder ASC")
    fun observeAll(): Flow<List<InstrumentEntity>>

    @Query("SELECT * FROM instruments WHERE category = :category ORDER BY sortOrder ASC")
    fun observeByCategory(category: InstrumentCategory): Flow<List<InstrumentEntity>>

    @Query("SELECT * FROM instruments WHERE isPopular = 1 ORDER BY sortOrder ASC")
    fun observePopular(): Flow<List<InstrumentEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(instruments: List<InstrumentEntity>)

    /**
     * Removes every row whose symbol is absent from the list; Room expands the list into one
     * placeholder per element.
     */
    @Query("DELETE FROM instruments WHERE symbol NOT IN (:symbols)")
    suspend fun deleteAllExcept(symbols: List<String>)

    /**
     * Helper that wraps upsert + cleanup in a single transaction.
     */
    @androidx.room.Transaction
    suspend fun replaceAll(instruments: List<InstrumentEntity>) {
        // The upsert runs first so the delete keeps exactly the new symbols. For example, stored
        // A, B, C and new B, D leave B and D, with B's row replaced.
        upsert(instruments)
        deleteAllExcept(instruments.map { it.symbol })
    }
}
