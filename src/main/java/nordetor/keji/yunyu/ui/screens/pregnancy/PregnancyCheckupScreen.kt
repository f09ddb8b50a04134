/*
 * Shows a prenatal checkup timetable. Each planned checkup's date is a fixed number of weeks added
 * to the last menstrual date taken from the view model's settings. Each plan is listed with a
 * reminder switch. When that date is unset, only a prompt card is shown. Each row keeps its switch
 * state in PreferenceManager under the plan's key, and it schedules or cancels a notification
 * through NotificationManager as the switch changes.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.PreferenceManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.Mint
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import java.time.Instant
import java.time.ZoneId

// =====================================================================
// 产检时间表（按末次月经日期加孕周推算，提醒日定在产检当天）
// =====================================================================
@Composable
fun PregnancyCheckupScreen(
    onBack: () -> Unit,
    viewModel: PregnancyHomeViewModel = viewModel()
) {
    val settings by viewModel.settings.collectAsState()
    val ctx = androidx.compose.ui.platform.LocalContext.current
    val lmp = settings.lastMenstrualDate
    // Remembered once for the screen's lifetime; each entry carries a display name, the week
    // offset used for the date, a human-readable week range and a preference key for the reminder
    // switch.
    val plans = remember {
        listOf(
            CheckupPlan("早孕检查（建卡）", 7, "孕 6-8 周", "checkup_plan_early"),
            CheckupPlan("NT 检查", 12, "孕 11-13 周", "checkup_plan_nt"),
            CheckupPlan("唐氏筛查", 17, "孕 15-20 周", "checkup_plan_tang"),
            CheckupPlan("大排畸（系统超声）", 21, "孕 20-24 周", "checkup_plan_paiji"),
            CheckupPlan("糖耐量检查 OGTT", 26, "孕 24-28 周", "checkup_plan_ogtt"),
            CheckupPlan("晚孕期超声", 30, "孕 28-32 周", "checkup_plan_late"),
            CheckupPlan("胎心监护", 34, "孕 34 周起", "checkup_plan_fetal_monitor"),
            CheckupPlan("足月前检查", 37, "孕 36-37 周", "checkup_plan_full_term")
        )
    }
    // Converts whole weeks to milliseconds (604,800,000 per week) and adds them to the base; for
    // example 12 weeks adds 7,257,600,000 ms, i.e. 84 days. Without a stored date the base is the
    // current time.
    fun dateOf(weeks: Int): Long {
        val base = lmp ?: System.currentTimeMillis()
        return base + weeks.toLong() * 7 * 24 * 60 * 60 * 1000L
    }

    SubScreenScaffold(title = "产检时间表", onBack = onBack) {
        Spacer(Modifier.height(8.dp))
        if (lmp == null) {
            // 还没填预产期，给引导
            AppCard {
                EmptyTip(
                    text = "请先在主页填入「预产期」或「末次月经」，我们才能帮你算出每次产检的具体日期～",
                    icon = R.drawable.ic_l_stethoscope
                )
            }
        } else {
            AppCard {
                SectionHeader(painterResource(R.drawable.ic_l_stethoscope), Mint, "常规产检（按预产期自动排期）")
                Spacer(Modifier.height(12.dp))
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Destructuring takes the plan's fields in the same order the list constructs
                    // them, so reordering those fields would silently swap labels and keys.
                    plans.forEach { (name, weeks, weekLabel, reminderKey) ->
                        val ms = dateOf(weeks)
                        // The date is resolved in the device's default time zone, so the shown day
                        // matches the day the 9:00 reminder is built from.
                        val dateLabel = DateFormats.dateOnlyFormatter
                            .format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate())
                        CheckupRow(
                            context = ctx, name = name, week = weekLabel,
                            dateLabel = dateLabel, dateMillis = ms, reminderKey = reminderKey
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                "日期为按孕周估算，具体以医生预约时间为准。开启提醒后将在当天 9:00 通知。",
                fontSize = 11.sp, color = appSecondaryTextColor()
            )
        }
    }
}

@Composable
private fun CheckupRow(
    context: Context,
    name: String,
    week: String,
    dateLabel: String,
    dateMillis: Long,
    reminderKey: String
) {
    // Read from preferences only on first composition of the row; afterwards the local state is
    // the source of truth for the switch until the row leaves composition.
    val on = remember { mutableStateOf(PreferenceManager.isReminderOn(context, reminderKey)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(name, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // Combines the week range with the computed date, e.g. "孕 11-13 周 · " followed by the
            // formatted date.
            Text("$week · $dateLabel", fontSize = 11.sp, color = appSecondaryTextColor())
        }
        // The order is to update the UI state first, then persist the choice, then schedule or
        // cancel. The preference is keyed by reminderKey, while cancellation is identified by the
        // plan name. Scheduling first reduces the stored millis to a local date, so any time of
        // day in the last menstrual date is dropped before 9:00 is applied.
        Switch(
            checked = on.value,
            onCheckedChange = { v ->
                on.value = v
                PreferenceManager.setReminder(context, reminderKey, v)
                if (v) {
                    // Turning the switch on schedules the reminder at 9:00 local time on the
                    // checkup's date; turning it off cancels it.
                    NotificationManager.scheduleCheckupReminder(
                        context = context,
                        dateMillis = DateFormats.toLocalDate(dateMillis).atTime(9, 0)
                            .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        title = name,
                        body = "今天记得去医院做「$name」哦"
                    )
                } else NotificationManager.cancelCheckupReminder(context, name)
            },
            colors = SwitchDefaults.colors(checkedTrackColor = Mint)
        )
    }
}
