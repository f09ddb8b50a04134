/*
 * Declares the diet_record operations: an insert using Room's default abort-on-conflict, a
 * newest-first observable list, and deletion by id or of everything.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import nordetor.keji.yunyu.data.model.DietRecordEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface DietDao {
    @Insert
    suspend fun insert(record: DietRecordEntity)

    @Query("SELECT * FROM diet_record ORDER BY timestamp DESC")
    fun getAll(): Flow<List<DietRecordEntity>>

    @Query("DELETE FROM diet_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM diet_record")
    suspend fun deleteAll()
}
