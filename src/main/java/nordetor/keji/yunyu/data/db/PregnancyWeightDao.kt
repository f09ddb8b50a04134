/*
 * Declares the queries on pregnancy_weight_record: an upsert that replaces a conflicting row, a
 * Flow of all records ordered oldest timestamp first, and deletes by id or of every row.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface PregnancyWeightDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(record: PregnancyWeightRecordEntity)

    @Query("SELECT * FROM pregnancy_weight_record ORDER BY timestamp ASC")
    fun getAll(): Flow<List<PregnancyWeightRecordEntity>>

    @Query("DELETE FROM pregnancy_weight_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM pregnancy_weight_record")
    suspend fun deleteAll()
}
