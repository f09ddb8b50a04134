/*
 * Lists baby milestone kinds, each with an emoji and a Chinese label, and maps stored names back
 * to a kind.
 */
package nordetor.keji.yunyu.data.model

enum class MilestoneType(val emoji: String, val description: String) {
    FIRST_SMILE("😊", "第一次微笑"),
    FIRST_LAUGH("😄", "第一次笑出声"),
    FIRST_WORD("🗣️", "第一次说话"),
    FIRST_STEP("👣", "第一次走路"),
    FIRST_TOOTH("🦷", "第一颗牙齿"),
    FIRST_FOOD("🥄", "第一口辅食"),
    SLEPT_THROUGH("🌙", "整夜安睡"),
    ROLLED_OVER("🔄", "第一次翻身"),
    SAT_UP("🪑", "第一次独坐"),
    WAVED("👋", "第一次挥手"),
    CLAPPED("👏", "第一次拍手"),
    CUSTOM("⭐", "自定义里程碑");

    companion object {
        /**
         * Unlike valueOf, an unmatched or differently cased name returns CUSTOM rather than
         * throwing.
         */
        fun safeValueOf(name: String): MilestoneType {
            return entries.find { it.name == name } ?: CUSTOM
        }
    }
}
