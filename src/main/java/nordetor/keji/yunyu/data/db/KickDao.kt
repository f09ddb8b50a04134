/*
 * Declares Room access to kick_record: an insert with the default ABORT conflict rule (so a
 * repeated id throws), an observed list of all sessions, and deletes by id or of every row.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.KickRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface KickDao {
    @Insert
    suspend fun insert(record: KickRecordEntity)

    /**
     * Newest session first.
     */
    @Query("SELECT * FROM kick_record ORDER BY startTime DESC")
    fun getAll(): Flow<List<KickRecordEntity>>

    @Query("DELETE FROM kick_record WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM kick_record")
    suspend fun deleteAll()
}
