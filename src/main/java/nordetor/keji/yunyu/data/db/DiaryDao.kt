/*
 * Declares the Room operations on diary_entry: insert an entry, observe all entries as a Flow with
 * the newest timestamp first, and delete one entry by id or clear the table.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DiaryDao {
    @Insert
    suspend fun insert(entry: DiaryEntryEntity)

    @Query("SELECT * FROM diary_entry ORDER BY timestamp DESC")
    fun getAll(): Flow<List<DiaryEntryEntity>>

    @Query("DELETE FROM diary_entry WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM diary_entry")
    suspend fun deleteAll()
}
