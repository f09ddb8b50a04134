/*
 * One feeding record; side stores a BreastSide name as text, and timestamp defaults to
 * construction time in epoch milliseconds.
 */
package nordetor.keji.yunyu.data.model

data class BreastfeedingRecordEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val duration: Long = 0L,
    val side: String = "LEFT",
    val amount: Double? = null,
    val babyName: String = "",
    val notes: String = ""
)
