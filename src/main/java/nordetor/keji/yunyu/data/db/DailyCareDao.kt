/*
 * Declares the Room queries for daily_care_record: insert one record, observe all records newest
 * first as a Flow, and delete one record by id or all of them.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyCareDao {
    @Insert
    suspend fun insert(record: DailyCareRecordEntity)

    @Query("SELECT * FROM daily_care_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<DailyCareRecordEntity>>

    @Query("DELETE FROM daily_care_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM daily_care_record")
    suspend fun deleteAll()
}
