package nordetor.keji.yunyu.data.model

// ==================== 喂奶暖奶记录 ====================

data class FeedingRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val targetTemp: Double,
    val hotTemp: Double,
    val coldTemp: Double,
    val totalAmount: Double,
    val hotAmount: Double,
    val coldAmount: Double,
    // 宝宝/家庭名称
    val babyName: String = "",
    // 备注
    val notes: String = ""
)
