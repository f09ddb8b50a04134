/*
 * Holds one lazily built AppDatabase. init must run before db(), and later init calls keep the
 * first instance.
 */
package nordetor.keji.yunyu.data.db

import android.content.Context
import androidx.room.Room

object DatabaseProvider {
    /**
     * Volatile, together with the second null check inside synchronized, keeps two threads from
     * both building a database.
     */
    @Volatile
    private var instance: AppDatabase? = null

    fun init(context: Context) {
        if (instance == null) {
            synchronized(this) {
                if (instance == null) {
                    // Migrations cover versions 1 to 5. A version with no migration path is
                    // dropped and rebuilt, which loses its data.
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "watertemp.db",
                    )
                        .addMigrations(
                            AppDatabase.MIGRATION_1_2,
                            AppDatabase.MIGRATION_2_3,
                            AppDatabase.MIGRATION_3_4,
                            AppDatabase.MIGRATION_4_5,
                        )
                        .fallbackToDestructiveMigration()
                        .build()
                }
            }
        }
    }

    /**
     * Throws IllegalStateException if init has not run.
     */
    fun db(): AppDatabase =
        instance ?: error("DatabaseProvider 未初始化")
}
