/*
 * Implements FeedingDao over the feeding_record table with Room's connection helpers. A
 * constructor-built insert adapter binds ten columns; every temperature and amount is a double,
 * and no list conversion is involved. Insert and both deletes suspend inside a write transaction.
 * getAll returns a Flow that rebuilds the full list, newest first, whenever feeding_record is
 * invalidated. Column names in the insert SQL, in the bind indices and in the read lookups must
 * stay in step when a field is added or renamed.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import nordetor.keji.yunyu.data.model.FeedingRecordEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class FeedingDao_Impl(
  __db: RoomDatabase,
) : FeedingDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFeedingRecordEntity: EntityInsertAdapter<FeedingRecordEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfFeedingRecordEntity = object :
        EntityInsertAdapter<FeedingRecordEntity>() {
      // Ten placeholders map to bind indices 1 to 10 in bind. On a constraint violation, OR ABORT
      // throws instead of overwriting the row.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `feeding_record` (`id`,`timestamp`,`targetTemp`,`hotTemp`,`coldTemp`,`totalAmount`,`hotAmount`,`coldAmount`,`babyName`,`notes`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FeedingRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        // Each temperature and amount is stored separately as given; this adapter neither computes
        // nor checks any of them.
        statement.bindDouble(3, entity.targetTemp)
        statement.bindDouble(4, entity.hotTemp)
        statement.bindDouble(5, entity.coldTemp)
        statement.bindDouble(6, entity.totalAmount)
        statement.bindDouble(7, entity.hotAmount)
        statement.bindDouble(8, entity.coldAmount)
        statement.bindText(9, entity.babyName)
        statement.bindText(10, entity.notes)
      }
    }
  }

  /**
   * Executes on a writable connection within a transaction, suspending the caller until the insert
   * finishes or throws.
   */
  public override suspend fun insert(record: FeedingRecordEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfFeedingRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<FeedingRecordEntity>> {
    val _sql: String = "SELECT * FROM feeding_record ORDER BY timestamp DESC"
    // Only feeding_record is observed, so each write to it reruns this block. A record with
    // timestamp 500 is listed before one with 200.
    return createFlow(__db, false, arrayOf("feeding_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The name-based lookup makes the read independent of column order and fails fast if a
        // column is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfTargetTemp: Int = getColumnIndexOrThrow(_stmt, "targetTemp")
        val _columnIndexOfHotTemp: Int = getColumnIndexOrThrow(_stmt, "hotTemp")
        val _columnIndexOfColdTemp: Int = getColumnIndexOrThrow(_stmt, "coldTemp")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfHotAmount: Int = getColumnIndexOrThrow(_stmt, "hotAmount")
        val _columnIndexOfColdAmount: Int = getColumnIndexOrThrow(_stmt, "coldAmount")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<FeedingRecordEntity> = mutableListOf()
        // One iteration per row. With no rows the loop never runs and an empty list is emitted.
        while (_stmt.step()) {
          val _item: FeedingRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTargetTemp: Double
          _tmpTargetTemp = _stmt.getDouble(_columnIndexOfTargetTemp)
          val _tmpHotTemp: Double
          _tmpHotTemp = _stmt.getDouble(_columnIndexOfHotTemp)
          val _tmpColdTemp: Double
          _tmpColdTemp = _stmt.getDouble(_columnIndexOfColdTemp)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpHotAmount: Double
          _tmpHotAmount = _stmt.getDouble(_columnIndexOfHotAmount)
          val _tmpColdAmount: Double
          _tmpColdAmount = _stmt.getDouble(_columnIndexOfColdAmount)
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          // The ten values are passed positionally. Swapping hotTemp and coldTemp, or hotAmount
          // and coldAmount, would compile without error but store the values in the wrong fields.
          _item =
              FeedingRecordEntity(_tmpId,_tmpTimestamp,_tmpTargetTemp,_tmpHotTemp,_tmpColdTemp,_tmpTotalAmount,_tmpHotAmount,_tmpColdAmount,_tmpBabyName,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a column throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM feeding_record WHERE id = ?"
    // The id goes into the only placeholder. A missing id simply deletes zero rows.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM feeding_record"
    // Removes every feeding_record row in a single unfiltered statement.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list; this class uses no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
