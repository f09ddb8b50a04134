/*
 * Carries out the DailyCareDao queries on the daily_care_record table with prepared SQLite
 * statements. The three write methods suspend and run inside a Room write transaction. getAll
 * instead wraps its SELECT in a Flow that Room re-runs after any change to that table. Binding and
 * reading use the same seven columns in the same order, and value is the one nullable column.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class DailyCareDao_Impl(
  private val db: RoomDatabase,
) : DailyCareDao {
  /**
   * Placeholder positions 1 to 7 follow the column list in createQuery, so adding or reordering a
   * column means changing the SQL and bind together.
   */
  private val insertAdapter: EntityInsertAdapter<DailyCareRecordEntity> = object :
      EntityInsertAdapter<DailyCareRecordEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `daily_care_record` (`id`,`timestamp`,`careType`,`details`,`value`,`babyName`,`notes`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DailyCareRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.timestamp)
      statement.bindText(3, entity.careType)
      statement.bindText(4, entity.details)
      // A missing value is written as SQL NULL. For example, an entity with value = 3.5 binds 3.5
      // at position 5, and one with null binds NULL there.
      val _tmpValue: Double? = entity.value
      if (_tmpValue == null) {
        statement.bindNull(5)
      } else {
        statement.bindDouble(5, _tmpValue)
      }
      statement.bindText(6, entity.babyName)
      statement.bindText(7, entity.notes)
    }
  }

  /**
   * Throws if the INSERT OR ABORT hits a constraint, and the transaction is rolled back.
   */
  public override suspend fun insert(record: DailyCareRecordEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<DailyCareRecordEntity>> {
    val _sql: String = "SELECT * FROM daily_care_record ORDER BY timestamp DESC"
    // Not run in a transaction. Each emission maps every row, so records with timestamps 300, 100
    // and 200 arrive as 300, 200, 100.
    return createFlow(db, false, arrayOf("daily_care_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCareType: Int = getColumnIndexOrThrow(_stmt, "careType")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<DailyCareRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyCareRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCareType: String
          _tmpCareType = _stmt.getText(_columnIndexOfCareType)
          val _tmpDetails: String
          _tmpDetails = _stmt.getText(_columnIndexOfDetails)
          val _tmpValue: Double?
          if (_stmt.isNull(_columnIndexOfValue)) {
            _tmpValue = null
          } else {
            _tmpValue = _stmt.getDouble(_columnIndexOfValue)
          }
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item =
              DailyCareRecordEntity(_tmpId,_tmpTimestamp,_tmpCareType,_tmpDetails,_tmpValue,_tmpBabyName,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM daily_care_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes every row in one statement, and on an empty table it changes nothing.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM daily_care_record"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Returns an empty list because the entity's fields need no type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
