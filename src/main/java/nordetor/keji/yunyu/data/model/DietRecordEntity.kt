/*
 * One meal record; mealType is free text defaulting to LUNCH, and water amount defaults to zero.
 */
package nordetor.keji.yunyu.data.model

data class DietRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val mealType: String = "LUNCH",
    val foodItems: List<String> = emptyList(),
    val waterAmount: Double = 0.0,
    val notes: String = ""
)
