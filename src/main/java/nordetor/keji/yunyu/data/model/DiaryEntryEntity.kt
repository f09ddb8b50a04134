/*
 * One diary entry with mood, tags and photo paths; both lists default to empty and timestamp
 * defaults to construction time.
 */
package nordetor.keji.yunyu.data.model

data class DiaryEntryEntity(
    val id: String,
    val timestamp: Long = System.currentTimeMillis(),
    val title: String = "",
    val content: String = "",
    val mood: String = "😊",
    val babyName: String = "",
    val tags: List<String> = emptyList(),
    val photoPaths: List<String> = emptyList()
)
