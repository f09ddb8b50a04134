/*
 * Shows a short toast confirming that all data has been cleared.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.content.Context
import android.widget.Toast

suspend fun showClearAllDataSuccess(context: Context) {
    Toast.makeText(context,
        "✅ 所有数据已清除",
        Toast.LENGTH_SHORT).show()
}
