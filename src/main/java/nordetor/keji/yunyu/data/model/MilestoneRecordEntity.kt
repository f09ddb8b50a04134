package nordetor.keji.yunyu.data.model

// ==================== 成长里程碑记录 ====================

data class MilestoneRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val title: String,
    val description: String = "",
    // 里程碑类型，默认 CUSTOM
    val milestoneType: String = "CUSTOM",
    val babyName: String = "",
    // 照片路径
    val photoPath: String? = null,
    val notes: String = ""
)
