/*
 * Implements DiaryDao over the diary_entry table using Room's connection helpers. An insert
 * adapter built in the constructor binds an entity's eight columns. Insert and both deletes
 * suspend and run on a writable connection inside a transaction. getAll returns a Flow that
 * re-runs its query whenever diary_entry is invalidated. The tags and photoPaths lists pass
 * through one StringListConverter in both directions: they are flattened to text on write and
 * split back on read.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import nordetor.keji.yunyu.data.model.DiaryEntryEntity

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class DiaryDao_Impl(
  __db: RoomDatabase,
) : DiaryDao {
  private val __db: RoomDatabase

  /**
   * One instance serves both the insert adapter and getAll, so text written by fromStringList is
   * read back by the matching toStringList.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  private val __insertAdapterOfDiaryEntryEntity: EntityInsertAdapter<DiaryEntryEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfDiaryEntryEntity = object : EntityInsertAdapter<DiaryEntryEntity>() {
      // OR ABORT makes a constraint violation throw and back out this statement, so the row is
      // never replaced or silently skipped. The placeholder order fixes the bind indices used
      // below.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `diary_entry` (`id`,`timestamp`,`title`,`content`,`mood`,`babyName`,`tags`,`photoPaths`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DiaryEntryEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.timestamp)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.content)
        statement.bindText(5, entity.mood)
        statement.bindText(6, entity.babyName)
        // Each list becomes one text value, so a list of two tags still occupies only column 7.
        val _tmp: String = __stringListConverter.fromStringList(entity.tags)
        statement.bindText(7, _tmp)
        val _tmp_1: String = __stringListConverter.fromStringList(entity.photoPaths)
        statement.bindText(8, _tmp_1)
      }
    }
  }

  /**
   * The flags mean not read-only and inside a transaction, so the caller suspends instead of
   * blocking while the row is written.
   */
  public override suspend fun insert(entry: DiaryEntryEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDiaryEntryEntity.insert(_connection, entry)
  }

  public override fun getAll(): Flow<List<DiaryEntryEntity>> {
    val _sql: String = "SELECT * FROM diary_entry ORDER BY timestamp DESC"
    // Naming diary_entry here makes the block run again and emit a new list after writes to that
    // table. Newest first: timestamps 100, 300, 200 come out as 300, 200, 100.
    return createFlow(__db, false, arrayOf("diary_entry")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name, so SELECT * works whatever the table's column order is. A
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfMood: Int = getColumnIndexOrThrow(_stmt, "mood")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfTags: Int = getColumnIndexOrThrow(_stmt, "tags")
        val _columnIndexOfPhotoPaths: Int = getColumnIndexOrThrow(_stmt, "photoPaths")
        val _result: MutableList<DiaryEntryEntity> = mutableListOf()
        // Each step() advances one row. An empty table skips the loop and emits an empty list.
        while (_stmt.step()) {
          val _item: DiaryEntryEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpMood: String
          _tmpMood = _stmt.getText(_columnIndexOfMood)
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpTags: List<String>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfTags)
          _tmpTags = __stringListConverter.toStringList(_tmp)
          val _tmpPhotoPaths: List<String>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfPhotoPaths)
          _tmpPhotoPaths = __stringListConverter.toStringList(_tmp_1)
          // The arguments are positional, so they must follow the entity constructor's order.
          // Swapping two String fields would still compile but would mix up the values.
          _item =
              DiaryEntryEntity(_tmpId,_tmpTimestamp,_tmpTitle,_tmpContent,_tmpMood,_tmpBabyName,_tmpTags,_tmpPhotoPaths)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the statement even when a lookup or a conversion throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM diary_entry WHERE id = ?"
    // use closes the statement afterwards. An id with no matching row deletes nothing and raises
    // no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM diary_entry"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns an empty list because the converter is constructed directly in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
