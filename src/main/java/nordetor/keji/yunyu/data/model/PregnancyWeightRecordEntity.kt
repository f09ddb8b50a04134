/*
 * Holds one pregnancy weight reading in kilograms, with its timestamp and week number.
 */
package nordetor.keji.yunyu.data.model

data class PregnancyWeightRecordEntity(
    val id: String,
    val timestamp: Long,
    val weightKg: Double,
    val week: Int
)
