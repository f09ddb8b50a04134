/*
 * Shows a short toast saying that clearing all data failed, with the exception's message appended.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.content.Context
import android.widget.Toast

suspend fun showClearAllDataFailure(context: Context, e: Exception) {
    // A null e.message is interpolated as the literal text null.
    Toast.makeText(context,
        "❌ 清除失败: ${e.message}",
        Toast.LENGTH_SHORT).show()
}
