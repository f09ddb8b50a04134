package nordetor.keji.yunyu.data.model

// ==================== 宝宝成长记录 ====================

data class GrowthRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    // 记录类型：HEIGHT | WEIGHT | HEAD_CIRCUMFERENCE
    val recordType: String = "HEIGHT",
    val value: Double = 0.0,
    // 宝宝名称
    val babyName: String = "",
    // 备注
    val notes: String = ""
)
