/*
 * Implements KickDao for kick_record, where each row holds an id, a start time, an optional end
 * time and a count. The insert adapter and getAll map endTime between Kotlin null and SQL NULL, so
 * a session stored without an end reads back with endTime null. getAll re-queries whenever
 * kick_record changes. Both deletes run on a writer connection inside a transaction.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.KickRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class KickDao_Impl(
  private val db: RoomDatabase,
) : KickDao {
  private val insertAdapter: EntityInsertAdapter<KickRecordEntity> = object :
      EntityInsertAdapter<KickRecordEntity>() {
    // OR ABORT: a duplicate id makes the insert throw and keeps the stored row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `kick_record` (`id`,`startTime`,`endTime`,`count`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KickRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.startTime)
      // A session with no end time is stored as SQL NULL in column 3.
      val _tmpEndTime: Long? = entity.endTime
      if (_tmpEndTime == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpEndTime)
      }
      // count is an Int widened to Long for binding, and getAll narrows it back with toInt.
      statement.bindLong(4, entity.count.toLong())
    }
  }

  public override suspend fun insert(record: KickRecordEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, record)
  }

  /**
   * The query re-runs after each write to kick_record, so a newly inserted session appears first
   * if it has the latest startTime.
   */
  public override fun getAll(): Flow<List<KickRecordEntity>> {
    val _sql: String = "SELECT * FROM kick_record ORDER BY startTime DESC"
    return createFlow(db, false, arrayOf("kick_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfCount: Int = getColumnIndexOrThrow(_stmt, "count")
        val _result: MutableList<KickRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: KickRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpEndTime: Long?
          if (_stmt.isNull(_columnIndexOfEndTime)) {
            _tmpEndTime = null
          } else {
            _tmpEndTime = _stmt.getLong(_columnIndexOfEndTime)
          }
          val _tmpCount: Int
          _tmpCount = _stmt.getLong(_columnIndexOfCount).toInt()
          _item = KickRecordEntity(_tmpId,_tmpStartTime,_tmpEndTime,_tmpCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An unknown id deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM kick_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Empties kick_record, after which collectors of getAll receive an empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM kick_record"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
