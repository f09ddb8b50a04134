/*
 * One care event; careType stores a CareType name as text, and value stays null when no
 * measurement applies.
 */
package nordetor.keji.yunyu.data.model

data class DailyCareRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val careType: String = "DIAPER_WET",
    val details: String = "",
    val value: Double? = null,
    val babyName: String = "",
    val notes: String = ""
)
