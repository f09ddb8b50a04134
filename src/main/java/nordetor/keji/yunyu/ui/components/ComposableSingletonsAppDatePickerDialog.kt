/*
 * Fixed confirm and cancel label lambdas, row-scoped so they can fill a dialog's button slots.
 */
package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val confirmButtonText: @Composable (RowScope.() -> Unit) = {
    Text("确定")
}

val cancelButtonText: @Composable (RowScope.() -> Unit) = {
    Text("取消")
}
