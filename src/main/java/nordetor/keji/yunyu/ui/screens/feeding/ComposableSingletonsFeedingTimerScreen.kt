/*
 * Holds prebuilt composable lambdas for the feeding timer screen: a dialog title, button labels
 * that take RowScope so they fit button content slots, and a quick-reminders card body that takes
 * ColumnScope. As vals on an object, each lambda is created once, and the same instance is reused
 * on every recomposition. The card's reminder buttons send taps to TimerManager, the shared timer
 * holder whose feed timer the feeding ViewModel also exposes.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.theme.AppCyan
import nordetor.keji.yunyu.ui.theme.AppGreen
import nordetor.keji.yunyu.ui.theme.AppOrange
import nordetor.keji.yunyu.ui.theme.AppPink
import nordetor.keji.yunyu.ui.theme.AppPurple

object ComposableSingletonsFeedingTimerScreen {

    /**
     * Dialog title meaning "record saved".
     */
    val savedDialogTitleText: @Composable () -> Unit = @Composable {
        Text("记录已保存")
    }

    /**
     * The RowScope receiver lets this lambda be passed as a button's content, which runs inside a
     * Row.
     */
    val okButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text("好的")
    }

    val sleepRecordsButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text("睡眠记录", color = AppPurple)
    }

    val doneButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text("完成", color = AppPink)
    }

    /**
     * The ColumnScope receiver means the caller runs this inside a Column, such as a card body, so
     * the header, spacer and reminder row stack vertically.
     */
    val quickRemindersCardContent: @Composable ColumnScope.() -> Unit = @Composable {
        SectionHeader(
            icon = painterResource(R.drawable.ic_l_zap),
            iconColor = AppCyan,
            title = "快捷提醒"
        )
        Spacer(modifier = Modifier.height(12.dp))
        // spacedBy(8.dp) puts 8 dp between the three reminders, and Alignment.Top lines up their
        // tops if their heights differ.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each of the three reminders calls TimerManager.startFeedTimer with 15 * 60 = 900, so
            // a tap on any of them starts the feed timer with that same value.
            QuickReminder(
                icon = painterResource(R.drawable.ic_l_droplets),
                color = AppCyan,
                label = "换尿布",
                onClick = { TimerManager.startFeedTimer(15 * 60L) }
            )
            QuickReminder(
                icon = painterResource(R.drawable.ic_l_pill),
                color = AppGreen,
                label = "吃药",
                onClick = { TimerManager.startFeedTimer(15 * 60L) }
            )
            QuickReminder(
                icon = painterResource(R.drawable.ic_l_stethoscope),
                color = AppOrange,
                label = "体检",
                onClick = { TimerManager.startFeedTimer(15 * 60L) }
            )
        }
    }
}
