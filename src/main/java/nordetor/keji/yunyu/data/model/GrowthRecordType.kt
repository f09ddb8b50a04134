/*
 * Growth measurement kinds, each with a display label and unit.
 */
package nordetor.keji.yunyu.data.model

// 成长记录类型
enum class GrowthRecordType(val label: String, val unit: String) {
    HEIGHT("身高", "cm"),
    WEIGHT("体重", "kg"),
    HEAD_CIRCUMFERENCE("头围", "cm");

    companion object {
        fun safeValueOf(name: String?): GrowthRecordType {
            // Exact, case-sensitive name match; null or "weight" yields HEIGHT.
            return entries.firstOrNull { it.name == name } ?: HEIGHT
        }
    }
}
