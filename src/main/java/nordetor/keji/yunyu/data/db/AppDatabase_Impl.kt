/*
 * Implements the app's Room database. It declares fourteen tables, checks on open that an existing
 * database has exactly those columns, and exposes fourteen DAO accessors. Room drives the nested
 * open delegate: createAllTables builds the tables and writes the identity hash into
 * room_master_table, onValidateSchema compares each live table with its expected layout, and
 * onOpen starts the invalidation tracker. The fourteen table names are repeated in five places:
 * the CREATE statements, the DROP statements, validation, the invalidation tracker and
 * clearAllTables. A table added or renamed in one place has to change in all of them. Each DAO is
 * built from this instance on first use and then cached.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * Concrete database class for AppDatabase. Each DAO accessor below reads one of the lazy fields,
 * and Room obtains the schema, the tracker and the converter map through the protected overrides.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin's lazy defaults to synchronized initialization, so even with concurrent first calls
   * only one BabyDao_Impl is built per database instance. It is given this database so its queries
   * run on these connections.
   */
  private val _babyDao: Lazy<BabyDao> = lazy {
    BabyDao_Impl(this)
  }

  /**
   * Same lazy pattern as above: nothing is constructed until feedingDao() is first called.
   */
  private val _feedingDao: Lazy<FeedingDao> = lazy {
    FeedingDao_Impl(this)
  }

  private val _sleepDao: Lazy<SleepDao> = lazy {
    SleepDao_Impl(this)
  }

  private val _breastfeedingDao: Lazy<BreastfeedingDao> = lazy {
    BreastfeedingDao_Impl(this)
  }

  private val _dietDao: Lazy<DietDao> = lazy {
    DietDao_Impl(this)
  }

  private val _moodDao: Lazy<MoodDao> = lazy {
    MoodDao_Impl(this)
  }

  private val _growthDao: Lazy<GrowthDao> = lazy {
    GrowthDao_Impl(this)
  }

  private val _dailyCareDao: Lazy<DailyCareDao> = lazy {
    DailyCareDao_Impl(this)
  }

  private val _diaryDao: Lazy<DiaryDao> = lazy {
    DiaryDao_Impl(this)
  }

  /**
   * Holds the DAO for app_settings, the only table here whose key is an INTEGER rather than TEXT.
   */
  private val _appSettingsDao: Lazy<AppSettingsDao> = lazy {
    AppSettingsDao_Impl(this)
  }

  private val _periodDao: Lazy<PeriodDao> = lazy {
    PeriodDao_Impl(this)
  }

  private val _kickDao: Lazy<KickDao> = lazy {
    KickDao_Impl(this)
  }

  private val _pregnancyWeightDao: Lazy<PregnancyWeightDao> = lazy {
    PregnancyWeightDao_Impl(this)
  }

  /**
   * Last of the fourteen lazy holders. Adding a DAO takes a field like this, an accessor at the
   * end of the class, and an entry in getRequiredTypeConverterClasses.
   */
  private val _milestoneDao: Lazy<MilestoneDao> = lazy {
    MilestoneDao_Impl(this)
  }

  /**
   * Builds the delegate Room consults when it opens the file: to create tables on a new database,
   * to validate them on an existing one, and to run hooks around migrations. Only the object is
   * returned here, and Room decides which hooks to call.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version. The first hash string must equal the value
    // inserted into room_master_table in createAllTables, because Room compares the stored hash
    // with this one to detect a changed schema.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "198d4be8aae8124ad02c9ec9c57d99a9", "ade4aa8b5fa60f2ef25184fd6ff13ee6") {
      // Runs on a database that has no tables yet. IF NOT EXISTS makes each statement a no-op if
      // the table is already there. Every column type and NOT NULL choice here must match the
      // TableInfo built for the same table in onValidateSchema, or the next open fails validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        // Primary keys in this schema are single TEXT columns except in app_settings. No table
        // declares foreign keys or indices, which matches the empty sets in validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `baby_profile` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `birthDate` INTEGER NOT NULL, `formulaBrand` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // All ten columns are NOT NULL, so every insert must supply each temperature and amount.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `feeding_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `targetTemp` REAL NOT NULL, `hotTemp` REAL NOT NULL, `coldTemp` REAL NOT NULL, `totalAmount` REAL NOT NULL, `hotAmount` REAL NOT NULL, `coldAmount` REAL NOT NULL, `babyName` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // endDate is the only column here without NOT NULL, so a row can be stored with no endDate
        // while duration still needs a value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sleep_record` (`id` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER, `duration` INTEGER NOT NULL, `babyName` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // amount may be NULL, while duration and side are required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `breastfeeding_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `side` TEXT NOT NULL, `amount` REAL, `babyName` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `diet_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `mealType` TEXT NOT NULL, `foodItems` TEXT NOT NULL, `waterAmount` REAL NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `mood_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `mood` TEXT NOT NULL, `energyLevel` INTEGER NOT NULL, `sleepQuality` INTEGER NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `growth_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `recordType` TEXT NOT NULL, `value` REAL NOT NULL, `babyName` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // value is nullable in this table but NOT NULL in growth_record, even though both are
        // REAL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_care_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `careType` TEXT NOT NULL, `details` TEXT NOT NULL, `value` REAL, `babyName` TEXT NOT NULL, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // tags and photoPaths are single TEXT columns, so any list kept in them has to be packed
        // into one string by code outside this file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `diary_entry` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `mood` TEXT NOT NULL, `babyName` TEXT NOT NULL, `tags` TEXT NOT NULL, `photoPaths` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // An INTEGER PRIMARY KEY becomes an alias of SQLite's rowid. Four of the eight columns may
        // be NULL: lastMenstrualDate, dueDate, prePregnancyWeightKg and heightCm.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `app_settings` (`id` INTEGER NOT NULL, `stage` TEXT NOT NULL, `onboardingDone` INTEGER NOT NULL, `lastMenstrualDate` INTEGER, `cycleLengthDays` INTEGER NOT NULL, `dueDate` INTEGER, `prePregnancyWeightKg` REAL, `heightCm` REAL, PRIMARY KEY(`id`))")
        // Has the fewest columns of any table: an id, a required startDate and an optional
        // endDate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `period_record` (`id` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER, PRIMARY KEY(`id`))")
        // endTime may be NULL, while count is required.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `kick_record` (`id` TEXT NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER, `count` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pregnancy_weight_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `weightKg` REAL NOT NULL, `week` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // photoPath is the only nullable column. description, milestoneType and notes must be
        // non-null strings, even if empty.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `milestone_record` (`id` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `milestoneType` TEXT NOT NULL, `babyName` TEXT NOT NULL, `photoPath` TEXT, `notes` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Room's own bookkeeping table. It is not in the entity list, so dropAllTables, the
        // tracker and clearAllTables leave it alone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE at a fixed id keeps exactly one row. Running this again overwrites the
        // hash instead of adding a duplicate row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '198d4be8aae8124ad02c9ec9c57d99a9')")
      }

      // Removes every entity table but not room_master_table. Because no table has foreign keys,
      // the drop order does not matter.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `baby_profile`")
        connection.execSQL("DROP TABLE IF EXISTS `feeding_record`")
        connection.execSQL("DROP TABLE IF EXISTS `sleep_record`")
        connection.execSQL("DROP TABLE IF EXISTS `breastfeeding_record`")
        connection.execSQL("DROP TABLE IF EXISTS `diet_record`")
        connection.execSQL("DROP TABLE IF EXISTS `mood_record`")
        connection.execSQL("DROP TABLE IF EXISTS `growth_record`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_care_record`")
        connection.execSQL("DROP TABLE IF EXISTS `diary_entry`")
        connection.execSQL("DROP TABLE IF EXISTS `app_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `period_record`")
        connection.execSQL("DROP TABLE IF EXISTS `kick_record`")
        connection.execSQL("DROP TABLE IF EXISTS `pregnancy_weight_record`")
        connection.execSQL("DROP TABLE IF EXISTS `milestone_record`")
      }

      // Sets up change tracking on the opened connection, so that writes to the fourteen tables
      // listed in createInvalidationTracker can notify observers of those tables.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration steps and removes the sync triggers Room uses for FTS tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing runs after a migration completes.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in the same order they are created. For each one it builds the expected
      // TableInfo, reads the live table and compares the two. It returns on the first mismatch,
      // with a message naming the table and entity class and showing both layouts. A success
      // result is returned only after all fourteen match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Columns are keyed by name, so a column's position in the map has no effect on the
        // comparison.
        val _columnsBabyProfile: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, notNull, position in the primary key, default value
        // and origin. A position of 1 marks id as the sole key column and 0 marks a column outside
        // the key. A null default matches the CREATE statement, which gives no DEFAULT clause.
        _columnsBabyProfile.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyProfile.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyProfile.put("birthDate", TableInfo.Column("birthDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyProfile.put("formulaBrand", TableInfo.Column("formulaBrand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyProfile.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBabyProfile.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // An empty set means validation requires the live table to have no foreign keys. Adding
        // one to an entity needs a matching entry here and in the CREATE statement.
        val _foreignKeysBabyProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Indices work the same way: any index found on the live table that is not in this set
        // causes a mismatch.
        val _indicesBabyProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBabyProfile: TableInfo = TableInfo("baby_profile", _columnsBabyProfile, _foreignKeysBabyProfile, _indicesBabyProfile)
        // Reads the table's current columns, foreign keys and indices from the open connection. If
        // the table does not exist, the result carries no columns and cannot equal the expected
        // layout.
        val _existingBabyProfile: TableInfo = read(connection, "baby_profile")
        // equals compares table name, columns, foreign keys and indices. Any difference, such as a
        // column added by hand or a changed NOT NULL, makes the schema invalid.
        if (!_infoBabyProfile.equals(_existingBabyProfile)) {
          // trimMargin strips everything up to and including each leading '|'. The message
          // therefore reads as "baby_profile(...)." then "Expected:" with the expected layout,
          // then a blank line, "Found:" and the live layout.
          return ValidationResult(false, """
              |baby_profile(nordetor.keji.yunyu.data.model.BabyProfileEntity).
              | Expected:
              |""".trimMargin() + _infoBabyProfile + """
              |
              | Found:
              |""".trimMargin() + _existingBabyProfile)
        }
        // Expects ten columns, all with notNull true. Six of them are REAL to match the
        // temperature and amount columns in the DDL.
        val _columnsFeedingRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFeedingRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("targetTemp", TableInfo.Column("targetTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("hotTemp", TableInfo.Column("hotTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("coldTemp", TableInfo.Column("coldTemp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("hotAmount", TableInfo.Column("hotAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("coldAmount", TableInfo.Column("coldAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedingRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFeedingRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFeedingRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFeedingRecord: TableInfo = TableInfo("feeding_record", _columnsFeedingRecord, _foreignKeysFeedingRecord, _indicesFeedingRecord)
        val _existingFeedingRecord: TableInfo = read(connection, "feeding_record")
        if (!_infoFeedingRecord.equals(_existingFeedingRecord)) {
          return ValidationResult(false, """
              |feeding_record(nordetor.keji.yunyu.data.model.FeedingRecordEntity).
              | Expected:
              |""".trimMargin() + _infoFeedingRecord + """
              |
              | Found:
              |""".trimMargin() + _existingFeedingRecord)
        }
        // The endDate entry below is the one with notNull false, which mirrors the missing NOT
        // NULL in the sleep_record DDL. Setting it to true would fail on every existing database.
        val _columnsSleepRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSleepRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSleepRecord.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // false here pairs with `endDate` INTEGER having no NOT NULL in the CREATE statement.
        _columnsSleepRecord.put("endDate", TableInfo.Column("endDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSleepRecord.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSleepRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSleepRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSleepRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSleepRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSleepRecord: TableInfo = TableInfo("sleep_record", _columnsSleepRecord, _foreignKeysSleepRecord, _indicesSleepRecord)
        val _existingSleepRecord: TableInfo = read(connection, "sleep_record")
        if (!_infoSleepRecord.equals(_existingSleepRecord)) {
          return ValidationResult(false, """
              |sleep_record(nordetor.keji.yunyu.data.model.SleepRecordEntity).
              | Expected:
              |""".trimMargin() + _infoSleepRecord + """
              |
              | Found:
              |""".trimMargin() + _existingSleepRecord)
        }
        // amount is checked as nullable REAL, and duration as required INTEGER.
        val _columnsBreastfeedingRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBreastfeedingRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("side", TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("amount", TableInfo.Column("amount", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBreastfeedingRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBreastfeedingRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBreastfeedingRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBreastfeedingRecord: TableInfo = TableInfo("breastfeeding_record", _columnsBreastfeedingRecord, _foreignKeysBreastfeedingRecord, _indicesBreastfeedingRecord)
        val _existingBreastfeedingRecord: TableInfo = read(connection, "breastfeeding_record")
        if (!_infoBreastfeedingRecord.equals(_existingBreastfeedingRecord)) {
          return ValidationResult(false, """
              |breastfeeding_record(nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity).
              | Expected:
              |""".trimMargin() + _infoBreastfeedingRecord + """
              |
              | Found:
              |""".trimMargin() + _existingBreastfeedingRecord)
        }
        // diet_record has no babyName column, unlike most record tables, so its expected map has
        // six entries.
        val _columnsDietRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDietRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDietRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDietRecord.put("mealType", TableInfo.Column("mealType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDietRecord.put("foodItems", TableInfo.Column("foodItems", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDietRecord.put("waterAmount", TableInfo.Column("waterAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDietRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDietRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDietRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDietRecord: TableInfo = TableInfo("diet_record", _columnsDietRecord, _foreignKeysDietRecord, _indicesDietRecord)
        val _existingDietRecord: TableInfo = read(connection, "diet_record")
        if (!_infoDietRecord.equals(_existingDietRecord)) {
          return ValidationResult(false, """
              |diet_record(nordetor.keji.yunyu.data.model.DietRecordEntity).
              | Expected:
              |""".trimMargin() + _infoDietRecord + """
              |
              | Found:
              |""".trimMargin() + _existingDietRecord)
        }
        // energyLevel and sleepQuality are checked as INTEGER NOT NULL.
        val _columnsMoodRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMoodRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoodRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoodRecord.put("mood", TableInfo.Column("mood", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoodRecord.put("energyLevel", TableInfo.Column("energyLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoodRecord.put("sleepQuality", TableInfo.Column("sleepQuality", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoodRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMoodRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMoodRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMoodRecord: TableInfo = TableInfo("mood_record", _columnsMoodRecord, _foreignKeysMoodRecord, _indicesMoodRecord)
        val _existingMoodRecord: TableInfo = read(connection, "mood_record")
        if (!_infoMoodRecord.equals(_existingMoodRecord)) {
          return ValidationResult(false, """
              |mood_record(nordetor.keji.yunyu.data.model.MoodRecordEntity).
              | Expected:
              |""".trimMargin() + _infoMoodRecord + """
              |
              | Found:
              |""".trimMargin() + _existingMoodRecord)
        }
        // value is expected as REAL NOT NULL here, unlike daily_care_record where the same column
        // name is nullable.
        val _columnsGrowthRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsGrowthRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGrowthRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGrowthRecord.put("recordType", TableInfo.Column("recordType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGrowthRecord.put("value", TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGrowthRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsGrowthRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysGrowthRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesGrowthRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoGrowthRecord: TableInfo = TableInfo("growth_record", _columnsGrowthRecord, _foreignKeysGrowthRecord, _indicesGrowthRecord)
        val _existingGrowthRecord: TableInfo = read(connection, "growth_record")
        if (!_infoGrowthRecord.equals(_existingGrowthRecord)) {
          return ValidationResult(false, """
              |growth_record(nordetor.keji.yunyu.data.model.GrowthRecordEntity).
              | Expected:
              |""".trimMargin() + _infoGrowthRecord + """
              |
              | Found:
              |""".trimMargin() + _existingGrowthRecord)
        }
        // Matches the DDL: value is the only column with notNull false.
        val _columnsDailyCareRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDailyCareRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("careType", TableInfo.Column("careType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("details", TableInfo.Column("details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("value", TableInfo.Column("value", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyCareRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyCareRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyCareRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDailyCareRecord: TableInfo = TableInfo("daily_care_record", _columnsDailyCareRecord, _foreignKeysDailyCareRecord, _indicesDailyCareRecord)
        val _existingDailyCareRecord: TableInfo = read(connection, "daily_care_record")
        if (!_infoDailyCareRecord.equals(_existingDailyCareRecord)) {
          return ValidationResult(false, """
              |daily_care_record(nordetor.keji.yunyu.data.model.DailyCareRecordEntity).
              | Expected:
              |""".trimMargin() + _infoDailyCareRecord + """
              |
              | Found:
              |""".trimMargin() + _existingDailyCareRecord)
        }
        // Eight columns, all required. A diary entry with no tags or photos still needs a non-null
        // string in both columns.
        val _columnsDiaryEntry: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDiaryEntry.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("content", TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("mood", TableInfo.Column("mood", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("tags", TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDiaryEntry.put("photoPaths", TableInfo.Column("photoPaths", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDiaryEntry: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDiaryEntry: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDiaryEntry: TableInfo = TableInfo("diary_entry", _columnsDiaryEntry, _foreignKeysDiaryEntry, _indicesDiaryEntry)
        val _existingDiaryEntry: TableInfo = read(connection, "diary_entry")
        if (!_infoDiaryEntry.equals(_existingDiaryEntry)) {
          return ValidationResult(false, """
              |diary_entry(nordetor.keji.yunyu.data.model.DiaryEntryEntity).
              | Expected:
              |""".trimMargin() + _infoDiaryEntry + """
              |
              | Found:
              |""".trimMargin() + _existingDiaryEntry)
        }
        // The primary key here is INTEGER, so the id entry below declares INTEGER rather than
        // TEXT.
        val _columnsAppSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAppSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("stage", TableInfo.Column("stage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("onboardingDone", TableInfo.Column("onboardingDone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // lastMenstrualDate, dueDate, prePregnancyWeightKg and heightCm are the four entries with
        // notNull false, in step with the DDL.
        _columnsAppSettings.put("lastMenstrualDate", TableInfo.Column("lastMenstrualDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("cycleLengthDays", TableInfo.Column("cycleLengthDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("dueDate", TableInfo.Column("dueDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("prePregnancyWeightKg", TableInfo.Column("prePregnancyWeightKg", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppSettings.put("heightCm", TableInfo.Column("heightCm", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAppSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAppSettings: TableInfo = TableInfo("app_settings", _columnsAppSettings, _foreignKeysAppSettings, _indicesAppSettings)
        val _existingAppSettings: TableInfo = read(connection, "app_settings")
        if (!_infoAppSettings.equals(_existingAppSettings)) {
          return ValidationResult(false, """
              |app_settings(nordetor.keji.yunyu.data.model.AppSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoAppSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAppSettings)
        }
        // The smallest expected map, with three columns.
        val _columnsPeriodRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPeriodRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodRecord.put("startDate", TableInfo.Column("startDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodRecord.put("endDate", TableInfo.Column("endDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPeriodRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPeriodRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPeriodRecord: TableInfo = TableInfo("period_record", _columnsPeriodRecord, _foreignKeysPeriodRecord, _indicesPeriodRecord)
        val _existingPeriodRecord: TableInfo = read(connection, "period_record")
        if (!_infoPeriodRecord.equals(_existingPeriodRecord)) {
          return ValidationResult(false, """
              |period_record(nordetor.keji.yunyu.data.model.PeriodRecordEntity).
              | Expected:
              |""".trimMargin() + _infoPeriodRecord + """
              |
              | Found:
              |""".trimMargin() + _existingPeriodRecord)
        }
        // startTime and count are required, and endTime is optional.
        val _columnsKickRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsKickRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKickRecord.put("startTime", TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKickRecord.put("endTime", TableInfo.Column("endTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKickRecord.put("count", TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKickRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKickRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoKickRecord: TableInfo = TableInfo("kick_record", _columnsKickRecord, _foreignKeysKickRecord, _indicesKickRecord)
        val _existingKickRecord: TableInfo = read(connection, "kick_record")
        if (!_infoKickRecord.equals(_existingKickRecord)) {
          return ValidationResult(false, """
              |kick_record(nordetor.keji.yunyu.data.model.KickRecordEntity).
              | Expected:
              |""".trimMargin() + _infoKickRecord + """
              |
              | Found:
              |""".trimMargin() + _existingKickRecord)
        }
        // Four columns, all required: weightKg is REAL and week is INTEGER.
        val _columnsPregnancyWeightRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPregnancyWeightRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancyWeightRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancyWeightRecord.put("weightKg", TableInfo.Column("weightKg", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPregnancyWeightRecord.put("week", TableInfo.Column("week", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPregnancyWeightRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPregnancyWeightRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPregnancyWeightRecord: TableInfo = TableInfo("pregnancy_weight_record", _columnsPregnancyWeightRecord, _foreignKeysPregnancyWeightRecord, _indicesPregnancyWeightRecord)
        val _existingPregnancyWeightRecord: TableInfo = read(connection, "pregnancy_weight_record")
        if (!_infoPregnancyWeightRecord.equals(_existingPregnancyWeightRecord)) {
          return ValidationResult(false, """
              |pregnancy_weight_record(nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity).
              | Expected:
              |""".trimMargin() + _infoPregnancyWeightRecord + """
              |
              | Found:
              |""".trimMargin() + _existingPregnancyWeightRecord)
        }
        // photoPath is the only entry with notNull false, to match the milestone_record DDL.
        val _columnsMilestoneRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMilestoneRecord.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("milestoneType", TableInfo.Column("milestoneType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("babyName", TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("photoPath", TableInfo.Column("photoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMilestoneRecord.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMilestoneRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMilestoneRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMilestoneRecord: TableInfo = TableInfo("milestone_record", _columnsMilestoneRecord, _foreignKeysMilestoneRecord, _indicesMilestoneRecord)
        val _existingMilestoneRecord: TableInfo = read(connection, "milestone_record")
        if (!_infoMilestoneRecord.equals(_existingMilestoneRecord)) {
          return ValidationResult(false, """
              |milestone_record(nordetor.keji.yunyu.data.model.MilestoneRecordEntity).
              | Expected:
              |""".trimMargin() + _infoMilestoneRecord + """
              |
              | Found:
              |""".trimMargin() + _existingMilestoneRecord)
        }
        // Reached only when all fourteen tables match exactly, with no mismatch message.
        return ValidationResult(true, null)
      }

      // No extra work is done after the tables are created.
      public override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * Tells Room which tables to watch for writes. Both maps are empty, so there are no shadow
   * tables or views to map back to base tables. A table left out of this list would not notify its
   * observers of writes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "baby_profile", "feeding_record", "sleep_record", "breastfeeding_record", "diet_record", "mood_record", "growth_record", "daily_care_record", "diary_entry", "app_settings", "period_record", "kick_record", "pregnancy_weight_record", "milestone_record")
  }

  /**
   * Deletes the rows from all fourteen tables but keeps the tables themselves. The false flag
   * tells performClear that no table has foreign keys, which matches the empty foreign-key sets in
   * validation.
   */
  public override fun clearAllTables() {
    super.performClear(false, "baby_profile", "feeding_record", "sleep_record", "breastfeeding_record", "diet_record", "mood_record", "growth_record", "daily_care_record", "diary_entry", "app_settings", "period_record", "kick_record", "pregnancy_weight_record", "milestone_record")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * that those converters are available. Three entries read a requiredConverters property and the
   * rest call getRequiredConverters(), but each value placed in the map is a list of classes.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(BabyDao::class, BabyDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FeedingDao::class, FeedingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SleepDao::class, SleepDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BreastfeedingDao::class, BreastfeedingDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DietDao::class, DietDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MoodDao::class, MoodDao_Impl.requiredConverters)
    _typeConvertersMap.put(GrowthDao::class, GrowthDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DailyCareDao::class, DailyCareDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DiaryDao::class, DiaryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AppSettingsDao::class, AppSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PeriodDao::class, PeriodDao_Impl.requiredConverters)
    _typeConvertersMap.put(KickDao::class, KickDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PregnancyWeightDao::class, PregnancyWeightDao_Impl.requiredConverters)
    _typeConvertersMap.put(MilestoneDao::class, MilestoneDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so no auto-migration spec classes need to be provided.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so no automatic migrations are added from here whatever specs are
   * passed in.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * The first call builds BabyDao_Impl through the lazy field, and later calls return that same
   * instance.
   */
  public override fun babyDao(): BabyDao = _babyDao.value

  public override fun feedingDao(): FeedingDao = _feedingDao.value

  public override fun sleepDao(): SleepDao = _sleepDao.value

  public override fun breastfeedingDao(): BreastfeedingDao = _breastfeedingDao.value

  public override fun dietDao(): DietDao = _dietDao.value

  public override fun moodDao(): MoodDao = _moodDao.value

  public override fun growthDao(): GrowthDao = _growthDao.value

  public override fun dailyCareDao(): DailyCareDao = _dailyCareDao.value

  public override fun diaryDao(): DiaryDao = _diaryDao.value

  /**
   * Returns the cached DAO for the app_settings table.
   */
  public override fun appSettingsDao(): AppSettingsDao = _appSettingsDao.value

  public override fun periodDao(): PeriodDao = _periodDao.value

  public override fun kickDao(): KickDao = _kickDao.value

  public override fun pregnancyWeightDao(): PregnancyWeightDao = _pregnancyWeightDao.value

  /**
   * Like the other thirteen accessors, this one never builds a second instance for the same
   * database object.
   */
  public override fun milestoneDao(): MilestoneDao = _milestoneDao.value
}
