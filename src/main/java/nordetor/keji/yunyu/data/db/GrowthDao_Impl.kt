/*
 * Implements GrowthDao for growth_record. One OR ABORT insert adapter binds the six fields in
 * column order. getAll observes the table and decodes every row into a list, newest timestamp
 * first, re-running after each change. The two deletes each prepare one statement and run it on a
 * writer connection inside a transaction. No column in this table is nullable, so neither
 * direction has NULL handling.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class GrowthDao_Impl(
  private val db: RoomDatabase,
) : GrowthDao {
  private val insertAdapter: EntityInsertAdapter<GrowthRecordEntity> = object :
      EntityInsertAdapter<GrowthRecordEntity>() {
    // OR ABORT: a duplicate id makes the insert throw and keeps the stored row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `growth_record` (`id`,`timestamp`,`recordType`,`value`,`babyName`,`notes`) VALUES (?,?,?,?,?,?)"

    // value binds as REAL and the four strings bind as TEXT, each directly with no NULL branch.
    protected override fun bind(statement: SQLiteStatement, entity: GrowthRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.timestamp)
      statement.bindText(3, entity.recordType)
      statement.bindDouble(4, entity.value)
      statement.bindText(5, entity.babyName)
      statement.bindText(6, entity.notes)
    }
  }

  /**
   * A duplicate id fails the OR ABORT insert. The failure reaches the caller and the transaction
   * does not commit.
   */
  public override suspend fun insert(record: GrowthRecordEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, record)
  }

  /**
   * Rows that share a timestamp have no secondary sort key, so their relative order is not fixed.
   */
  public override fun getAll(): Flow<List<GrowthRecordEntity>> {
    val _sql: String = "SELECT * FROM growth_record ORDER BY timestamp DESC"
    return createFlow(db, false, arrayOf("growth_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfRecordType: Int = getColumnIndexOrThrow(_stmt, "recordType")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<GrowthRecordEntity> = mutableListOf()
        // Produces one entity per row until step returns false, so an empty table gives an empty
        // list.
        while (_stmt.step()) {
          val _item: GrowthRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpRecordType: String
          _tmpRecordType = _stmt.getText(_columnIndexOfRecordType)
          val _tmpValue: Double
          _tmpValue = _stmt.getDouble(_columnIndexOfValue)
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = GrowthRecordEntity(_tmpId,_tmpTimestamp,_tmpRecordType,_tmpValue,_tmpBabyName,_tmpNotes)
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
    val _sql: String = "DELETE FROM growth_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Removes every growth row in one statement within a write transaction.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM growth_record"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Empty because no column here needs a type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
