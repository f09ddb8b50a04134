/*
 * Renders the reminder settings page, which has four reminder toggles, a permissions card and
 * three pickers for two reminder times and the water interval. Each setting is read from the view
 * model when the screen first composes and cached in local Compose state. Every toggle or
 * confirmed pick updates that state and passes the same value to the view model, so the screen
 * reflects the change at once. Pickers are dialogs that boolean flags show, and they are drawn
 * after the scaffold. Their draft values live only while the dialog is on screen. The private row
 * and dialog composables below take plain values and callbacks; the only state they hold is the
 * interval draft.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.AppBlue
import nordetor.keji.yunyu.ui.theme.AppCyan
import nordetor.keji.yunyu.ui.theme.AppGreen
import nordetor.keji.yunyu.ui.theme.AppOrange
import nordetor.keji.yunyu.ui.theme.AppPurple
import nordetor.keji.yunyu.ui.theme.AppRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor

/**
 * The view model defaults to the instance from viewModel() for the current owner, and callers may
 * pass a different one.
 */
@Suppress("FunctionNaming")
@Composable
fun ReminderSettingsScreen(
    onBack: () -> Unit,
    viewModel: ReminderSettingsViewModel = viewModel()
) {
    // The context is needed for every view model read and write and for starting the system
    // settings activities below.
    val context = LocalContext.current

    // Each remember block runs its view model read only on first composition. Later recompositions
    // reuse the cached value, so a change made elsewhere is not seen while this screen stays
    // composed.
    val waterOn = remember { mutableStateOf(viewModel.isWaterOn(context)) }
    val morningOn = remember { mutableStateOf(viewModel.isMorningOn(context)) }
    val eveningOn = remember { mutableStateOf(viewModel.isEveningOn(context)) }
    val sleepOn = remember { mutableStateOf(viewModel.isSleepOn(context)) }
    // Permission flags are captured once and never re-read here. After the user grants a
    // permission in system settings, the status text stays as it was until the screen is composed
    // again, which is what the footer text tells the user.
    val notificationGranted = remember { mutableStateOf(viewModel.hasNotificationPermission(context)) }
    val exactAlarmGranted = remember { mutableStateOf(viewModel.canScheduleExactAlarms(context)) }

    // Times are hour-minute pairs, and the subtitles format them with %02d:%02d, so (7, 5) shows
    // as 07:05.
    val morningTime = remember { mutableStateOf(viewModel.getMorningTime(context)) }
    val eveningTime = remember { mutableStateOf(viewModel.getEveningTime(context)) }
    val waterInterval = remember { mutableStateOf(viewModel.getWaterInterval(context)) }
    // These three flags decide which dialog, if any, is drawn at the end of this function. Rows
    // set them to true, and each dialog's confirm, cancel or outside dismiss sets its own flag
    // back to false.
    val showMorningPicker = remember { mutableStateOf(false) }
    val showEveningPicker = remember { mutableStateOf(false) }
    val showWaterIntervalPicker = remember { mutableStateOf(false) }

    SubScreenScaffold("提醒设置", onBack) {
        Spacer(Modifier.height(8.dp))

        // 提醒开关
        AppCard {
            SectionHeader(
                painterResource(R.drawable.ic_l_bell),
                AppCyan,
                "提醒开关"
            )
            Spacer(Modifier.height(12.dp))

            // Each toggle sets the local state first, so the switch moves at once, and then hands
            // the value to the view model. In the first three rows a tap on the switch toggles the
            // reminder, while a tap elsewhere in the row opens that row's picker. The sleep row
            // has a fixed schedule and no picker.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // 喝水提醒 - 可点击自定义间隔
                SwitchRowWithSubtitle(
                    title = "💧 喝水提醒",
                    subtitle = "哺乳期记得多喝水哦 · 每 ${waterInterval.value} 分钟",
                    checked = waterOn.value,
                    onCheckedChange = {
                        waterOn.value = it
                        viewModel.setWater(context, it)
                    },
                    onClick = { showWaterIntervalPicker.value = true }
                )

                // 早安提醒 - 可点击自定义时间
                SwitchRowWithSubtitle(
                    title = "🌅 早安提醒",
                    subtitle = "新的一天开始了，记录宝宝的成长吧 · 每天 ${"%02d:%02d".format(morningTime.value.first, morningTime.value.second)}",
                    checked = morningOn.value,
                    onCheckedChange = {
                        morningOn.value = it
                        viewModel.setMorning(context, it)
                    },
                    onClick = { showMorningPicker.value = true }
                )

                // 晚安提醒 - 可点击自定义时间
                SwitchRowWithSubtitle(
                    title = "🌙 晚安提醒",
                    subtitle = "别忘了记录今天的喂养和睡眠 · 每天 ${"%02d:%02d".format(eveningTime.value.first, eveningTime.value.second)}",
                    checked = eveningOn.value,
                    onCheckedChange = {
                        eveningOn.value = it
                        viewModel.setEvening(context, it)
                    },
                    onClick = { showEveningPicker.value = true }
                )

                // 睡眠提醒
                SwitchRow(
                    title = "😴 睡眠提醒",
                    subtitle = "宝宝可能需要睡觉了 · 2 小时后一次",
                    checked = sleepOn.value,
                    onCheckedChange = {
                        sleepOn.value = it
                        viewModel.setSleep(context, it)
                    }
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // 权限状态
        AppCard {
            SectionHeader(
                painterResource(R.drawable.ic_l_settings),
                AppBlue,
                "权限"
            )
            Spacer(Modifier.height(12.dp))

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Opens the system notification settings page, and EXTRA_APP_PACKAGE tells that
                // page which app to show. No result comes back, so the status shown here does not
                // change on return.
                PermissionRow(
                    icon = painterResource(R.drawable.ic_l_bell),
                    title = "通知权限",
                    status = if (notificationGranted.value) "已开启" else "未开启",
                    statusColor = if (notificationGranted.value) AppGreen else AppRed,
                    onClick = {
                        val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                            putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.packageName)
                        }
                        context.startActivity(intent)
                    }
                )

                // Opens the system page where exact alarms can be allowed, naming this app through
                // a package: URI built from the context's package name.
                PermissionRow(
                    icon = painterResource(R.drawable.ic_l_alarm_clock),
                    title = "精确闹钟",
                    status = if (exactAlarmGranted.value) "已授权" else "未授权",
                    statusColor = if (exactAlarmGranted.value) AppGreen else AppOrange,
                    onClick = {
                        val intent = Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                            data = Uri.parse("package:${context.packageName}")
                        }
                        context.startActivity(intent)
                    }
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // The footer explains the two behaviours above: the rows with pickers are tappable, and
        // the permission status is read only when the page opens.
        Text(
            text = "提示：点击提醒时间可自定义；从系统设置返回后重新打开本页可刷新权限状态。",
            color = appSecondaryTextColor(),
            fontSize = 11.sp
        )
    }

    // 早安时间选择器
    if (showMorningPicker.value) {
        // The draft hour and minute are remembered inside the if block. They are created when the
        // dialog appears, seeded from the confirmed time, and dropped when it closes. Cancelling
        // therefore discards edits, and each opening starts from the last confirmed time.
        val hour = remember { mutableStateOf(morningTime.value.first) }
        val minute = remember { mutableStateOf(morningTime.value.second) }
        // Confirm first hands the draft to the view model, then mirrors it into morningTime so the
        // row subtitle shows the new time, and finally hides the dialog.
        AlertDialog(
            onDismissRequest = { showMorningPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.setMorningTime(context, hour.value, minute.value)
                    morningTime.value = hour.value to minute.value
                    showMorningPicker.value = false
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showMorningPicker.value = false }) { Text("取消") }
            },
            title = { Text("早安提醒时间") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("小时: ${hour.value}", fontSize = 16.sp)
                    // All 24 hours do not fit across a dialog, so this row scrolls horizontally.
                    // The selected hour is drawn in AppCyan and the others in the secondary text
                    // colour.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        (0..23).forEach { h ->
                            TextButton(onClick = { hour.value = h }) {
                                Text(h.toString(),
                                    color = if (hour.value == h) AppCyan else appSecondaryTextColor())
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text("分钟: ${minute.value}", fontSize = 16.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Only quarter hours can be picked. If the stored minute is some other
                        // value, say 10, no button is highlighted. The label still shows 10, and
                        // confirming without a tap keeps 10.
                        listOf(0, 15, 30, 45).forEach { m ->
                            TextButton(onClick = { minute.value = m }) {
                                Text(m.toString(),
                                    color = if (minute.value == m) AppCyan else appSecondaryTextColor())
                            }
                        }
                    }
                }
            }
        )
    }

    // 晚安时间选择器
    if (showEveningPicker.value) {
        // Follows the same draft-and-confirm flow as the morning dialog, but reads eveningTime and
        // writes through setEveningTime.
        val hour = remember { mutableStateOf(eveningTime.value.first) }
        val minute = remember { mutableStateOf(eveningTime.value.second) }
        AlertDialog(
            onDismissRequest = { showEveningPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.setEveningTime(context, hour.value, minute.value)
                    eveningTime.value = hour.value to minute.value
                    showEveningPicker.value = false
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showEveningPicker.value = false }) { Text("取消") }
            },
            title = { Text("晚安提醒时间") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("小时: ${hour.value}", fontSize = 16.sp)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        (0..23).forEach { h ->
                            TextButton(onClick = { hour.value = h }) {
                                Text(h.toString(),
                                    color = if (hour.value == h) AppCyan else appSecondaryTextColor())
                            }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Text("分钟: ${minute.value}", fontSize = 16.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        listOf(0, 15, 30, 45).forEach { m ->
                            TextButton(onClick = { minute.value = m }) {
                                Text(m.toString(),
                                    color = if (minute.value == m) AppCyan else appSecondaryTextColor())
                            }
                        }
                    }
                }
            }
        )
    }

    // 喝水间隔选择器
    if (showWaterIntervalPicker.value) {
        // The dialog returns the chosen interval. That value goes to the view model and is copied
        // into waterInterval, so choosing 90 changes the row subtitle to 每 90 分钟.
        WaterIntervalDialog(
            currentInterval = waterInterval.value,
            onDismiss = { showWaterIntervalPicker.value = false },
            onConfirm = { interval ->
                viewModel.setWaterInterval(context, interval)
                waterInterval.value = interval
                showWaterIntervalPicker.value = false
            }
        )
    }
}

