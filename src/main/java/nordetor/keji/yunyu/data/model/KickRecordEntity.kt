package nordetor.keji.yunyu.data.model

// ==================== 孕产期胎动计录 ====================

data class KickRecordEntity(
    val id: String,
    val startTime: Long,
    val endTime: Long?,
    val count: Int = 0
)
