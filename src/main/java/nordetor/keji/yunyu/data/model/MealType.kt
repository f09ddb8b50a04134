/*
 * Meal kinds with display labels, recoverable from stored names.
 */
package nordetor.keji.yunyu.data.model

// 餐次类型
enum class MealType(val label: String) {
    BREAKFAST("早餐"),
    LUNCH("午餐"),
    DINNER("晚餐"),
    SNACK("加餐"),
    SUPPLEMENT("营养补充");

    companion object {
        fun safeValueOf(name: String?): MealType {
            // Null or unmatched names, e.g. "lunch", become LUNCH.
            return entries.firstOrNull { it.name == name } ?: LUNCH
        }
    }
}