/**
 * A plain label-and-switch row, used here only for the sleep reminder. weight(1f) on the text
 * column pushes the switch to the right edge. Only the switch reacts to taps, because the row has
 * no click handler.
 */
@Composable
private fun SwitchRow(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(subtitle,
                color = appSecondaryTextColor(), fontSize = 11.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = AppCyan)
        )
    }
}

/**
 * Works like SwitchRow, but the whole row is clickable and the subtitle is tinted AppCyan. The
 * Switch sits inside the row and handles its own taps, so a tap on it toggles the setting instead
 * of running onClick.
 */
@Composable
private fun SwitchRowWithSubtitle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = AppCyan, fontSize = 11.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = AppCyan)
        )
    }
}

@Composable
private fun WaterIntervalDialog(
    currentInterval: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // Only these five values are offered. When currentInterval is not among them, no option is
    // highlighted, and confirming without a choice returns currentInterval unchanged.
    val intervals = listOf(30, 45, 60, 90, 120)
    // The draft is seeded once per showing. The caller removes this dialog when it closes, so the
    // draft starts from currentInterval again each time it opens.
    val selectedInterval = remember { mutableStateOf(currentInterval) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(selectedInterval.value) }) { Text("确定") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("喝水提醒间隔") },
        text = {
            Column {
                Text("选择提醒间隔时间：", fontSize = 14.sp)
                Spacer(Modifier.height(12.dp))
                // When an option is selected, its row gets a faint AppCyan background and AppCyan
                // text. clip comes before background so the highlight takes the rounded shape.
                // padding comes after clickable, so taps on the padded area also select the
                // option.
                intervals.forEach { interval ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (selectedInterval.value == interval) AppCyan.copy(alpha = 0.1f)
                                else Color.Transparent
                            )
                            .clickable { selectedInterval.value = interval }
                            .padding(horizontal = 16.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "$interval 分钟",
                            color = if (selectedInterval.value == interval) AppCyan else appSecondaryTextColor(),
                            fontSize = 14.sp
                        )
                        // Only the 60-minute option carries the recommended tag, and the tag has
                        // no effect on which value is selected.
                        if (interval == 60) {
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "（推荐）",
                                color = AppGreen,
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }
        }
    )
}

/**
 * Draws an icon, a title, a coloured status and a chevron. The click handler goes to pressScale,
 * and clip and background come before it, so the rounded, tinted, padded row is the area shown to
 * the user.
 */
@Composable
private fun PermissionRow(
    icon: Painter,
    title: String,
    status: String,
    statusColor: Color,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Color.Gray.copy(alpha = 0.05f))
            .pressScale(onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, because the title beside it names the row. Only its
        // height is fixed here.
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.height(20.dp),
            tint = AppPurple
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the title take the spare width, which keeps the status and chevron
        // against the right edge.
        Text(title, modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Text(status, color = statusColor, fontSize = 12.sp)
        Text("  ›", color = appSecondaryTextColor(), fontSize = 12.sp)
    }
}
