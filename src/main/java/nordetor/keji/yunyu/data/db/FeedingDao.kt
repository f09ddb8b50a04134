/*
 * Declares feeding_record access: an abort-on-conflict insert, all records as a Flow with the
 * largest timestamp first, and deletion by id or of every record.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import nordetor.keji.yunyu.data.model.FeedingRecordEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface FeedingDao {
    @Insert
    suspend fun insert(record: FeedingRecordEntity)

    @Query("SELECT * FROM feeding_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<FeedingRecordEntity>>

    @Query("DELETE FROM feeding_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM feeding_record")
    suspend fun deleteAll()
}
