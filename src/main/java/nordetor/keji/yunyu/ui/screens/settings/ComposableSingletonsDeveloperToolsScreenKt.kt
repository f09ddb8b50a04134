package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import nordetor.keji.yunyu.ui.theme.appRed

// Static text content for the buttons, titles and messages of the developer tools dialogs.
internal object ComposableSingletonsDeveloperToolsScreen {
    /**
     * This is the only text here tinted with appRed. The same string at 71 and 87 keeps its slot's
     * default color.
     */
    internal val `lambda$963282376`: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a", color = appRed)
    }

    /**
     * RowScope lambdas fill Row-scoped slots such as button content. The plain () -> Unit ones
     * fill slots without a receiver.
     */
    internal val `lambda$1252101766`: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    /**
     * Each value is a val on a singleton object, so every recomposition passes the same lambda
     * instance instead of building a new one.
     */
    internal val `lambda$-1903269919`: @Composable () -> Unit = {
        Text("\u6e05\u9664\u6240\u6709\u6570\u636e")
    }

    internal val `lambda$-1758860224`: @Composable () -> Unit = {
        Text("\u786e\u5b9a\u8981\u6e05\u9664\u6240\u6709\u6570\u636e\u5417\uff1f\u6b64\u64cd\u4f5c\u4e0d\u53ef\u6062\u590d\uff01")
    }

    internal val `lambda$648606911`: @Composable RowScope.() -> Unit = {
        Text("\u5907\u5b55")
    }

    internal val `lambda$-1048543161`: @Composable RowScope.() -> Unit = {
        Text("\u5b55\u671f")
    }

    internal val `lambda$83840112`: @Composable RowScope.() -> Unit = {
        Text("\u4ea7\u540e")
    }

    internal val `lambda$-1034111848`: @Composable () -> Unit = {
        Text("\u5207\u6362\u9636\u6bb5")
    }

    internal val `lambda$304651575`: @Composable () -> Unit = {
        Text("\u9009\u62e9\u8981\u6a21\u62df\u7684\u9636\u6bb5")
    }

    /**
     * These four options differ only in their leading number: 1, 3, 6 and 12.
     */
    internal val `lambda$707827648`: @Composable RowScope.() -> Unit = {
        Text("1\u4e2a\u6708")
    }

    internal val `lambda$-989322424`: @Composable RowScope.() -> Unit = {
        Text("3\u4e2a\u6708")
    }

    internal val `lambda$143060849`: @Composable RowScope.() -> Unit = {
        Text("6\u4e2a\u6708")
    }

    internal val `lambda$-341884400`: @Composable RowScope.() -> Unit = {
        Text("12\u4e2a\u6708")
    }

    internal val `lambda$-974891111`: @Composable () -> Unit = {
        Text("\u6a21\u62df\u5b9d\u5b9d\u5e74\u9f84")
    }

    internal val `lambda$363872312`: @Composable () -> Unit = {
        Text("\u9009\u62e9\u8981\u6a21\u62df\u7684\u6708\u9f84")
    }

    internal val `lambda$767048385`: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    /**
     * Same string as 15 and 91, kept as a separate instance for this dialog.
     */
    internal val `lambda$-850392065`: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val `lambda$-915670374`: @Composable () -> Unit = {
        Text("\u91cd\u7f6e\u5f15\u5bfc\u9875")
    }

    internal val `lambda$423093049`: @Composable () -> Unit = {
        Text("\u786e\u5b9a\u8981\u91cd\u65b0\u663e\u793a\u65b0\u624b\u5f15\u5bfc\u5417\uff1f")
    }

    internal val `lambda$826269122`: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    internal val `lambda$-791171328`: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val `lambda$-856449637`: @Composable () -> Unit = {
        Text("\u8df3\u8fc7\u542f\u52a8\u9875")
    }

    internal val `lambda$482313786`: @Composable () -> Unit = {
        Text("\u4e0b\u6b21\u542f\u52a8\u5c06\u8df3\u8fc73\u79d2\u542f\u52a8\u9875\uff0c\u76f4\u63a5\u8fdb\u5165\u5e94\u7528")
    }
}
