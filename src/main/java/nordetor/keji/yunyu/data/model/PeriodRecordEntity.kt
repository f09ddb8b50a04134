/*
 * Holds one period as start and end timestamps, with endDate nullable.
 */
package nordetor.keji.yunyu.data.model

data class PeriodRecordEntity(
    val id: String,
    val startDate: Long,
    val endDate: Long?
)
