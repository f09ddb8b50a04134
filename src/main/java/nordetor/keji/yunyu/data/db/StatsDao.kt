/*
 * Declares two observable aggregates over feeding_record that share one filter, so the total and
 * the count cover the same rows.
 */
package nordetor.keji.yunyu.data.db

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** 统计口径（数据一致性）：仅合计 unit == "ml" 且 valueMl > 0 的记录 */
@Dao
interface StatsDao {
    /**
     * SUM over no matching rows gives NULL, hence Double?.
     */
    @Query("SELECT SUM(valueMl) FROM feeding_record WHERE unit = 'ml' AND valueMl > 0")
    fun feedingTotal(): Flow<Double?>

    @Query("SELECT COUNT(*) FROM feeding_record WHERE unit = 'ml' AND valueMl > 0")
    fun feedingCount(): Flow<Int>
}
