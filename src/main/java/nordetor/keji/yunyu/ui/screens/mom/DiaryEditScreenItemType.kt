package nordetor.keji.yunyu.ui.screens.mom

/**
 * Always returns null, but still reads items[index], so an out-of-range index throws.
 */
class DiaryEditScreenItemType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int) = null.also { items[index] }
}
