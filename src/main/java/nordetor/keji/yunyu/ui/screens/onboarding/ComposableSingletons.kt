/*
 * Holds two reusable onboarding button labels. Each draws a fixed Chinese skip text in the app's
 * secondary text color.
 */
@file:Suppress("ObjectPropertyName", "FunctionName")

package nordetor.keji.yunyu.ui.screens.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor

internal object ComposableSingletons {
    /**
     * The RowScope receiver lets the lambda be passed directly as a button's content slot.
     */
    val skipButtonText: @Composable RowScope.() -> Unit = {
            Text("跳过", color = appSecondaryTextColor())
        }

    val skipForNowButtonText: @Composable RowScope.() -> Unit = {
            Text("先跳过，稍后再说", color = appSecondaryTextColor())
        }
}
