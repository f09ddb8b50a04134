/*
 * Holds one sleep session for a named baby; endDate is nullable, and duration defaults to 0
 * independently of the two timestamps.
 */
package nordetor.keji.yunyu.data.model

data class SleepRecordEntity(
    val id: String,
    val startDate: Long,       // 入睡时间戳
    val endDate: Long?,        // 醒来时间戳
    val duration: Long = 0L,   // 睡眠时长
    val babyName: String = "",  // 宝宝名字
    val notes: String = ""
)
