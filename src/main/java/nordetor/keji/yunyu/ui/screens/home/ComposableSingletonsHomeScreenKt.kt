/*
 * Holds three fixed text composables as object-level vals, so each lambda instance is created once
 * and shared by every caller.
 */
package nordetor.keji.yunyu.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import nordetor.keji.yunyu.ui.theme.appPurple

// Shared, state-free composable lambdas used by the home screen's buttons and dialog.
internal object ComposableSingletonsHomeScreenKt {
    /**
     * The RowScope receiver matches Material3 button content slots, and the label is drawn in
     * appPurple at SemiBold weight.
     */
    internal val babyAwakeButtonText: @Composable RowScope.() -> Unit = {
        Text("\u5b9d\u5b9d\u9192\u4e86", color = appPurple, fontWeight = FontWeight.SemiBold)
    }

    /**
     * This has the same RowScope shape but keeps the default text style.
     */
    internal val okButtonText: @Composable RowScope.() -> Unit = {
        Text("\u597d\u7684")
    }

    /**
     * Without a receiver it fits any plain composable slot.
     */
    internal val recordSavedText: @Composable () -> Unit = {
        Text("\u8bb0\u5f55\u5df2\u4fdd\u5b58")
    }
}
