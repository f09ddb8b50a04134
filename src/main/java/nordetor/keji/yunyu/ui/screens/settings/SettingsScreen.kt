/*
 * Renders the settings tab as two cards of navigation rows, each row calling a callback supplied
 * by the caller, so the screen itself never navigates. A root Box layers an invisible 48dp tap
 * target over the bottom-end corner of the scaffold. Two remembered values, a tap counter and a
 * visibility flag, drive that target: every sixth tap flips the flag. While the flag is true,
 * DeveloperToolsScreen is composed below the cards.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.theme.AppCyan
import nordetor.keji.yunyu.ui.theme.AppGreen
import nordetor.keji.yunyu.ui.theme.GradientBaby
import nordetor.keji.yunyu.ui.theme.GradientBreastfeed
import nordetor.keji.yunyu.ui.theme.GradientExport
import nordetor.keji.yunyu.ui.theme.GradientStats
import nordetor.keji.yunyu.ui.theme.GradientTimer

/**
 * Each parameter is a no-argument callback wired to exactly one ActionRow and invoked only from
 * that row's click. Reordering or removing a parameter therefore only changes which row forwards
 * where.
 */
@Composable
fun SettingsScreen(
    onOpenBabyProfile: () -> Unit
    , onOpenGrowth: () -> Unit
    , onOpenDailyCare: () -> Unit
    , onOpenStats: () -> Unit
    , onOpenReminderSettings: () -> Unit
    , onOpenStageSelect: () -> Unit
    , onOpenBackup: () -> Unit
    , onOpenAbout: () -> Unit
    , onOpenExport: () -> Unit
    , onOpenMilestone: () -> Unit
    , onOpenSleepAnalysis: () -> Unit
) {
    // The context is read here during composition because the clickable lambda runs later, outside
    // composition, where LocalContext cannot be read; it is needed only for the Toast.
    val context = LocalContext.current
    // Kept with remember, not rememberSaveable, so the count survives recomposition but restarts
    // at 0 whenever the screen leaves composition or is recreated. No timing is checked, so any
    // six taps count toward a toggle.
    var devTapCount by remember { mutableIntStateOf(0) }
    // Starts false, so developer tools are hidden each time the screen is freshly composed.
    var showDevTools by remember { mutableStateOf(false) }

    // A Box is the root so the tap target can use align over the full screen. Because it is
    // declared after the scaffold, it is drawn on top and receives touches in that corner.
    Box(modifier = Modifier.fillMaxSize()) {
    TabScreenScaffold(title = "我的") {
        // 宝宝管理
        AppCard {
            SectionHeader(icon = painterResource(R.drawable.ic_l_circle_user), iconColor = AppGreen, title = "宝宝管理")
            Spacer(modifier = Modifier.height(12.dp))

            // spacedBy puts 10dp between rows here; the second card gets the same gap from
            // explicit 10dp Spacers instead.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_baby),
                    iconTint = GradientBreastfeed,
                    title = "宝宝档案",
                    description = "宝宝信息管理",
                    onClick = onOpenBabyProfile
                )
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_trending_up),
                    iconTint = GradientExport,
                    title = "成长记录",
                    description = "身高体重头围",
                    onClick = onOpenGrowth
                )
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_droplets),
                    iconTint = GradientTimer,
                    title = "日常护理",
                    description = "尿布体温用药记录",
                    onClick = onOpenDailyCare
                )
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_star),
                    iconTint = GradientTimer,
                    title = "成长里程碑",
                    description = "记录宝宝重要时刻",
                    onClick = onOpenMilestone
                )
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_moon),
                    iconTint = GradientTimer,
                    title = "睡眠分析",
                    description = "睡眠质量评分与建议",
                    onClick = onOpenSleepAnalysis
                )
                ActionRow(
                    icon = painterResource(R.drawable.ic_l_chart_bar),
                    iconTint = GradientStats,
                    title = "数据统计",
                    description = "喂养睡眠趋势",
                    onClick = onOpenStats
                )
            }
        }

        // Separates the two cards; the card contents define their own internal spacing.
        Spacer(modifier = Modifier.height(16.dp))

        // 提醒设置
        AppCard {
            SectionHeader(icon = painterResource(R.drawable.ic_l_bell), iconColor = AppCyan, title = "提醒设置")
            Spacer(modifier = Modifier.height(12.dp))
            ActionRow(
                icon = painterResource(R.drawable.ic_l_bell),
                iconTint = GradientTimer,
                title = "提醒设置",
                description = "喝水/早安/晚安/睡眠提醒",
                onClick = onOpenReminderSettings
            )
            Spacer(modifier = Modifier.height(10.dp))

            // 通用设置
            ActionRow(
                icon = painterResource(R.drawable.ic_l_arrow_left_right),
                iconTint = GradientBaby,
                title = "切换阶段",
                description = "备孕/孕期/产后模式切换",
                onClick = onOpenStageSelect
            )

            Spacer(modifier = Modifier.height(10.dp))
            ActionRow(
                icon = painterResource(R.drawable.ic_l_download),
                iconTint = GradientExport,
                title = "数据备份",
                description = "备份/恢复全部记录和照片",
                onClick = onOpenBackup
            )

            Spacer(modifier = Modifier.height(10.dp))
            ActionRow(
                icon = painterResource(R.drawable.ic_l_share_2),
                iconTint = GradientExport,
                title = "导出分享",
                description = "分享喂养睡眠报告给家人",
                onClick = onOpenExport
            )

            Spacer(modifier = Modifier.height(10.dp))
            ActionRow(
                icon = painterResource(R.drawable.ic_l_shield_check),
                iconTint = GradientTimer,
                title = "关于与隐私",
                description = "版本信息/隐私政策/免责声明",
                onClick = onOpenAbout
            )
        }

        // Leaves a gap before the developer tools, which appear only when the flag is set.
        Spacer(modifier = Modifier.height(16.dp))

        // 开发者工具（隐藏入口：连续点击6次底部图标解锁）
        if (showDevTools) {
            // Composed only while showDevTools is true. Hiding it removes it from composition, so
            // any state it remembers internally is discarded and rebuilt on the next reveal.
            DeveloperToolsScreen()
        }
    }

        // 隐藏入口：连续点击底部图标6次解锁/隐藏开发者工具
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(48.dp)
                .clickable {
                    // The Box has no visible content, so this count only rises from taps the user
                    // cannot see a target for.
                    devTapCount++
                    if (devTapCount >= 6) {
                        // The same six-tap gesture both reveals and hides the tools, because the
                        // flag is inverted rather than set.
                        showDevTools = !showDevTools
                        // Resetting the count means each toggle needs six new taps: taps 1 to 5 do
                        // nothing, tap 6 shows the tools, and taps 7 to 12 hide them again.
                        devTapCount = 0
                        // The message is chosen after the flip, so it reports the new state,
                        // showing the "已显示" text right after the tools appear.
                        Toast.makeText(
                            context,
                            if (showDevTools) "🛠️ 开发者工具已显示" else "🛠️ 开发者工具已隐藏",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
        )
    }
}
