/*
 * Breast sides with display labels; safeValueOf matches names case-sensitively, mapping null or
 * unknown names to LEFT.
 */
package nordetor.keji.yunyu.data.model

enum class BreastSide(val label: String) {
    LEFT("左侧"), RIGHT("右侧"), BOTH("双侧");

    companion object {
        fun safeValueOf(name: String?): BreastSide =
            entries.find { it.name == name } ?: LEFT
    }
}
