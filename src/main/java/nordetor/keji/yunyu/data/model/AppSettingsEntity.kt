package nordetor.keji.yunyu.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 应用级设置：记录用户当前所处的阶段与孕期/产后关键日期。
 */
@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1,
    /** 阶段枚举名，默认 POSTPARTUM */
    val stage: String = "POSTPARTUM",
    val onboardingDone: Boolean = false,
    /** 最后一次月经起始日（毫秒） */
    val lastMenstrualDate: Long? = null,
    val cycleLengthDays: Int = 28,
    /** 预产期（毫秒） */
    val dueDate: Long? = null,
    val prePregnancyWeightKg: Double? = null,
    val heightCm: Double? = null,
)
