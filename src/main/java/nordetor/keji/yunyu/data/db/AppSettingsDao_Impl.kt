/*
 * Implements AppSettingsDao by preparing SQL directly on connections handed out by
 * performSuspending or createFlow. Both writes go through one shared insert adapter, which binds
 * the eight entity fields by position and maps nullable dates and measures to SQL NULL. Both reads
 * share readRow, so the one-shot getSettings and the observed get decode the first row the same
 * way and both yield null on an empty table.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("unchecked_cast", "DEPRECATION")
public class AppSettingsDao_Impl(
  private val db: RoomDatabase,
) : AppSettingsDao {
  /**
   * A single adapter instance serves both upsert and insert, so both write through the same INSERT
   * OR REPLACE statement.
   */
  private val insertAdapter: EntityInsertAdapter<AppSettingsEntity> = object :
      EntityInsertAdapter<AppSettingsEntity>() {
    // OR REPLACE: writing an existing id (row 1) overwrites the stored settings.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `app_settings` (`id`,`stage`,`onboardingDone`,`lastMenstrualDate`,`cycleLengthDays`,`dueDate`,`prePregnancyWeightKg`,`heightCm`) VALUES (?,?,?,?,?,?,?,?)"

    // Parameter positions 1 to 8 follow the column list in createQuery. Moving a column there
    // means renumbering every bind below.
    protected override fun bind(statement: SQLiteStatement, entity: AppSettingsEntity) {
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.stage)
      // The Boolean is stored as INTEGER 1 or 0.
      val _tmp: Int = if (entity.onboardingDone) 1 else 0
      statement.bindLong(3, _tmp.toLong())
      // Nullable fields bind SQL NULL rather than a placeholder number, and readRow turns that
      // NULL back into Kotlin null.
      val _tmpLastMenstrualDate: Long? = entity.lastMenstrualDate
      if (_tmpLastMenstrualDate == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpLastMenstrualDate)
      }
      statement.bindLong(5, entity.cycleLengthDays.toLong())
      val _tmpDueDate: Long? = entity.dueDate
      if (_tmpDueDate == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmpDueDate)
      }
      val _tmpPrePregnancyWeightKg: Double? = entity.prePregnancyWeightKg
      if (_tmpPrePregnancyWeightKg == null) {
        statement.bindNull(7)
      } else {
        statement.bindDouble(7, _tmpPrePregnancyWeightKg)
      }
      val _tmpHeightCm: Double? = entity.heightCm
      if (_tmpHeightCm == null) {
        statement.bindNull(8)
      } else {
        statement.bindDouble(8, _tmpHeightCm)
      }
    }
  }

  /**
   * A read on a read-only connection, outside a transaction. Null while the table is empty.
   */
  public override suspend fun getSettings(): AppSettingsEntity? {
    val _sql: String = "SELECT * FROM app_settings LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRow(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The flow runs the query when it is collected and again after each write Room records against
   * app_settings. It emits null while the table is empty.
   */
  public override fun `get`(): Flow<AppSettingsEntity?> {
    val _sql: String = "SELECT * FROM app_settings LIMIT 1"
    return createFlow(db, false, arrayOf("app_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRow(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Column indexes are looked up before stepping, so a renamed or missing column throws even when
   * the table holds no row.
   */
  private fun readRow(_stmt: SQLiteStatement): AppSettingsEntity? {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfStage: Int = getColumnIndexOrThrow(_stmt, "stage")
    val _columnIndexOfOnboardingDone: Int = getColumnIndexOrThrow(_stmt, "onboardingDone")
    val _columnIndexOfLastMenstrualDate: Int = getColumnIndexOrThrow(_stmt, "lastMenstrualDate")
    val _columnIndexOfCycleLengthDays: Int = getColumnIndexOrThrow(_stmt, "cycleLengthDays")
    val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
    val _columnIndexOfPrePregnancyWeightKg: Int = getColumnIndexOrThrow(_stmt, "prePregnancyWeightKg")
    val _columnIndexOfHeightCm: Int = getColumnIndexOrThrow(_stmt, "heightCm")
    // A false result from step means no row exists; this is how both reads report an empty table.
    if (!_stmt.step()) {
      return null
    }
    val _tmpId: Int
    _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
    val _tmpStage: String
    _tmpStage = _stmt.getText(_columnIndexOfStage)
    val _tmpOnboardingDone: Boolean
    val _tmp: Int
    _tmp = _stmt.getLong(_columnIndexOfOnboardingDone).toInt()
    // Any nonzero stored value reads as true, so 2 becomes true and only 0 becomes false.
    _tmpOnboardingDone = _tmp != 0
    val _tmpLastMenstrualDate: Long?
    if (_stmt.isNull(_columnIndexOfLastMenstrualDate)) {
      _tmpLastMenstrualDate = null
    } else {
      _tmpLastMenstrualDate = _stmt.getLong(_columnIndexOfLastMenstrualDate)
    }
    val _tmpCycleLengthDays: Int
    _tmpCycleLengthDays = _stmt.getLong(_columnIndexOfCycleLengthDays).toInt()
    val _tmpDueDate: Long?
    if (_stmt.isNull(_columnIndexOfDueDate)) {
      _tmpDueDate = null
    } else {
      _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate)
    }
    val _tmpPrePregnancyWeightKg: Double?
    if (_stmt.isNull(_columnIndexOfPrePregnancyWeightKg)) {
      _tmpPrePregnancyWeightKg = null
    } else {
      _tmpPrePregnancyWeightKg = _stmt.getDouble(_columnIndexOfPrePregnancyWeightKg)
    }
    val _tmpHeightCm: Double?
    if (_stmt.isNull(_columnIndexOfHeightCm)) {
      _tmpHeightCm = null
    } else {
      _tmpHeightCm = _stmt.getDouble(_columnIndexOfHeightCm)
    }
    // Arguments are positional. Reordering the entity's constructor could swap same-typed values
    // such as lastMenstrualDate and dueDate with no error.
    return AppSettingsEntity(_tmpId,_tmpStage,_tmpOnboardingDone,_tmpLastMenstrualDate,_tmpCycleLengthDays,_tmpDueDate,_tmpPrePregnancyWeightKg,_tmpHeightCm)
  }

  /**
   * Runs in a write transaction through the same REPLACE adapter as insert, so the two methods
   * behave the same.
   */
  public override suspend fun upsert(settings: AppSettingsEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, settings)
  }

  public override suspend fun insert(settings: AppSettingsEntity): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapter.insert(_connection, settings)
  }

  /**
   * After this runs, getSettings returns null and any collector of get receives null.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM app_settings"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Returns an empty list: every column maps straight to an SQLite type, so this DAO needs no
   * converter instances.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
