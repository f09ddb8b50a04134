package nordetor.keji.yunyu.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 宝宝档案：记录宝宝的基本属性，用于月龄计算与推荐喂养量。
 */
@Entity(tableName = "baby_profile")
data class BabyProfileEntity(
    @PrimaryKey val id: String,
    val name: String = "宝宝",
    val birthDate: Long = System.currentTimeMillis(),
    val formulaBrand: String = "",       // 配方奶品牌
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
