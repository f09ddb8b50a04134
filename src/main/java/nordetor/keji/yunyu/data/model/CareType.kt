/*
 * Daily care categories with display labels; safeValueOf returns DIAPER_WET for a null or
 * unmatched name, comparing case-sensitively.
 */
package nordetor.keji.yunyu.data.model

enum class CareType(val label: String) {
    DIAPER_WET("湿尿布"), DIAPER_DIRTY("便尿布"), TEMPERATURE("体温"),
    MEDICINE("用药"), BATH("洗澡"), OTHER("其他");

    companion object {
        fun safeValueOf(name: String?): CareType =
            entries.find { it.name == name } ?: DIAPER_WET
    }
}
