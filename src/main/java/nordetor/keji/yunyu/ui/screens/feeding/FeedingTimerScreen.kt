/*
 * Draws the feeding-reminder screen with three cards inside a sub-screen scaffold: a feeding
 * countdown, baby sleep tracking and quick reminders. It reads the feed-timer and sleep state
 * streams from FeedingTimerViewModel and redraws when either changes. Choosing an interval,
 * starting or cancelling the feed timer, and starting sleep all call TimerManager directly; only
 * waking up and closing the dialog go through the view model. The feeding card and the sleep card
 * each switch between an idle layout and a running layout based on a flag in their state.
 * QuickReminder draws one equal-width, clickable tile that goes inside a Row.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.PresetGrid
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTeal
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientCalc
import nordetor.keji.yunyu.ui.theme.gradientSleep

// ───────────────────────────────────────────────────────────────────────────
// 喂养提醒 —— 喂奶倒计时提醒 + 宝宝睡眠
// ───────────────────────────────────────────────────────────────────────────

@Composable
fun FeedingTimerScreen(
    onBack: () -> Unit,
    onOpenSleepRecords: () -> Unit,
    viewModel: FeedingTimerViewModel = viewModel()
) {
    // collectAsState turns each state stream into Compose state, so any change to the feed timer
    // or the sleep record makes this function run again with the new values.
    val feed by viewModel.feedTimer.collectAsState()
    val sleep by viewModel.sleep.collectAsState()

    // The action bar has two text buttons: one opens the sleep records, and the other runs the
    // same onBack callback as the back arrow, so "done" only leaves the screen.
    SubScreenScaffold(
        title = "喂养提醒",
        onBack = onBack,
        actions = {
            TextButton(onClick = onOpenSleepRecords, content = ComposableSingletonsFeedingTimerScreen.sleepRecordsButtonText)
            TextButton(onClick = onBack, content = ComposableSingletonsFeedingTimerScreen.doneButtonText)
        }
    ) {
        Spacer(Modifier.height(8.dp))

        // ── 下次喂奶提醒 ──
        AppCard {
            SectionHeader(
                icon = painterResource(R.drawable.ic_l_bell),
                iconColor = appOrange,
                title = "下次喂奶提醒"
            )
            Spacer(Modifier.height(12.dp))

            // While no feed timer is running, the card shows the interval picker and the start
            // button; once isRunning is true, it shows the countdown, the progress bar and the
            // cancel control instead.
            if (!feed.isRunning) {
                Text("选择喂奶间隔", fontSize = 12.sp, color = appSecondaryTextColor())
                Spacer(Modifier.height(10.dp))
                // The grid works with labels only. The selected label is found by matching the
                // stored seconds against intervalOptions, so a stored interval that is not in the
                // list leaves nothing highlighted. On tap, the label is mapped back to the first
                // pair with that text.
                PresetGrid(
                    presets = TimerManager.intervalOptions.map { it.second },
                    selected = TimerManager.intervalOptions
                        .firstOrNull { it.first == feed.selectedIntervalSeconds }?.second,
                    gradient = gradientCalc,
                    columns = 3,
                    onSelect = { label ->
                        TimerManager.intervalOptions.firstOrNull { it.second == label }?.let {
                            // The new interval goes straight to TimerManager, and the grid
                            // highlight only updates when the feed state flows back through the
                            // view model.
                            TimerManager.selectInterval(it.first)
                        }
                    }
                )
                Spacer(Modifier.height(14.dp))
                // The start button uses the interval currently held in the feed state, which is
                // the one the grid shows as selected.
                GradientButton(
                    text = "开始提醒",
                    colors = gradientCalc,
                    icon = painterResource(R.drawable.ic_l_bell),
                    cornerRadius = 14.dp,
                    onClick = { TimerManager.startFeedTimer(feed.selectedIntervalSeconds) }
                )
            } else {
                // 正在运行
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weighted spacer takes up all free width, which pushes the "running"
                    // badge to the right edge of the card.
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "运行中",
                        fontSize = 12.sp,
                        color = appGreen,
                        modifier = Modifier
                            .background(appGreen.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
                Spacer(Modifier.height(10.dp))

                // The large monospaced clock shows remainingSeconds in hours, minutes and seconds,
                // and monospace keeps the digits from shifting width as they tick.
                Text(
                    text = TimerManager.formatHMS(feed.remainingSeconds),
                    fontSize = 48.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace,
                    color = appOrange,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "后提醒喂奶",
                    fontSize = 12.sp,
                    color = appSecondaryTextColor(),
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
                // Progress is the share of the interval already used: with a 3600-second interval
                // and 900 seconds left, it is 1 − 900/3600 = 0.75. A zero interval is forced to 0
                // to avoid dividing by zero, and the result is clamped to the range 0 to 1.
                Spacer(Modifier.height(12.dp))

                // 进度条（剩余量 → 已过量）
                val progress = if (feed.selectedIntervalSeconds > 0)
                    (1.0 - feed.remainingSeconds.toDouble() / feed.selectedIntervalSeconds.toDouble()).coerceIn(0.0, 1.0)
                else 0.0
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Gray.copy(alpha = 0.15f))
                ) {
                    // The inner bar takes the progress fraction of the grey track's width, so at
                    // 0.75 the gradient fills three quarters of the track. It uses the same corner
                    // radius so its end stays rounded.
                    Box(
                        Modifier
                            .fillMaxWidth(progress.toFloat())
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(Brush.horizontalGradient(gradientCalc))
                    )
                }

                Spacer(Modifier.height(12.dp))
                // clip comes before background and clickable, so both the tint and the touch
                // ripple keep the rounded shape. The padding comes after clickable, so the whole
                // padded strip responds to taps.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(20.dp))
                        .background(appRed.copy(alpha = 0.1f))
                        .clickable { TimerManager.cancelFeedTimer() }
                        .padding(vertical = 10.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_l_circle_x),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = appRed
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("取消提醒", fontSize = 14.sp, fontWeight = FontWeight.Medium, color = appRed)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // ── 宝宝睡眠卡片 ──
        AppCard {
            SectionHeader(
                icon = painterResource(R.drawable.ic_l_moon),
                iconColor = appPurple,
                title = "宝宝睡眠"
            )
            Spacer(Modifier.height(12.dp))

            // The sleep card shows the elapsed sleep time and a wake-up button while isSleeping is
            // true; otherwise it shows an invitation to start recording.
            if (sleep.isSleeping) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.weight(1f))
                    Text(
                        text = "睡眠中",
                        fontSize = 12.sp,
                        color = appPurple,
                        modifier = Modifier
                            .background(appPurple.copy(alpha = 0.1f), RoundedCornerShape(20.dp))
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
                Spacer(Modifier.height(10.dp))

                Column(
                    Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_l_moon_star),
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = appPurple
                    )
                    Spacer(Modifier.height(4.dp))
                    Text("宝宝正在睡觉", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(8.dp))
                    // currentSeconds counts up from the start of sleep and uses the same
                    // hours-minutes-seconds format as the feeding countdown.
                    Text(
                        text = TimerManager.formatHMS(sleep.currentSeconds),
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace,
                        color = appPurple
                    )
                    Spacer(Modifier.height(2.dp))
                    Text("已睡时长", fontSize = 12.sp, color = appSecondaryTextColor())
                }
                Spacer(Modifier.height(14.dp))
                // Waking up is the only sleep action that goes through the view model; starting
                // sleep calls TimerManager directly.
                GradientButton(
                    text = "宝宝醒了",
                    colors = gradientSleep,
                    icon = painterResource(R.drawable.ic_l_sun),
                    cornerRadius = 14.dp,
                    onClick = { viewModel.wakeUp() }
                )
            } else {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_l_moon_star),
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = appPurple.copy(alpha = 0.5f)
                    )
                    Spacer(Modifier.height(8.dp))
                    Text("记录宝宝睡眠", fontSize = 14.sp, color = appSecondaryTextColor())
                }
                Spacer(Modifier.height(10.dp))
                // Starting sleep only calls TimerManager; this card switches to the sleeping
                // layout once the sleep state flows back with isSleeping set.
                GradientButton(
                    text = "开始睡觉",
                    colors = listOf(appPurple, appBlue),
                    icon = painterResource(R.drawable.ic_l_moon),
                    cornerRadius = 14.dp,
                    onClick = { TimerManager.startSleep() }
                )
            }
        }

        // The quick-reminder card receives a fixed content lambda, so its contents do not depend
        // on the feed or sleep values read here.
        Spacer(Modifier.height(16.dp))

        // ── 快捷提醒 ──
        AppCard(content = ComposableSingletonsFeedingTimerScreen.quickRemindersCardContent)
    }

    // 保存成功弹窗
    if (viewModel.showSavedDialog) {
        // The dialog is shown while showSavedDialog is true. Tapping outside it and pressing the
        // confirm button both call dismissDialog, and the body text comes from savedDialogText.
        AlertDialog(
            onDismissRequest = { viewModel.dismissDialog() },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissDialog() }, content = ComposableSingletonsFeedingTimerScreen.okButtonText)
            },
            title = ComposableSingletonsFeedingTimerScreen.savedDialogTitleText,
            text = { Text(viewModel.savedDialogText) }
        )
    }
}

/**
 * Declared on RowScope so that weight(1f) is available, which makes sibling tiles in the same Row
 * share its width equally whatever their label length.
 */
@Composable
internal fun RowScope.QuickReminder(
    icon: Painter,
    color: Color,
    label: String,
    onClick: () -> Unit
) {
    // Modifier order sets the shape: weight fixes the width, clip rounds the corners for the faint
    // grey fill and the ripple, and padding after clickable keeps the padded area tappable.
    Row(
        Modifier
            .weight(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Gray.copy(alpha = 0.05f))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon sits on a 30 dp rounded tile filled with the given color, and the icon itself
        // is tinted white so it stands out on any tile color.
        Box(
            Modifier
                .size(30.dp)
                .background(SolidColor(color), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(painter = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        }
        Spacer(Modifier.width(6.dp))
        Text(label, fontSize = 12.sp, color = appTextColor())
    }
}
