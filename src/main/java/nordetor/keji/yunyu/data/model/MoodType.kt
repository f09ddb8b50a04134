/*
 * Lists moods, each with an emoji and a Chinese label.
 */
package nordetor.keji.yunyu.data.model

enum class MoodType(val emoji: String, val description: String) {
    VERY_HAPPY("😄", "很开心"),
    HAPPY("😊", "开心"),
    NEUTRAL("😐", "一般"),
    TIRED("😴", "疲惫"),
    ANXIOUS("😰", "焦虑"),
    SAD("😢", "难过"),
    ANGRY("😠", "生气");

    companion object {
        /**
         * Accepts null; a null or unmatched name yields HAPPY, so any stored mood string resolves
         * to some MoodType.
         */
        fun safeValueOf(name: String?): MoodType {
            return entries.find { it.name == name } ?: HAPPY
        }
    }
}
