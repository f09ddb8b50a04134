/*
 * Implements BabyDao for baby_profile. Inserts use an OR REPLACE adapter and updates use an UPDATE
 * OR ABORT adapter keyed on id. Each adapter binds the six entity fields in column order, and the
 * update rebinds id as a seventh parameter for its WHERE clause. getAll is a Flow that re-runs its
 * query whenever baby_profile changes and returns profiles oldest first. Every write runs on a
 * writer connection inside a transaction.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class BabyDao_Impl(
  private val db: RoomDatabase,
) : BabyDao {
  private val insertAdapter: EntityInsertAdapter<BabyProfileEntity> = object :
      EntityInsertAdapter<BabyProfileEntity>() {
    // OR REPLACE: a profile with an existing id overwrites the stored row.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `baby_profile` (`id`,`name`,`birthDate`,`formulaBrand`,`notes`,`createdAt`) VALUES (?,?,?,?,?,?)"

    // All six fields are non-null, so each is bound directly with no NULL branch. createdAt is the
    // value getAll sorts on.
    protected override fun bind(statement: SQLiteStatement, entity: BabyProfileEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.birthDate)
      statement.bindText(4, entity.formulaBrand)
      statement.bindText(5, entity.notes)
      statement.bindLong(6, entity.createdAt)
    }
  }

  private val updateAdapter: EntityDeleteOrUpdateAdapter<BabyProfileEntity> = object :
      EntityDeleteOrUpdateAdapter<BabyProfileEntity>() {
    // The row is found by its id, bound last. An unknown id updates nothing.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `baby_profile` SET `id` = ?,`name` = ?,`birthDate` = ?,`formulaBrand` = ?,`notes` = ?,`createdAt` = ? WHERE `id` = ?"

    // Parameters 1 to 6 are the SET values and parameter 7 feeds the WHERE clause, so id is
    // rewritten with the same value it is matched on.
    protected override fun bind(statement: SQLiteStatement, entity: BabyProfileEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindLong(3, entity.birthDate)
      statement.bindText(4, entity.formulaBrand)
      statement.bindText(5, entity.notes)
      statement.bindLong(6, entity.createdAt)
      statement.bindText(7, entity.id)
    }
  }

  /**
   * Runs on a writer connection inside a transaction, so a failed insert leaves the table
   * unchanged.
   */
  public override suspend fun insert(baby: BabyProfileEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, baby)
  }

  /**
   * handle applies the update to this one entity. An entity whose id is not stored is not
   * inserted.
   */
  public override suspend fun update(baby: BabyProfileEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    updateAdapter.handle(_connection, baby)
  }

  /**
   * An empty table emits an empty list rather than null, and the query runs again after every
   * write to baby_profile.
   */
  public override fun getAll(): Flow<List<BabyProfileEntity>> {
    val _sql: String = "SELECT * FROM baby_profile ORDER BY createdAt ASC"
    return createFlow(db, false, arrayOf("baby_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are resolved once per query run, before the loop, and reused for every row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfBirthDate: Int = getColumnIndexOrThrow(_stmt, "birthDate")
        val _columnIndexOfFormulaBrand: Int = getColumnIndexOrThrow(_stmt, "formulaBrand")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<BabyProfileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: BabyProfileEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpBirthDate: Long
          _tmpBirthDate = _stmt.getLong(_columnIndexOfBirthDate)
          val _tmpFormulaBrand: String
          _tmpFormulaBrand = _stmt.getText(_columnIndexOfFormulaBrand)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = BabyProfileEntity(_tmpId,_tmpName,_tmpBirthDate,_tmpFormulaBrand,_tmpNotes,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteById(id: String): Unit = performSuspending(db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM baby_profile WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Clears every profile, after which collectors of getAll receive an empty list.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM baby_profile"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
