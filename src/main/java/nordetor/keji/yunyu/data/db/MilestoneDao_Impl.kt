/*
 * Implements MilestoneDao for milestone_record. One OR ABORT insert adapter binds the eight fields
 * in column order, and a duplicate id makes the insert fail. getAll observes the table and
 * rebuilds the whole list newest first after every change to it. photoPath is the only nullable
 * column, so it alone has NULL handling on both write and read. Deletes run on a writer connection
 * inside a transaction and act only on rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class MilestoneDao_Impl(
  private val db: RoomDatabase,
) : MilestoneDao {
  private val insertAdapter: EntityInsertAdapter<MilestoneRecordEntity> = object :
      EntityInsertAdapter<MilestoneRecordEntity>() {
    // OR ABORT: a duplicate id makes the insert throw and keeps the stored row.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `milestone_record` (`id`,`timestamp`,`title`,`description`,`milestoneType`,`babyName`,`photoPath`,`notes`) VALUES (?,?,?,?,?,?,?,?)"

    // Positions follow the column list in createQuery. photoPath at position 7 is the only field
    // that may bind NULL.
    protected override fun bind(statement: SQLiteStatement, entity: MilestoneRecordEntity) {
      statement.bindText(1, entity.id)
      statement.bindLong(2, entity.timestamp)
      statement.bindText(3, entity.title)
      statement.bindText(4, entity.description)
      statement.bindText(5, entity.milestoneType)
      statement.bindText(6, entity.babyName)
      val _tmpPhotoPath: String? = entity.photoPath
      if (_tmpPhotoPath == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpPhotoPath)
      }
      statement.bindText(8, entity.notes)
    }
  }

  public override suspend fun insert(record: MilestoneRecordEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, record)
  }

  /**
   * The query runs again after each write to milestone_record. Rows with equal timestamps have no
   * secondary order.
   */
  public override fun getAll(): Flow<List<MilestoneRecordEntity>> {
    val _sql: String = "SELECT * FROM milestone_record ORDER BY timestamp DESC"
    return createFlow(db, false, arrayOf("milestone_record")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfMilestoneType: Int = getColumnIndexOrThrow(_stmt, "milestoneType")
        val _columnIndexOfBabyName: Int = getColumnIndexOrThrow(_stmt, "babyName")
        val _columnIndexOfPhotoPath: Int = getColumnIndexOrThrow(_stmt, "photoPath")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _result: MutableList<MilestoneRecordEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MilestoneRecordEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpMilestoneType: String
          _tmpMilestoneType = _stmt.getText(_columnIndexOfMilestoneType)
          val _tmpBabyName: String
          _tmpBabyName = _stmt.getText(_columnIndexOfBabyName)
          val _tmpPhotoPath: String?
          if (_stmt.isNull(_columnIndexOfPhotoPath)) {
            _tmpPhotoPath = null
          } else {
            _tmpPhotoPath = _stmt.getText(_columnIndexOfPhotoPath)
          }
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          // Arguments are positional, so title, description, milestoneType and babyName, four
          // neighbouring Strings, would swap silently if the constructor order changed.
          _item =
              MilestoneRecordEntity(_tmpId,_tmpTimestamp,_tmpTitle,_tmpDescription,_tmpMilestoneType,_tmpBabyName,_tmpPhotoPath,_tmpNotes)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the row; nothing here touches a file named by photoPath.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM milestone_record WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Clears every milestone in one statement within a write transaction.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM milestone_record"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Empty since no column here needs a type converter.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
