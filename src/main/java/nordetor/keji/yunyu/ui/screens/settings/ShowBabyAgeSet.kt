/*
 * Shows a short toast saying the baby's age was set to the given number of months.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.content.Context
import android.widget.Toast

suspend fun showBabyAgeSet(context: Context, months: Int) {
    Toast.makeText(context,
        "👶 已设置宝宝年龄为${months}个月",
        Toast.LENGTH_SHORT).show()
}
