/*
 * Holds composable lambdas that draw fixed text for five developer tools dialogs: clearing data,
 * switching stage, simulating baby age, resetting the guide and skipping the splash. Lambdas with
 * a RowScope receiver match Material3 button content slots, while the receiverless ones fit title
 * and message slots. Each value is built once when the object is first accessed, so callers get
 * the same lambda instance on every recomposition.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import nordetor.keji.yunyu.ui.theme.appRed

// Static text content for the buttons, titles and messages of the developer tools dialogs.
internal object ComposableSingletonsDeveloperToolsScreen {
    /**
     * This is the only text here tinted with appRed. The same string in resetGuideConfirmText and
     * skipSplashConfirmText keeps its slot's default color.
     */
    internal val clearDataConfirmText: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a", color = appRed)
    }

    /**
     * Cancel label for the clear-data dialog; it has no color, unlike the confirm text above.
     */
    internal val clearDataCancelText: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val clearDataTitle: @Composable () -> Unit = {
        Text("\u6e05\u9664\u6240\u6709\u6570\u636e")
    }

    /**
     * Warning body for the clear-data dialog, a fixed literal with no formatting arguments.
     */
    internal val clearDataMessage: @Composable () -> Unit = {
        Text("\u786e\u5b9a\u8981\u6e05\u9664\u6240\u6709\u6570\u636e\u5417\uff1f\u6b64\u64cd\u4f5c\u4e0d\u53ef\u6062\u590d\uff01")
    }

    /**
     * First of three option labels for the stage dialog; what each option selects is decided where
     * it is placed.
     */
    internal val stagePrepText: @Composable RowScope.() -> Unit = {
        Text("\u5907\u5b55")
    }

    internal val stagePregnancyText: @Composable RowScope.() -> Unit = {
        Text("\u5b55\u671f")
    }

    internal val stagePostpartumText: @Composable RowScope.() -> Unit = {
        Text("\u4ea7\u540e")
    }

    /**
     * Title and the prompt below take no receiver, so they cannot fill a button's RowScope slot.
     */
    internal val stageDialogTitle: @Composable () -> Unit = {
        Text("\u5207\u6362\u9636\u6bb5")
    }

    internal val stageDialogMessage: @Composable () -> Unit = {
        Text("\u9009\u62e9\u8981\u6a21\u62df\u7684\u9636\u6bb5")
    }

    /**
     * The four age labels begin with the digits 1, 3, 6 and 12 before the same suffix; turning a
     * choice into an age value happens outside this object.
     */
    internal val babyAgeOneMonthText: @Composable RowScope.() -> Unit = {
        Text("1\u4e2a\u6708")
    }

    internal val babyAgeThreeMonthsText: @Composable RowScope.() -> Unit = {
        Text("3\u4e2a\u6708")
    }

    internal val babyAgeSixMonthsText: @Composable RowScope.() -> Unit = {
        Text("6\u4e2a\u6708")
    }

    internal val babyAgeTwelveMonthsText: @Composable RowScope.() -> Unit = {
        Text("12\u4e2a\u6708")
    }

    internal val babyAgeDialogTitle: @Composable () -> Unit = {
        Text("\u6a21\u62df\u5b9d\u5b9d\u5e74\u9f84")
    }

    internal val babyAgeDialogMessage: @Composable () -> Unit = {
        Text("\u9009\u62e9\u8981\u6a21\u62df\u7684\u6708\u9f84")
    }

    /**
     * Confirm label for the guide reset dialog, without the red tint of clearDataConfirmText.
     */
    internal val resetGuideConfirmText: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    /**
     * Same string as clearDataCancelText and skipSplashCancelText, kept as a separate instance for
     * this dialog.
     */
    internal val resetGuideCancelText: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val resetGuideTitle: @Composable () -> Unit = {
        Text("\u91cd\u7f6e\u5f15\u5bfc\u9875")
    }

    internal val resetGuideMessage: @Composable () -> Unit = {
        Text("\u786e\u5b9a\u8981\u91cd\u65b0\u663e\u793a\u65b0\u624b\u5f15\u5bfc\u5417\uff1f")
    }

    internal val skipSplashConfirmText: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    internal val skipSplashCancelText: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val skipSplashTitle: @Composable () -> Unit = {
        Text("\u8df3\u8fc7\u542f\u52a8\u9875")
    }

    /**
     * The digit inside this body text is part of the literal, not read from any setting.
     */
    internal val skipSplashMessage: @Composable () -> Unit = {
        Text("\u4e0b\u6b21\u542f\u52a8\u5c06\u8df3\u8fc73\u79d2\u542f\u52a8\u9875\uff0c\u76f4\u63a5\u8fdb\u5165\u5e94\u7528")
    }
}
