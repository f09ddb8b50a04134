/*
 * Implements SleepDao against the sleep_record table through Room. A single insert adapter binds a
 * SleepRecordEntity's six fields to an INSERT OR REPLACE statement. getAll maps rows back into
 * entities inside an observable Flow, and the two delete methods run plain DELETE statements. Each
 * write runs through performSuspending on the shared RoomDatabase, so callers suspend instead of
 * blocking. getAll's Flow re-queries whenever sleep_record changes.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "NAME_SHADOWING", "UNUSED_ANONYMOUS_PARAMETER")
public class SleepDao_Impl(
  private val __db: RoomDatabase,
) : SleepDao {
  /**
   * Built once per DAO and reused by every insert call; its query and bind must name the same six
   * columns in the same order.
   */
  private val __insertAdapterOfSleepRecordEntity: EntityInsertAdapter<SleepRecordEntity> = object
      : EntityInsertAdapter<SleepRecordEntity>() {
    // OR REPLACE makes a record whose id already exists overwrite the stored row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `sleep_record` (`id`,`startDate`,`endDate`,`duration`,`babyName`,`notes`) VALUES (?,?,?,?,?,?)"

    // Bind indexes are 1-based and follow the column list. Only endDate may be SQL NULL, so a
    // record with no end time stores NULL in column 3 instead of a number.
    protected override fun bind(statement: SQLiteStatement, entity: SleepRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.startDate)
      val _tmpEndDate: Long? = entity.endDate
      if (_tmpEndDate == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndDate)
      }
      statement.bindLong(4, entity.duration)
      statement.bindText(5, entity.babyName)
      statement.bindText(6, entity.notes)
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, and the caller suspends until
   * the row is written.
   */
  public override suspend fun insert(record: SleepRecordEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSleepRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<SleepRecordEntity>> {
    val _sql: String = "SELECT * FROM sleep_record ORDER BY startDate DESC"
    // Observing sleep_record makes the Flow emit a fresh newest-first list after each change to
    // that table; an empty table emits an empty list.
    return createFlow(__db, false, arrayOf("sleep_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so the order SELECT * returns them in does not matter; a
        // missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "endDate")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<SleepRecordEntity> = mutableListOf()
        while (_stmt.step()) {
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
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _result.add(SleepRecordEntity(_tmpId,_tmpStartDate,_tmpEndDate,_tmpDuration,_tmpBabyName,_tmpNotes))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM sleep_record WHERE id = ?"
    // use closes the statement after the single step; deleting an id that is not stored changes
    // nothing and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    var _stmt: SQLiteStatement? = null
    try {
      // With no WHERE clause, every sleep record is removed.
      _stmt = _connection.prepare("DELETE FROM sleep_record")
      _stmt.step()
    } finally {
      _stmt?.close()
    }
  }

  public companion object {
    /**
     * The list is empty because no column here needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
