/*
 * Declares Room access to breastfeeding_record: an insert with the default ABORT conflict rule (so
 * a repeated id throws), a list observed newest timestamp first, and deletes by id or of all rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BreastfeedingDao {
    @Insert
    suspend fun insert(record: BreastfeedingRecordEntity)

    @Query("SELECT * FROM breastfeeding_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<BreastfeedingRecordEntity>>

    @Query("DELETE FROM breastfeeding_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM breastfeeding_record")
    suspend fun deleteAll()
}
