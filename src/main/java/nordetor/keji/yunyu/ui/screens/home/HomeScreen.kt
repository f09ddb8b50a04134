/*
 * Renders the home tab from four state flows on HomeViewModel: baby profiles, the live sleep
 * state, feeding records and sleep records. From these it works out today's feeding count, total
 * millilitres and sleep hours, plus a countdown to the next feeding that a minute-long ticker
 * keeps current. It lays out, in order, the baby chips, stats, next-feeding, calculator and
 * quick-action cards inside the scaffold, then a backup banner and a sleep-saved dialog. The saved
 * toast sits in an outer Box so it floats over the scrolling content. Taps mostly call back into
 * the model; the start-sleep row calls TimerManager directly.
 */
package nordetor.keji.yunyu.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.NonSkippableComposable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.ageDescription
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SavedToast
import nordetor.keji.yunyu.ui.components.StatBox
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appGray
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import nordetor.keji.yunyu.ui.theme.gradientBaby
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import nordetor.keji.yunyu.ui.theme.gradientCalc
import nordetor.keji.yunyu.ui.theme.gradientTimer
import nordetor.keji.yunyu.ui.theme.warmPink
import kotlinx.coroutines.delay

/**
 * Navigation is passed in as callbacks. The model defaults to the view-model store's instance, so
 * callers normally pass only the five lambdas.
 */
