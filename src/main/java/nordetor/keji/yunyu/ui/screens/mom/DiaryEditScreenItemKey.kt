/*
 * Wraps an (index, item) key function as an index-only function by looking up items[index].
 */
package nordetor.keji.yunyu.ui.screens.mom

class DiaryEditScreenItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
