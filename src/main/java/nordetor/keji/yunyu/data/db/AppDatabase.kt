/*
 * Defines the Room database: fourteen entity tables at schema version 5, one abstract DAO accessor
 * per table, and StringListConverter registered for column conversion. The companion builds four
 * single-step migrations covering versions 1 through 5 from one helper. Every step drops and
 * recreates the full current schema, so an upgrade from any earlier version keeps no rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import nordetor.keji.yunyu.data.model.KickRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity

/**
 * Room compares the stored schema hash when it opens the file. Changing any entity's columns
 * without raising version therefore makes opening an existing database fail.
 */
@Database(
    entities = [
        BabyProfileEntity::class, FeedingRecordEntity::class, SleepRecordEntity::class,
        BreastfeedingRecordEntity::class, DietRecordEntity::class, MoodRecordEntity::class,
        GrowthRecordEntity::class, DailyCareRecordEntity::class, DiaryEntryEntity::class,
        AppSettingsEntity::class, PeriodRecordEntity::class, KickRecordEntity::class,
        PregnancyWeightRecordEntity::class, MilestoneRecordEntity::class,
    ],
    version = 5,
    exportSchema = false,
)
@TypeConverters(StringListConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun babyDao(): BabyDao
    abstract fun feedingDao(): FeedingDao
    abstract fun sleepDao(): SleepDao
    abstract fun breastfeedingDao(): BreastfeedingDao
    abstract fun dietDao(): DietDao
    abstract fun moodDao(): MoodDao
    abstract fun growthDao(): GrowthDao
    abstract fun dailyCareDao(): DailyCareDao
    abstract fun diaryDao(): DiaryDao
    abstract fun appSettingsDao(): AppSettingsDao
    abstract fun periodDao(): PeriodDao
    abstract fun kickDao(): KickDao
    abstract fun pregnancyWeightDao(): PregnancyWeightDao
    abstract fun milestoneDao(): MilestoneDao

    companion object {
        /**
         * No older schema is known, so each step drops the tables and creates the version-5 ones
         * empty, the same as the destructive fallback.
         */
        private fun rebuild(from: Int): Migration = object : Migration(from, from + 1) {
            override fun migrate(connection: SQLiteConnection) {
                // A new AppDatabase_Impl is made only to reach its open delegate, which drops and
                // creates the tables listed in @Database. The object is never opened or queried.
                val db: AppDatabase = AppDatabase_Impl()
                val schema = db.createOpenDelegate() as RoomOpenDelegate
                // After the drop every row in every table is gone, so nothing from the older
                // version survives this step.
                schema.dropAllTables(connection)
                schema.createAllTables(connection)
            }
        }

        /**
         * Room runs these in sequence, so a version-2 file goes 2 to 3, 3 to 4, then 4 to 5,
         * rebuilding three times. The result is the same as a single rebuild.
         */
        val MIGRATION_1_2: Migration = rebuild(1)
        val MIGRATION_2_3: Migration = rebuild(2)
        val MIGRATION_3_4: Migration = rebuild(3)
        val MIGRATION_4_5: Migration = rebuild(4)
    }
}
