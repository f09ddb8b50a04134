/*
 * Implements BreastfeedingDao on the breastfeeding_record table with prepared SQLite statements.
 * The three write methods suspend and run inside a Room write transaction. getAll returns a Flow
 * that Room re-runs whenever that table changes. Inserting and reading use the same seven columns
 * in the same order, and amount is the one nullable column.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class BreastfeedingDao_Impl(
  private val db: RoomDatabase,
) : BreastfeedingDao {
  /**
   * Binds one entity to the seven placeholders of the INSERT. With OR ABORT, a constraint
   * violation fails the statement and the insert call throws; the row is neither replaced nor
   * skipped.
   */
  private val insertAdapter: EntityInsertAdapter<BreastfeedingRecordEntity> = object :
      EntityInsertAdapter<BreastfeedingRecordEntity>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `breastfeeding_record` (`id`,`timestamp`,`duration`,`side`,`amount`,`babyName`,`notes`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: BreastfeedingRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.timestamp)
      statement.bindLong(3, entity.duration)
      statement.bindText(4, entity.side)
      // A null amount is stored as SQL NULL rather than bound as a number, and getAll turns it
      // back into null through isNull.
      val _tmpAmount: Double? = entity.amount
      if (_tmpAmount == null) {
        statement.bindNull(5)
      } else {
        statement.bindDouble(5, _tmpAmount)
      }
      statement.bindText(6, entity.babyName)
      statement.bindText(7, entity.notes)
    }
  }

  /**
   * Runs as not read-only and inside a transaction, so the insert either commits whole or is
   * rolled back if it throws.
   */
  public override suspend fun insert(record: BreastfeedingRecordEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<BreastfeedingRecordEntity>> {
    val _sql: String = "SELECT * FROM breastfeeding_record ORDER BY timestamp DESC"
    // The table-name array tells Room which table's changes should re-run this query. Each
    // emission is a fresh list with the newest timestamp first, and an empty table emits an empty
    // list.
    return createFlow(db, false, arrayOf("breastfeeding_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once per run, so a missing column throws before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfSide: Int = getColumnIndexOrThrow(_stmt, "side")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<BreastfeedingRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BreastfeedingRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpDuration: Long
          _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
          val _tmpSide: String
          _tmpSide = _stmt.getText(_columnIndexOfSide)
          val _tmpAmount: Double?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmpAmount = null
          } else {
            _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          }
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item =
              BreastfeedingRecordEntity(_tmpId,_tmpTimestamp,_tmpDuration,_tmpSide,_tmpAmount,_tmpBabyName,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read or the entity constructor
        // throws partway through the loop.
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and does not throw.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM breastfeeding_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM breastfeeding_record"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * No type converters are listed, since every column maps to a plain text, integer or real value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
