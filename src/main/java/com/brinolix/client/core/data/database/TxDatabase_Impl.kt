/*
 * Implements the database declared by TxDatabase. Room calls createOpenDelegate when it opens the
 * file: the delegate creates the tables on first open, checks the live schema against the entity
 * in onValidateSchema, and starts change tracking in onOpen. createInvalidationTracker registers
 * the instruments table so the DAO's Flow queries re-run after writes, and clearAllTables empties
 * that table. The DAO is built lazily on first request, and no auto-migrations are declared.
 */
package com.brinolix.client.core.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.TableInfo.Index
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.brinolix.client.core.data.database.instrument.InstrumentDao
import com.brinolix.client.core.data.database.instrument.InstrumentDao_Impl
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TxDatabase_Impl : TxDatabase() {
  /**
   * Created on the first instrumentDao() call and reused afterwards; lazy's default synchronized
   * mode gives concurrent first callers the same instance.
   */
  private val _instrumentDao: Lazy<InstrumentDao> = lazy {
    InstrumentDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database annotation. The first hash string is the value written into
    // room_master_table below, and Room compares it on open to detect a schema change made without
    // a version bump.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "60162ba0c65d2d048adb7e2bf68e4caf", "d076424622e3cb6690b91272c9063a0f") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column types follow InstrumentEntity: nullable properties such as country get no NOT
        // NULL, isPopular and the Int fields are INTEGER, and category, tradeMode and the JSON
        // tags are TEXT.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `instruments` (`symbol` TEXT NOT NULL, `id` TEXT NOT NULL, `displayName` TEXT NOT NULL, `description` TEXT NOT NULL, `category` TEXT NOT NULL, `country` TEXT, `baseCurrency` TEXT, `quoteCurrency` TEXT NOT NULL, `digits` INTEGER NOT NULL, `logoUrl` TEXT, `isPopular` INTEGER NOT NULL, `tags` TEXT NOT NULL, `tradeMode` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, PRIMARY KEY(`symbol`))")
        // Both indexes mirror the Index entries on InstrumentEntity and must match the set built
        // in onValidateSchema, or validation fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_instruments_category` ON `instruments` (`category`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_instruments_isPopular` ON `instruments` (`isPopular`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60162ba0c65d2d048adb7e2bf68e4caf')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the entity table; room_master_table stays, and createAllTables overwrites its
        // row.
        connection.execSQL("DROP TABLE IF EXISTS `instruments`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Has to run on every open so the tracker from createInvalidationTracker watches this
        // connection; without it, DAO Flows would not refresh after writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected table description from the entity and compares it with what SQLite
      // reports; a false result makes Room fail the open with the message built below.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsInstruments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null, primary-key position and default; symbol is
        // position 1 as the only primary-key column, and every other column is 0.
        _columnsInstruments.put("symbol", Column("symbol", "TEXT", true, 1, null, 1))
        _columnsInstruments.put("id", Column("id", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("displayName", Column("displayName", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("description", Column("description", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("category", Column("category", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("country", Column("country", "TEXT", false, 0, null, 1))
        _columnsInstruments.put("baseCurrency", Column("baseCurrency", "TEXT", false, 0, null, 1))
        _columnsInstruments.put("quoteCurrency", Column("quoteCurrency", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("digits", Column("digits", "INTEGER", true, 0, null, 1))
        _columnsInstruments.put("logoUrl", Column("logoUrl", "TEXT", false, 0, null, 1))
        _columnsInstruments.put("isPopular", Column("isPopular", "INTEGER", true, 0, null, 1))
        _columnsInstruments.put("tags", Column("tags", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("tradeMode", Column("tradeMode", "TEXT", true, 0, null, 1))
        _columnsInstruments.put("sortOrder", Column("sortOrder", "INTEGER", true, 0, null, 1))
        val _foreignKeysInstruments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesInstruments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesInstruments.add(Index("index_instruments_category", false, listOf("category"), listOf("ASC")))
        _indicesInstruments.add(Index("index_instruments_isPopular", false, listOf("isPopular"), listOf("ASC")))
        val _infoInstruments: TableInfo = TableInfo("instruments", _columnsInstruments, _foreignKeysInstruments, _indicesInstruments)
        // Reads the live table's columns, foreign keys and indexes from this connection, so an
        // extra column or a missing index makes the two descriptions unequal.
        val _existingInstruments: TableInfo = read(connection, "instruments")
        if (!_infoInstruments.equals(_existingInstruments)) {
          return ValidationResult(false, """
              |instruments(com.brinolix.client.core.data.database.instrument.InstrumentEntity).
              | Expected:
              |${_infoInstruments}
              | Found:
              |${_existingInstruments}
              """.trimMargin())
        }
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // The trailing names are the tables watched for changes; the empty maps mean there are no
    // shadow or view tables.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "instruments")
  }

  public override fun clearAllTables() {
    // false tells Room there are no foreign keys, which matches the empty foreign-key set above;
    // only the rows of instruments are removed.
    super.performClear(false, "instruments")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(InstrumentDao::class, InstrumentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because the database declares no auto-migrations, which is also why createAutoMigrations
   * returns an empty list.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun instrumentDao(): InstrumentDao = _instrumentDao.value
}
