/*
 * Declares growth_record access: an insert with Room's default abort-on-conflict, every record as
 * a Flow ordered by descending timestamp, and deletion by id or of all rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import nordetor.keji.yunyu.data.model.GrowthRecordEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface GrowthDao {
    @Insert
    suspend fun insert(record: GrowthRecordEntity)

    @Query("SELECT * FROM growth_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<GrowthRecordEntity>>

    @Query("DELETE FROM growth_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM growth_record")
    suspend fun deleteAll()
}
