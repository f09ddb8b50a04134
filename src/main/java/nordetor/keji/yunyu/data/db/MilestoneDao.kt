/*
 * Declares Room access to milestone_record: an insert using the default ABORT conflict rule, a
 * list observed newest timestamp first, and deletes by id or of every row.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MilestoneDao {
    @Insert
    suspend fun insert(record: MilestoneRecordEntity)

    @Query("SELECT * FROM milestone_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<MilestoneRecordEntity>>

    @Query("DELETE FROM milestone_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM milestone_record")
    suspend fun deleteAll()
}
