/*
 * Implements InstrumentDao for TxDatabase_Impl, in the form Room's compiler gives a DAO. The
 * observe queries run as Room flows over the instruments table, so they re-run after every write
 * to it; upsert inserts with REPLACE through one insert adapter; deleteAllExcept expands the symbol
 * list into one placeholder per element; replaceAll runs the interface's own body in a
 * transaction. Enums are stored by constant name and tags as JSON text through DatabaseConverters.
 */
package com.brinolix.client.core.data.database.instrument

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.brinolix.client.core.data.database.DatabaseConverters
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.TradeMode
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class InstrumentDao_Impl(
    private val __db: RoomDatabase,
) : InstrumentDao {

    private val __databaseConverters: DatabaseConverters = DatabaseConverters()

    /** Binds the 14 columns in table order; REPLACE overwrites the row with the same symbol. */
    private val __insertAdapterOfInstrumentEntity: EntityInsertAdapter<InstrumentEntity> =
        object : EntityInsertAdapter<InstrumentEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `instruments` (`symbol`,`id`,`displayName`,`description`,`category`,`country`,`baseCurrency`,`quoteCurrency`,`digits`,`logoUrl`,`isPopular`,`tags`,`tradeMode`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: InstrumentEntity) {
                statement.bindText(1, entity.symbol)
                statement.bindText(2, entity.id)
                statement.bindText(3, entity.displayName)
                statement.bindText(4, entity.description)
                statement.bindText(5, entity.category.name)
                bindNullableText(statement, 6, entity.country)
                bindNullableText(statement, 7, entity.baseCurrency)
                statement.bindText(8, entity.quoteCurrency)
                statement.bindLong(9, entity.digits.toLong())
                bindNullableText(statement, 10, entity.logoUrl)
                statement.bindLong(11, if (entity.isPopular) 1L else 0L)
                statement.bindText(12, __databaseConverters.stringListToJson(entity.tags))
                statement.bindText(13, entity.tradeMode.name)
                statement.bindLong(14, entity.sortOrder.toLong())
            }
        }

    public override fun observeAll(): Flow<List<InstrumentEntity>> =
        observe("SELECT * FROM instruments ORDER BY sortOrder ASC") { }

    public override fun observeByCategory(category: InstrumentCategory): Flow<List<InstrumentEntity>> =
        observe("SELECT * FROM instruments WHERE category = ? ORDER BY sortOrder ASC") { _stmt ->
            _stmt.bindText(1, category.name)
        }

    public override fun observePopular(): Flow<List<InstrumentEntity>> =
        observe("SELECT * FROM instruments WHERE isPopular = 1 ORDER BY sortOrder ASC") { }

    public override suspend fun upsert(instruments: List<InstrumentEntity>): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfInstrumentEntity.insert(_connection, instruments)
        }

    public override suspend fun deleteAllExcept(symbols: List<String>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM instruments WHERE symbol NOT IN (")
        appendPlaceholders(_stringBuilder, symbols.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex = 1
                for (_item: String in symbols) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun replaceAll(instruments: List<InstrumentEntity>): Unit =
        performInTransactionSuspending(__db) {
            super@InstrumentDao_Impl.replaceAll(instruments)
        }

    /** A flow of [sql]'s rows that re-runs whenever the instruments table changes. */
    private fun observe(sql: String, bind: (SQLiteStatement) -> Unit): Flow<List<InstrumentEntity>> =
        createFlow(__db, false, arrayOf("instruments")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                bind(_stmt)
                val _result: MutableList<InstrumentEntity> = mutableListOf()
                while (_stmt.step()) {
                    _result.add(readEntity(_stmt))
                }
                _result
            } finally {
                _stmt.close()
            }
        }

    private fun readEntity(_stmt: SQLiteStatement): InstrumentEntity =
        InstrumentEntity(
            symbol = _stmt.getText(getColumnIndexOrThrow(_stmt, "symbol")),
            id = _stmt.getText(getColumnIndexOrThrow(_stmt, "id")),
            displayName = _stmt.getText(getColumnIndexOrThrow(_stmt, "displayName")),
            description = _stmt.getText(getColumnIndexOrThrow(_stmt, "description")),
            category = InstrumentCategory.valueOf(_stmt.getText(getColumnIndexOrThrow(_stmt, "category"))),
            country = nullableText(_stmt, getColumnIndexOrThrow(_stmt, "country")),
            baseCurrency = nullableText(_stmt, getColumnIndexOrThrow(_stmt, "baseCurrency")),
            quoteCurrency = _stmt.getText(getColumnIndexOrThrow(_stmt, "quoteCurrency")),
            digits = _stmt.getLong(getColumnIndexOrThrow(_stmt, "digits")).toInt(),
            logoUrl = nullableText(_stmt, getColumnIndexOrThrow(_stmt, "logoUrl")),
            isPopular = _stmt.getLong(getColumnIndexOrThrow(_stmt, "isPopular")).toInt() != 0,
            tags = __databaseConverters.jsonToStringList(_stmt.getText(getColumnIndexOrThrow(_stmt, "tags"))),
            tradeMode = TradeMode.valueOf(_stmt.getText(getColumnIndexOrThrow(_stmt, "tradeMode"))),
            sortOrder = _stmt.getLong(getColumnIndexOrThrow(_stmt, "sortOrder")).toInt(),
        )

    private fun nullableText(_stmt: SQLiteStatement, index: Int): String? =
        if (_stmt.isNull(index)) null else _stmt.getText(index)

    private fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindText(index, value)
    }

    public companion object {
        /** No converter needs to be provided from outside: DatabaseConverters is built here. */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
