/*
 * Renders the pregnancy tab: a header with gestational age, a due-date countdown and a progress
 * bar, a fetal-size card, shortcuts to three tools, a usage guide, and a birth prompt that opens a
 * confirmation dialog. All figures come from PregnancyHomeViewModel. Only settings is collected as
 * state; the other properties are read directly on each recomposition. The birth flow runs in
 * order: openBirthDialog raises showBirthDialog, then the dialog edits birthName and
 * birthDateMillis on the view model, and a local flag stacks a date picker on top before
 * confirmBirth switches modes.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.AppDatePickerDialog
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.theme.apricot
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientBaby
import nordetor.keji.yunyu.ui.theme.gradientStats
import nordetor.keji.yunyu.ui.theme.mint
import nordetor.keji.yunyu.ui.theme.warmPink
import nordetor.keji.yunyu.ui.theme.warmTeal

import java.time.Instant
import java.time.ZoneId

@Composable
fun PregnancyHomeScreen(
    onOpenKick: () -> Unit,
    onOpenWeight: () -> Unit,
    onOpenCheckup: () -> Unit,
    viewModel: PregnancyHomeViewModel = viewModel(),
) {
    // Collecting settings subscribes this composable to changes, so a new value triggers
    // recomposition and age, fetal, progress and the due-date fields below are read again.
    val settings by viewModel.settings.collectAsState()
    val age = viewModel.age
    val fetal = viewModel.fetal
    // This flag is UI-only state kept in remember rather than the view model, so it survives
    // recomposition but resets to false when the composable leaves composition.
    var showDatePicker by remember { mutableStateOf(false) }

    TabScreenScaffold("孕期") {
        // ——— 孕周头部 ———
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(52.dp)
                        .background(Brush.horizontalGradient(gradientBaby), RoundedCornerShape(14.dp)),
                    contentAlignment = Alignment.Center,
                ) { Text("🤰", fontSize = 26.sp) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // A null age means no last menstrual period is set, so the header shows a
                    // setup hint instead of weeks and days.
                    if (age != null) {
                        Text("孕 ${age.weeks} 周 + ${age.days} 天", color = appTextColor(), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Text("今天是孕程第 ${age.totalDays} 天", color = appSecondaryTextColor(), fontSize = 12.sp)
                    } else {
                        Text("未设置末次月经", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                        Text("请到「我的 → 切换阶段」设置", color = appSecondaryTextColor(), fontSize = 12.sp)
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The sign of daysToDue picks the label and the number is shown as an absolute
                    // value. For example, 12 gives "距预产期" and "12 天", while -3 gives "已过预产期" and
                    // "3 天". Zero still counts as before the due date.
                    val daysToDue = viewModel.daysToDue
                    Text(
                        if (daysToDue == null) "预产期未设置" else if (daysToDue >= 0) "距预产期" else "已过预产期",
                        color = appSecondaryTextColor(), fontSize = 11.sp,
                    )
                    Text(
                        if (daysToDue == null) "--" else "${kotlin.math.abs(daysToDue)} 天",
                        color = apricot, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // 孕程进度条
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.Gray.copy(alpha = 0.12f)),
            ) {
                // The filled bar's width is viewModel.progress times the track width, so 0.5 fills
                // half the track. The outer box clips both bars to the same rounded shape.
                Box(
                    Modifier
                        .fillMaxWidth(viewModel.progress)
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Brush.horizontalGradient(gradientBaby)),
                )
            }
            Spacer(Modifier.height(8.dp))
            // The end labels are fixed at week 4 and week 40, and the two weighted spacers centre
            // the due-date text between them.
            Row(verticalAlignment = Alignment.Top) {
                Text("孕 4 周", color = appSecondaryTextColor(), fontSize = 10.sp)
                Spacer(Modifier.weight(1f))
                // A null dueDateMillis falls back to "--" instead of a formatted date.
                val dueText = viewModel.dueDateMillis?.let {
                    // The epoch millis are converted to a calendar date in the device's default
                    // time zone, so the same instant can show a different day in another zone.
                    val ld = Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate()
                    ld.format(DateFormats.dateOnlyFormatter)
                } ?: "--"
                Text("预产期 $dueText", color = appSecondaryTextColor(), fontSize = 10.sp)
                Spacer(Modifier.weight(1f))
                Text("孕 40 周", color = appSecondaryTextColor(), fontSize = 10.sp)
            }
        }

        Spacer(Modifier.height(16.dp))

        // ——— 胎儿发育 ———
        AppCard {
            Text("宝宝现在有多大？", color = appSecondaryTextColor(), fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            // The fetal card needs the same last-period setting as the header. When fetal is null,
            // only a hint is shown.
            if (fetal != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(fetal.fruitEmoji, fontSize = 52.sp)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f)) {
                        Text("像一颗${fetal.fruitName}", fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.height(4.dp))
                        // toInt truncates toward zero, so a weight of 14.9 g is displayed as 14 g.
                        // The length label and centimetre value are shown as they come.
                        Text(
                            "${fetal.lengthLabel} ${fetal.lengthCm} cm · 体重约 ${fetal.weightG.toInt()} g",
                            color = apricot, fontSize = 13.sp, fontWeight = FontWeight.Medium,
                        )
                        Spacer(Modifier.height(6.dp))
                        Text("孕${fetal.week}周：${fetal.description}", color = appSecondaryTextColor(), fontSize = 12.sp)
                        Spacer(Modifier.height(4.dp))
                        Text("数据为近似展示，仅供参考，请以产检和医生建议为准", color = appSecondaryTextColor(), fontSize = 10.sp)
                    }
                }
            } else {
                Text("设置末次月经后即可查看每周胎儿发育", color = appSecondaryTextColor(), fontSize = 12.sp)
            }
        }

        Spacer(Modifier.height(16.dp))

        // ——— 快捷入口 ———
        AppCard {
            Text("孕期工具", color = appSecondaryTextColor(), fontSize = 13.sp)
            Spacer(Modifier.height(10.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each row forwards its tap to the callback passed into this screen, so navigation
                // to the kick counter, weight and checkup screens is decided by the caller.
                ActionRow(painterResource(R.drawable.ic_l_baby), gradientBaby, "胎动计数", "每天数一数，安心一整天", onOpenKick)
                ActionRow(painterResource(R.drawable.ic_l_weight), gradientStats, "孕期体重", "按推荐范围健康增重", onOpenWeight)
                ActionRow(painterResource(R.drawable.ic_l_stethoscope), listOf(mint, warmTeal), "产检时间表", "重要检查不错过", onOpenCheckup)
            }
        }

        Spacer(Modifier.height(16.dp))

        // ——— 孕期使用说明 ———
        AppCard {
            // The guide content is picked by the PREGNANCY kind rather than built here.
            UsageGuideSection(kind = UsageGuideKind.PREGNANCY)
        }

        Spacer(Modifier.height(16.dp))

        // ——— 宝宝出生后，点这里 ———
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(warmPink.copy(alpha = 0.12f))
                .padding(16.dp),
        ) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🎉", fontSize = 28.sp)
                Spacer(Modifier.height(6.dp))
                Text("宝宝出生后点这里", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(2.dp))
                Text("一键切换到产后模式，自动创建宝宝档案", color = appSecondaryTextColor(), fontSize = 11.sp)
                Spacer(Modifier.height(12.dp))
                // The button only sets the view model's dialog flag. The actual mode switch waits
                // for confirmation in the dialog below.
                TextButton(onClick = { viewModel.openBirthDialog() }) {
                    Text("宝宝出生啦，开始记录", color = warmPink, fontWeight = FontWeight.Bold)
                }
            }
        }
    }

    // The dialog is placed outside the scaffold's content, so it is composed whenever the view
    // model flag is true, independent of the cards above.
    if (viewModel.showBirthDialog) {
        // Confirming passes dismissBirthDialog to confirmBirth as a callback instead of calling it
        // directly, so the dialog closes only when confirmBirth invokes it. Cancelling or tapping
        // outside dismisses at once.
        AlertDialog(
            onDismissRequest = { viewModel.dismissBirthDialog() },
            confirmButton = { TextButton(onClick = { viewModel.confirmBirth { viewModel.dismissBirthDialog() } }) { Text("确认切换", color = warmPink) } },
            dismissButton = { TextButton(onClick = { viewModel.dismissBirthDialog() }, content = { Text("取消") }) },
            title = { Text("确认宝宝出生？") },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    // The name is written straight into the view model on every keystroke. The
                    // placeholder states that an empty name is accepted and can be changed later.
                    OutlinedTextField(
                        value = viewModel.birthName,
                        onValueChange = { viewModel.birthName = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        placeholder = { Text("宝宝名字（可留空，稍后再改）") },
                        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = warmPink),
                    )
                    Spacer(Modifier.height(10.dp))
                    // The button text shows the current birthDateMillis as a local date, and
                    // tapping it raises the local flag that shows the picker.
                    TextButton(onClick = { showDatePicker = true }) {
                        val d = Instant.ofEpochMilli(viewModel.birthDateMillis).atZone(ZoneId.systemDefault()).toLocalDate()
                        Text("出生日期：${d.format(DateFormats.dateOnlyFormatter)}", color = appTextColor())
                    }
                }
            },
        )
    }

    // The picker is composed after the alert dialog, so it appears on top of it. It starts from
    // the current birth date and writes the chosen millis back to the view model, which the
    // dialog's date button then shows.
    if (showDatePicker) {
        AppDatePickerDialog(
            initialMillis = viewModel.birthDateMillis,
            onDismiss = { showDatePicker = false },
            onConfirm = { viewModel.birthDateMillis = it },
        )
    }
}