@Composable
fun HomeScreen(
    onOpenCalculator: () -> Unit,
    onOpenBreastfeeding: () -> Unit,
    onOpenTimer: () -> Unit,
    onAddBaby: () -> Unit,
    onOpenBackup: () -> Unit,
    model: HomeViewModel = viewModel(),
) {
    // collectAsState subscribes to each flow for as long as the screen is composed, and every
    // emission recomposes the screen and all the derived values below.
    val babies by model.babies.collectAsState()
    val sleep by model.sleep.collectAsState()
    val feedings by model.feedingRecords.collectAsState()
    val sleepRecords by model.sleepRecords.collectAsState()

    // The first element is taken as the most recent feeding, so the countdown and the quick-save
    // label depend on the model emitting records newest first.
    val lastFeeding = feedings.firstOrNull()
    val todayFeedings = feedings.filter { DateFormats.isToday(it.timestamp) }
    val todayFeedCount = todayFeedings.size
    // The day's amounts are summed before truncating, so 120.6 and 90.5 ml give 211.1 and show
    // 211.
    val todayMl = todayFeedings.sumOf { it.totalAmount }.toInt()
    // A sleep record counts for today only if its startDate is today, so a nap that starts before
    // midnight is left out entirely. Durations are in seconds, so 5400 s becomes 1.5 hours.
    val todaySleepSec = sleepRecords.filter { DateFormats.isToday(it.startDate) }.sumOf { it.duration }
    val todaySleepHours = todaySleepSec / 3600.0

    // 每分钟刷新一次下次喂奶倒计时
    var tick by remember { mutableStateOf(0) }
    // Keyed on Unit, the loop starts once and is cancelled when the screen leaves composition.
    // Each increment changes a remember key below.
    LaunchedEffect(Unit) {
        while (true) { delay(60_000); tick++ }
    }

    // Keyed on feedings and tick, the text is rebuilt when a record changes or once a minute.
    // Without tick, the countdown would freeze at its first value.
    val (nextText, nextUrgent) = remember(feedings, tick) {
        if (lastFeeding == null) "暂无记录" to false
        else {
            // The next feeding is always three hours after the last one, which is 10,800,000 ms.
            val intervalMs = 3 * 3600 * 1000L
            val nextFeedTime = lastFeeding.timestamp + intervalMs
            val now = System.currentTimeMillis()
            // Once the due time is now or has passed, the urgent flag is true and NextFeedingCard
            // colours the text red.
            if (nextFeedTime > now) {
                val diff = nextFeedTime - now
                // Integer division truncates both parts. For example, diff 5,430,000 ms gives h =
                // 1 and m = 1,830,000 / 60,000 = 30, so the text can trail the real time by up to
                // a minute.
                val h = diff / 3600_000
                val m = (diff % 3600_000) / 60_000
                "${h}小时${m}分钟后" to false
            } else "该喂奶了！" to true
        }
    }

    var showSavedToast by remember { mutableStateOf(false) }
    // The effect restarts only when the flag changes. When it flips to true, it waits 1.5 s and
    // then clears it, which hides the toast.
    LaunchedEffect(showSavedToast) {
        if (showSavedToast) {
            kotlinx.coroutines.delay(1500)
            showSavedToast = false
        }
    }

    // Called on every recomposition. A null result hides the backup banner.
    val backupText: String? = model.backupBanner()

    // The Box exists so SavedToast can be aligned to the bottom centre on top of the scaffold's
    // content.
    Box(modifier = Modifier.fillMaxSize()) {
        TabScreenScaffold("冲奶助手") {
        // Empty state: no baby
        if (babies.isEmpty()) {
            AppCard {
                Text("\uD83D\uDC76 还没有宝宝档案", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                Text("创建档案后，首页会为你个性化推荐奶量", color = appSecondaryTextColor(), fontSize = 11.sp)
                Spacer(Modifier.height(12.dp))
                GradientButton("创建宝宝档案", gradientBaby, height = 44.dp, cornerRadius = 12.dp, onClick = onAddBaby)
            }
            Spacer(Modifier.height(12.dp))
        }

        // Baby chip row（选中态保留）
        if (babies.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                babies.forEach { baby ->
                    val selectedId = model.selectedBabyId ?: babies.first().id
                    BabyChip(baby, selected = baby.id == selectedId, onClick = { model.selectBaby(baby.id) })
                }
            }
            Spacer(Modifier.height(12.dp))
        }

        // Stats card
        AppCard {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each StatBox has weight 1f, so the three split the row width equally.
                StatBox(painterResource(R.drawable.ic_l_droplets), appCyan, "$todayFeedCount", "次", modifier = Modifier.weight(1f))
                StatBox(painterResource(R.drawable.ic_l_coffee), appOrange, "$todayMl", "ml", modifier = Modifier.weight(1f))
                // Formatting uses the default locale, so the decimal separator follows the device
                // settings.
                StatBox(painterResource(R.drawable.ic_l_moon), appPurple, "%.1f".format(todaySleepHours), "小时", modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(16.dp))

        // Next feeding card
        NextFeedingCard(nextText to nextUrgent)
        Spacer(Modifier.height(16.dp))

        // Calculator entry
        CalculatorEntryCard(model, onOpenCalculator)
        Spacer(Modifier.height(16.dp))

        // Quick Actions
        AppCard {
            Text("快捷操作", fontSize = 13.sp, color = appSecondaryTextColor())
            Spacer(Modifier.height(10.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Quick save feeding
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(
                        Brush.horizontalGradient(gradientBaby)
                    ).pressScale { model.quickSaveFeeding { showSavedToast = true } }.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("\uD83C\uDF7C", fontSize = 22.sp)
                    Spacer(Modifier.width(10.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("记录喂奶", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        // Shows the last feeding's amount and target temperature, or the model's
                        // calculator entry values when there are no records. Both are truncated to
                        // whole numbers.
                        Text("${(lastFeeding?.totalAmount ?: model.entryTotalAmount).toInt()}ml · ${(lastFeeding?.targetTemp ?: model.entryTargetTemp).toInt()}°C", color = Color.White.copy(alpha = 0.85f), fontSize = 11.sp)
                    }
                    Text("一键保存", color = Color.White.copy(alpha = 0.9f), fontSize = 11.sp)
                }
                // Sleep
                if (sleep.isSleeping) {
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(
                            appPurple.copy(alpha = 0.1f)
                        ).padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("\uD83C\uDF19", fontSize = 20.sp)
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("宝宝正在睡觉", color = appPurple, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            Text(TimerManager.formatHMS(sleep.currentSeconds), color = appPurple, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace)
                        }
                        // Waking goes through the model. The sleep-saved dialog is shown when
                        // model.showSleepSavedDialog becomes true.
                        TextButton(onClick = { model.wakeUp() }) { Text("宝宝醒了", color = appRed, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(
                            Color.Gray.copy(alpha = 0.05f)
                        ).pressScale { TimerManager.startSleep() }.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("\uD83C\uDF19", fontSize = 20.sp)
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text("开始睡觉", fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            Text("记录宝宝睡眠", color = appSecondaryTextColor(), fontSize = 11.sp)
                        }
                        Text("点击开始", color = appSecondaryTextColor(), fontSize = 11.sp)
                    }
                }
                // Breastfeeding
                ActionRow(painterResource(R.drawable.ic_l_heart), gradientBreastfeed, "母乳喂养", "记录亲喂时长", onOpenBreastfeeding)
                // Feeding timer
                ActionRow(painterResource(R.drawable.ic_l_bell), gradientTimer, "喂养提醒", "定时提醒喂奶", onOpenTimer)
            }
        }
        Spacer(Modifier.height(16.dp))

        // Backup banner
        if (backupText != null) {
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(warmPink.copy(alpha = 0.1f)).pressScale(onOpenBackup).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("\uD83D\uDCE6", fontSize = 18.sp)
                Spacer(Modifier.width(8.dp))
                Text(backupText, modifier = Modifier.weight(1f), color = warmPink, fontSize = 12.sp)
                Text("去备份 ›", color = warmPink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // Sleep saved dialog
        if (model.showSleepSavedDialog) {
            AlertDialog(
                onDismissRequest = { model.dismissSleepDialog() },
                confirmButton = { TextButton(onClick = { model.dismissSleepDialog() }) { Text("知道了") } },
                title = { Text("\u2705 睡眠已保存") },
                text = { Text(model.sleepSavedText) },
            )
        }
        }
        // Placed in the outer Box rather than the scaffold, so it stays fixed 90 dp above the
        // bottom edge.
        SavedToast(visible = showSavedToast, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 90.dp))
    }
}

@Composable
private fun BabyChip(baby: BabyProfileEntity, selected: Boolean, onClick: () -> Unit) {
    val bg = if (selected) appPink.copy(alpha = 0.1f) else cardBackgroundColor()
    Row(
        modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(bg).pressScale(onClick)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier.size(28.dp).background(
                    if (selected) Brush.horizontalGradient(gradientBaby) else Brush.linearGradient(listOf(appGray, appGray)),
                    CircleShape,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Shows the first character of the name, or nothing if the name is empty.
            Text(baby.name.take(1), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(6.dp))
        Column {
            Text(baby.name, color = appTextColor(), fontSize = 12.sp)
            Text(baby.ageDescription(), color = appSecondaryTextColor(), fontSize = 10.sp)
        }
    }
}

@Composable
private fun NextFeedingCard(state: Pair<String, Boolean>) {
    val (text, urgent) = state
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.size(50.dp).background(appOrange.copy(alpha = 0.15f), RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) {
                Icon(painterResource(R.drawable.ic_l_bell), null, Modifier.size(24.dp), tint = appOrange)
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text("下次喂奶", fontSize = 12.sp, color = appSecondaryTextColor())
                Text(text, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = if (urgent) appRed else appTextColor())
            }
            // The weighted spacer pushes the chevron to the far end of the row.
            Spacer(Modifier.weight(1f))
            Icon(painterResource(R.drawable.ic_l_chevron_right), null, Modifier.size(20.dp), tint = appSecondaryTextColor())
        }
    }
}

// It reads the model's plain getters (the selected baby's amount), so it recomposes with the screen.
@NonSkippableComposable
@Composable
private fun CalculatorEntryCard(model: HomeViewModel, onClick: () -> Unit) {
    // The card takes the press modifier, so the whole card opens the calculator.
    AppCard(modifier = Modifier.pressScale(onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Ring icon
            Box(modifier = Modifier.size(60.dp), contentAlignment = Alignment.Center) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // The default radius is half the 60 dp box. The 50 dp disc drawn on top covers
                    // the middle, leaving only the gradient stroke visible as a ring.
                    drawCircle(
                        brush = Brush.sweepGradient(gradientCalc, center = this.center),
                        style = Stroke(width = 4.dp.toPx()),
                    )
                }
                Box(modifier = Modifier.size(50.dp).background(cardBackgroundColor(), CircleShape), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // The centre label is fixed text, while the figures to the right come from
                        // the model.
                        Text("40°", color = appTextColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("目标", color = appSecondaryTextColor(), fontSize = 8.sp)
                    }
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text("温度计算器", fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Total, hot and cold temperatures come from the model's entry values and are
                // truncated.
                Text("${model.entryTotalAmount.toInt()}ml · 热${model.entryHotTemp.toInt()}° 冷${model.entryColdTemp.toInt()}°", color = appSecondaryTextColor(), fontSize = 11.sp)
            }
            // hot/cold
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The hot and cold amounts are truncated separately. For example, 67.8 and 52.2
                // show as 67 and 52, which can add up to less than the total shown.
                Text("${model.entryResult.hotAmount.toInt()}", color = appRed, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("热 ml", color = appSecondaryTextColor(), fontSize = 9.sp)
            }
            Text(" + ", color = appSecondaryTextColor(), fontSize = 12.sp)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("${model.entryResult.coldAmount.toInt()}", color = appBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text("冷 ml", color = appSecondaryTextColor(), fontSize = 9.sp)
            }
            Icon(painterResource(R.drawable.ic_l_chevron_right), null, Modifier.size(20.dp), tint = appSecondaryTextColor())
        }
    }
}
