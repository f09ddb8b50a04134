/*
 * Carries out PeriodDao against period_record, mapping each row to PeriodRecordEntity, with
 * endDate as the one nullable column. upsert and both deletes suspend and run in a transaction on
 * a writable connection. getAll and latest return Flows that re-query whenever period_record
 * changes, so one write re-emits both. The same null handling for endDate appears in the insert
 * binding and in both readers.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantSpreadOperator", "UNUSED_PARAMETER")
internal class PeriodDao_Impl(
  __db: RoomDatabase,
) : PeriodDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPeriodRecordEntity: EntityInsertAdapter<PeriodRecordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPeriodRecordEntity = object : EntityInsertAdapter<PeriodRecordEntity>() {
      // OR REPLACE removes any row that conflicts on a unique key and inserts the new one, so
      // upsert overwrites instead of failing.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `period_record` (`id`,`startDate`,`endDate`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PeriodRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.startDate)
        // A null endDate has to be bound with bindNull, since bindLong takes only a non-null Long.
        // For example, null stores NULL at position 3, while 500L stores the integer 500.
        val _tmpEndDate: Long? = entity.endDate
        if (_tmpEndDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpEndDate)
        }
      }
    }
  }

  public override suspend fun upsert(record: PeriodRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPeriodRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<PeriodRecordEntity>> {
    val _sql: String = "SELECT * FROM period_record ORDER BY startDate DESC"
    // Re-runs after any change to period_record. Rows come ordered by largest startDate first.
    return createFlow(__db, false, arrayOf("period_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _result: MutableList<PeriodRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PeriodRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          }
          _item = PeriodRecordEntity(_tmpId,_tmpStartDate,_tmpEndDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun latest(): Flow<PeriodRecordEntity?> {
    val _sql: String = "SELECT * FROM period_record ORDER BY startDate DESC LIMIT 1"
    // LIMIT 1 with a single step gives the row with the greatest startDate, or null on an empty
    // table. Among rows with equal startDates, the query fixes no order.
    return createFlow(__db, false, arrayOf("period_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _result: PeriodRecordEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartDate: Long
          _tmpStartDate = _stmt.getLong(_columnIndexOfStartDate)
          val _tmpEndDate: Long?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmpEndDate = null
          } else {
            _tmpEndDate = _stmt.getLong(_columnIndexOfEndDate)
          }
          _result = PeriodRecordEntity(_tmpId,_tmpStartDate,_tmpEndDate)
        } else {
          _result = null
        }
        _result
      } finally {
        // finally closes the statement even if a column lookup throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM period_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The single placeholder takes the id. A missing id deletes nothing and does not fail.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM period_record"
    // After this runs, getAll collectors see an empty list and latest collectors see null.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are required: the nullable Long maps to an integer column directly.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
