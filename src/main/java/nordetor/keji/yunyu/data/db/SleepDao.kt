/*
 * Declares the queries on sleep_record: insert replaces a conflicting row rather than failing,
 * getAll is a Flow ordered by largest startDate first, and the table can be emptied by id or
 * entirely.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SleepDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(record: SleepRecordEntity)

    @Query("SELECT * FROM sleep_record ORDER BY startDate DESC")
    fun getAll(): Flow<List<SleepRecordEntity>>

    @Query("DELETE FROM sleep_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM sleep_record")
    suspend fun deleteAll()
}
