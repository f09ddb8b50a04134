/*
 * Declares the queries on period_record: an upsert that replaces a conflicting row, newest-first
 * reads as a Flow of the full list or of only the latest record, and deletes by id or of all rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PeriodDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(record: PeriodRecordEntity)

    @Query("SELECT * FROM period_record ORDER BY startDate DESC")
    fun getAll(): Flow<List<PeriodRecordEntity>>

    @Query("SELECT * FROM period_record ORDER BY startDate DESC LIMIT 1")
    fun latest(): Flow<PeriodRecordEntity?>

    @Query("DELETE FROM period_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM period_record")
    suspend fun deleteAll()
}
