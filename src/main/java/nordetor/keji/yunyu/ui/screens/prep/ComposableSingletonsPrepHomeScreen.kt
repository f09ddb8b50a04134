/*
 * Keeps fixed UI text snippets as composable lambdas, each drawing one Text with a constant
 * string; some also use the theme colors mint or warmPink. Being vals of an object, each lambda is
 * created once and the same instance is reused on every composition.
 */
package nordetor.keji.yunyu.ui.screens.prep

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import nordetor.keji.yunyu.ui.theme.mint
import nordetor.keji.yunyu.ui.theme.warmPink

@Suppress("unused")
object ComposableSingletonsPrepHomeScreen {
    /**
     * The RowScope receiver lets this lambda go wherever row-scoped content is expected, such as a
     * Material3 button's content slot.
     */
    internal val pregnantButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u6211\u6000\u5b55\u4e86",
            color = mint,
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val switchToPregnancyModeText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u5207\u6362\u5b55\u671f\u6a21\u5f0f",
            color = warmPink
        )
    }

    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "\u53d6\u6d88")
    }

    /**
     * No receiver here, so this fits plain composable slots rather than row-scoped content.
     */
    internal val congratulationsTitle: @Composable () -> Unit = {
        Text(text = "\ud83c\udf89 \u606d\u559c\uff01")
    }

    internal val lastPeriodAsLmpNoticeText: @Composable () -> Unit = {
        Text(text = "\u5c06\u4ee5\u6700\u8fd1\u4e00\u6b21\u6708\u7ecf\u5f00\u59cb\u65e5\u4f5c\u4e3a\u672b\u6b21\u6708\u7ecf\uff0c\u81ea\u52a8\u8ba1\u7b97\u5b55\u5468\u548c\u9884\u4ea7\u671f\u3002")
    }
}
