package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BabyDao {
    /**
     * REPLACE: a profile whose id already exists overwrites the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(baby: BabyProfileEntity)

    @Update
    suspend fun update(baby: BabyProfileEntity)

    /**
     * Oldest profile first, so the first element is the first baby created.
     */
    @Query("SELECT * FROM baby_profile ORDER BY createdAt ASC")
    fun getAll(): Flow<List<BabyProfileEntity>>

    @Query("DELETE FROM baby_profile WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM baby_profile")
    suspend fun deleteAll()
}
