/*
 * Declares Room access to mood_record: an insert with the default ABORT conflict rule, a list
 * observed newest timestamp first, and deletes by id or of all rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MoodDao {
    @Insert
    suspend fun insert(record: MoodRecordEntity)

    @Query("SELECT * FROM mood_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<MoodRecordEntity>>

    @Query("DELETE FROM mood_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM mood_record")
    suspend fun deleteAll()
}
