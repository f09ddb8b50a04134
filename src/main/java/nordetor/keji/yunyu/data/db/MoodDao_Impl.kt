/*
 * Stores and reads mood records in mood_record. The writes (insert, deleteById, deleteAll) each
 * suspend and run in a transaction. getAll instead returns a Flow that re-runs its SELECT whenever
 * mood_record changes, so every write reaches current collectors as a fresh list. The adapter
 * built in init holds the insert SQL and binds the entity fields to its six placeholders.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RemoveRedundantSpreadOperator", "UNUSED_PARAMETER")
internal class MoodDao_Impl(
  __db: RoomDatabase,
) : MoodDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMoodRecordEntity: EntityInsertAdapter<MoodRecordEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMoodRecordEntity = object : EntityInsertAdapter<MoodRecordEntity>() {
      // A row whose id already exists makes this insert fail and throw instead of overwriting.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `mood_record` (`id`,`timestamp`,`mood`,`energyLevel`,`sleepQuality`,`notes`) VALUES (?,?,?,?,?,?)"

      // Positions must match the column list in createQuery: id 1, timestamp 2, mood 3,
      // energyLevel 4, sleepQuality 5, notes 6. The two Int fields are widened to Long to be bound
      // as integers.
      protected override fun bind(statement: SQLiteStatement, entity: MoodRecordEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindText(3, entity.mood)
        statement.bindLong(4, entity.energyLevel.toLong())
        statement.bindLong(5, entity.sleepQuality.toLong())
        statement.bindText(6, entity.notes)
      }
    }
  }

  /**
   * The false and true arguments ask for a writable connection and a transaction around the
   * adapter's insert.
   */
  public override suspend fun insert(record: MoodRecordEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMoodRecordEntity.insert(_connection, record)
  }

  public override fun getAll(): Flow<List<MoodRecordEntity>> {
    val _sql: String = "SELECT * FROM mood_record ORDER BY timestamp DESC"
    // Emits the newest-first list when collected and again after each write to mood_record. An
    // empty table yields an empty list, not null.
    return createFlow(__db, false, arrayOf("mood_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once before the loop. A column missing from the result
        // throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfMood: Int = getColumnIndexOrThrow(_stmt, "mood")
        val _columnIndexOfEnergyLevel: Int = getColumnIndexOrThrow(_stmt, "energyLevel")
        val _columnIndexOfSleepQuality: Int = getColumnIndexOrThrow(_stmt, "sleepQuality")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<MoodRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MoodRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpMood: String
          _tmpMood = _stmt.getText(_columnIndexOfMood)
          val _tmpEnergyLevel: Int
          _tmpEnergyLevel = _stmt.getLong(_columnIndexOfEnergyLevel).toInt()
          val _tmpSleepQuality: Int
          _tmpSleepQuality = _stmt.getLong(_columnIndexOfSleepQuality).toInt()
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          _item = MoodRecordEntity(_tmpId,_tmpTimestamp,_tmpMood,_tmpEnergyLevel,_tmpSleepQuality,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or row read throws partway
        // through.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM mood_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // An id that matches no row deletes nothing and raises no error.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM mood_record"
    // Clears every row in one statement, after which getAll collectors receive an empty list.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every field maps straight to a text or integer column, so no type converters
     * are needed.
     */
    public val requiredConverters: List<KClass<*>>
      get() = emptyList()
  }
}
