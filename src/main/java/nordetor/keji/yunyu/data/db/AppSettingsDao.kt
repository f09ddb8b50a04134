package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import kotlinx.coroutines.flow.Flow

/**
 * app_settings holds a single row, id 1.
 */
@Dao
interface AppSettingsDao {
    /**
     * Null before the first write.
     */
    @Query("SELECT * FROM app_settings LIMIT 1")
    suspend fun getSettings(): AppSettingsEntity?

    @Query("SELECT * FROM app_settings LIMIT 1")
    fun get(): Flow<AppSettingsEntity?>

    /**
     * REPLACE: writing row 1 again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(settings: AppSettingsEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(settings: AppSettingsEntity)

    @Query("DELETE FROM app_settings")
    suspend fun deleteAll()
}
