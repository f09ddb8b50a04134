package nordetor.keji.yunyu.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Shows the "已保存" pill while the flag is true; screens pass it as visible or show.
 */
@Composable
fun SavedToast(visible: Boolean = false, modifier: Modifier = Modifier, show: Boolean = visible) {
    AnimatedVisibility(show, modifier, enter = fadeIn(), exit = fadeOut(), content = savedToast)
}
