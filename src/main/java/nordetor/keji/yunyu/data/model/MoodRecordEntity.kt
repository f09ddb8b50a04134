/*
 * Holds one mood log entry; mood stores a MoodType name as a string, defaulting to HAPPY, the same
 * fallback MoodType.safeValueOf uses.
 */
package nordetor.keji.yunyu.data.model

data class MoodRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val mood: String = "HAPPY",                      // MoodType 枚举名称
    val energyLevel: Int = 3,                        // 能量水平
    val sleepQuality: Int = 3,                       // 睡眠质量
    val notes: String = ""                           // 备注
)
