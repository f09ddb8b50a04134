/*
 * Fixed back-arrow icon and apricot "done" label for a sub-screen scaffold's slots.
 */
package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.theme.apricot

/**
 * The "back" description is what accessibility services read, since the icon has no visible text.
 */
val backIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.ic_l_arrow_left), contentDescription = "返回")
}

val doneButtonText: @Composable (RowScope.() -> Unit) = {
    Text("完成", color = apricot)
}
