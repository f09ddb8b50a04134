/*
 * Carries out PregnancyWeightDao against pregnancy_weight_record, turning each row into a
 * PregnancyWeightRecordEntity. The upsert and the deletes suspend and run in a transaction. getAll
 * is a Flow that re-queries whenever that table changes, so each write re-emits the whole
 * ascending list.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantSpreadOperator", "UNUSED_PARAMETER")
internal class PregnancyWeightDao_Impl(
  __db: RoomDatabase,
) : PregnancyWeightDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPregnancyWeightRecordEntity:
      EntityInsertAdapter<PregnancyWeightRecordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPregnancyWeightRecordEntity = object :
        EntityInsertAdapter<PregnancyWeightRecordEntity>() {
      // OR REPLACE overwrites a row that conflicts on a unique key instead of failing the upsert.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `pregnancy_weight_record` (`id`,`timestamp`,`weightKg`,`week`) VALUES (?,?,?,?)"

      // Binds in column-list order. weightKg goes in as a floating value via bindDouble, and week
      // is widened to Long.
      protected override fun bind(statement: SQLiteStatement, entity: PregnancyWeightRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindDouble(3, entity.weightKg)
        statement.bindLong(4, entity.week.toLong())
      }
    }
  }

  public override suspend fun upsert(record: PregnancyWeightRecordEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPregnancyWeightRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<PregnancyWeightRecordEntity>> {
    val _sql: String = "SELECT * FROM pregnancy_weight_record ORDER BY timestamp ASC"
    // Oldest record first, unlike the newest-first mood and period lists. The list is re-emitted
    // after any write to the table.
    return createFlow(__db, false, arrayOf("pregnancy_weight_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfWeightKg: Int = getColumnIndexOrThrow(_stmt, "weightKg")
        val _columnIndexOfWeek: Int = getColumnIndexOrThrow(_stmt, "week")
        val _result: MutableList<PregnancyWeightRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PregnancyWeightRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpWeightKg: Double
          _tmpWeightKg = _stmt.getDouble(_columnIndexOfWeightKg)
          val _tmpWeek: Int
          // week is read as Long and narrowed back to the Int that the entity holds.
          _tmpWeek = _stmt.getLong(_columnIndexOfWeek).toInt()
          _item = PregnancyWeightRecordEntity(_tmpId,_tmpTimestamp,_tmpWeightKg,_tmpWeek)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is released even when a read throws partway through.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM pregnancy_weight_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // An id with no stored row changes nothing.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM pregnancy_weight_record"
    // Clears the table, so getAll collectors receive an empty list.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because text, integer and double fields need no converters.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
