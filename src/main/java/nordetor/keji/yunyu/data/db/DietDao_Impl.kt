/*
 * Implements DietDao over the diet_record table with Room's connection helpers. A
 * constructor-built insert adapter maps the six entity fields onto SQL placeholders. The
 * suspending writes each run in a write transaction. getAll returns a Flow that re-queries
 * whenever diet_record is invalidated. foodItems is the only list field; the shared
 * StringListConverter stores it as text and restores it on read, while waterAmount travels as a
 * floating-point value.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import nordetor.keji.yunyu.data.model.DietRecordEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class DietDao_Impl(
  __db: RoomDatabase,
) : DietDao {
  private val __db: RoomDatabase

  /**
   * Both the insert binding and the read in getAll use this same converter, which keeps the
   * foodItems text format consistent in both directions.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  private val __insertAdapterOfDietRecordEntity: EntityInsertAdapter<DietRecordEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDietRecordEntity = object : EntityInsertAdapter<DietRecordEntity>() {
      // A constraint violation aborts this statement with an exception rather than replacing an
      // existing row. The six placeholders match bind indices 1 to 6 below.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `diet_record` (`id`,`timestamp`,`mealType`,`foodItems`,`waterAmount`,`notes`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DietRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindText(3, entity.mealType)
        val _tmp: String = __stringListConverter.fromStringList(entity.foodItems)
        statement.bindText(4, _tmp)
        // Bound as a double, so a value such as 250.0 is stored as REAL and returned unchanged by
        // getDouble in getAll.
        statement.bindDouble(5, entity.waterAmount)
        statement.bindText(6, entity.notes)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction. The caller suspends until the adapter's
   * insert completes or throws.
   */
  public override suspend fun insert(record: DietRecordEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDietRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<DietRecordEntity>> {
    val _sql: String = "SELECT * FROM diet_record ORDER BY timestamp DESC"
    // The Flow watches only diet_record. Each change there reruns this block, which returns
    // records sorted by descending timestamp.
    return createFlow(__db, false, arrayOf("diet_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are resolved by column name once per query run, not per row. An absent column
        // throws immediately.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMealType: Int = getColumnIndexOrThrow(_stmt, "mealType")
        val _columnIndexOfFoodItems: Int = getColumnIndexOrThrow(_stmt, "foodItems")
        val _columnIndexOfWaterAmount: Int = getColumnIndexOrThrow(_stmt, "waterAmount")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<DietRecordEntity> = mutableListOf()
        // The loop ends when step() reports no more rows, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: DietRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMealType: String
          _tmpMealType = _stmt.getText(_columnIndexOfMealType)
          val _tmpFoodItems: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfFoodItems)
          _tmpFoodItems = __stringListConverter.toStringList(_tmp)
          val _tmpWaterAmount: Double
          _tmpWaterAmount = _stmt.getDouble(_columnIndexOfWaterAmount)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          // Constructor arguments are positional and must keep the entity's parameter order.
          _item =
              DietRecordEntity(_tmpId,_tmpTimestamp,_tmpMealType,_tmpFoodItems,_tmpWaterAmount,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even if decoding a row throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM diet_record WHERE id = ?"
    // The id is bound to the single placeholder at index 1. Matching zero rows is not an error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM diet_record"
    // With no WHERE clause, every diet_record row is removed by one statement.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because the converter is instantiated here rather than supplied by the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
