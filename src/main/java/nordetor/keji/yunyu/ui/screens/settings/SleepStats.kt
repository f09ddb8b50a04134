/*
 * Immutable bundle of summarised sleep figures: hours per period, averages, scores and the record
 * count.
 */
package nordetor.keji.yunyu.ui.screens.settings

data class SleepStats(
    val todayHours: Double,
    val weekHours: Double,
    val monthHours: Double,
    val avgDuration: Double,
    val qualityScore: Int,
    val bestSleepPeriod: String,
    val regularityScore: Int,
    val totalRecords: Int
)
