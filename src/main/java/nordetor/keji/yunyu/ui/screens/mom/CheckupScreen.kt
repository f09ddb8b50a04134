/*
 * Builds the pregnancy checkup reminder screen as one scrolling set of cards: a fixed list of
 * checkup items, a vaccine list with an on/off switch, a postnatal 42-day checkup switch, and a
 * form for a custom reminder with a title and a date. The two switches and the "reminder set" flag
 * live in local Compose state. Their switch values are seeded from the view model on first
 * composition and written back through it on each toggle. The custom title and date are read from
 * and written to view-model properties directly, and a date picker dialog is layered over the
 * scaffold when requested.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.AppDatePickerDialog
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientCheckup

import java.time.Instant
import java.time.ZoneId

/**
 * 产检/体检提醒编辑页 — 内置列表 + Switch开关 + 自定义提醒创建。
 */
@Composable fun CheckupScreen(onBack: () -> Unit, viewModel: CheckupViewModel = viewModel()) {
    val ctx = LocalContext.current
    // The remember initializers run only on first composition, so later changes made to the stored
    // toggles outside this screen are not picked up until the screen is recomposed from scratch.
    var vaccineOn by remember { mutableStateOf(viewModel.isVaccineToggleOn(ctx)) }
    var checkup42On by remember { mutableStateOf(viewModel.isCheckup42On(ctx)) }
    var showDatePicker by remember { mutableStateOf(false) }
    // Once a scheduling callback sets this flag, it stays true while the screen remains composed,
    // even if the title or date is edited afterwards.
    var reminderSet by remember { mutableStateOf(false) }

    SubScreenScaffold(title = "产检提醒", onBack = onBack) {
        Spacer(Modifier.height(8.dp))

        // ── 产检项目 ──
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_stethoscope), appBlue, "产检 & 体检")
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Items take a color by position, so the checkup list must have no more than five
                // entries for colors[i] to stay in range.
                val colors = listOf(appOrange, appPink, appPurple, appBlue, appGreen)
                viewModel.checkupItems.forEachIndexed { i, item ->
                    val icon = if (i == 0) R.drawable.ic_l_sun else R.drawable.ic_l_baby
                    // The first item gets the sun icon and every later item gets the baby icon.
                    CheckupRow(item.title, item.subtitle, painterResource(icon), colors[i])
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // ── 疫苗接种 ──
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionHeader(painterResource(R.drawable.ic_l_syringe), appGreen, "疫苗接种")
                Spacer(Modifier.weight(1f))
                // The local state is updated before the view model is called, so the switch
                // reflects the tap immediately. The view model receives the context to persist the
                // choice.
                Switch(vaccineOn, {
                    vaccineOn = it; viewModel.setVaccineToggle(ctx, it)
                }, colors = SwitchDefaults.colors(checkedTrackColor = appGreen))
            }
            Spacer(Modifier.height(12.dp))
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Each entry is destructured into a name and a detail. The weighted spacer pushes
                // the detail text to the right edge of the row.
                viewModel.vaccineItems.forEach { (name, detail) ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(painterResource(R.drawable.ic_l_circle_check), null, Modifier.size(18.dp), appGreen)
                        Spacer(Modifier.width(8.dp))
                        Text(name, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                        Spacer(Modifier.weight(1f))
                        Text(detail, color = appSecondaryTextColor(), fontSize = 12.sp)
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // ── 产后42天检查提醒 ──
        AppCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionHeader(painterResource(R.drawable.ic_l_calendar_days), appOrange, "产后42天检查提醒")
                Spacer(Modifier.weight(1f))
                // This follows the same pattern as the vaccine switch: local state first, then
                // persistence through the view model.
                Switch(checkup42On, {
                    checkup42On = it; viewModel.setCheckup42(ctx, it)
                }, colors = SwitchDefaults.colors(checkedTrackColor = appOrange))
            }
        }

        Spacer(Modifier.height(16.dp))

        // ── 自定义提醒编辑 ──
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_bell), appPurple, "自定义产检提醒")
            Spacer(Modifier.height(12.dp))
            // The field reads and writes viewModel.customTitle directly rather than keeping a
            // local copy.
            OutlinedTextField(viewModel.customTitle, { viewModel.customTitle = it }, Modifier.fillMaxWidth(),
                placeholder = { Text("检查项目名称") }, singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = appPurple))
            Spacer(Modifier.height(10.dp))
            Row(Modifier.fillMaxWidth().pressScale { showDatePicker = true }, verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_l_calendar_days), null, Modifier.size(18.dp), appBlue)
                Spacer(Modifier.width(8.dp))
                // The stored epoch milliseconds are turned into a calendar date in the device's
                // default zone. For example, 0 ms shows as 1970-01-01 in a UTC+8 zone but as
                // 1969-12-31 in a UTC-5 zone.
                val dateStr = Instant.ofEpochMilli(viewModel.customDateMillis)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate()
                    .format(DateFormats.dateOnlyFormatter)
                Text(dateStr, color = appTextColor(), fontSize = 14.sp)
                Spacer(Modifier.weight(1f))
                Text("预约日期", color = appSecondaryTextColor(), fontSize = 12.sp)
            }
            Spacer(Modifier.height(12.dp))
            // The button is disabled while the title is empty or whitespace only. On success, the
            // view model invokes the trailing lambda, which reveals the confirmation text below.
            GradientButton("设置提醒", gradientCheckup, icon = painterResource(R.drawable.ic_l_bell),
                height = 44.dp, cornerRadius = 12.dp, enabled = viewModel.customTitle.isNotBlank(),
                onClick = { viewModel.scheduleCustomCheckup(ctx) { reminderSet = true } })
            if (reminderSet) {
                Spacer(Modifier.height(8.dp))
                Text("✅ 已设置提醒", color = appGreen, fontSize = 12.sp)
            }
        }
    }

    // The dialog is placed outside the scaffold so it overlays the whole screen. Its second
    // callback closes it, and its third stores the picked millis back into the view model.
    if (showDatePicker) {
        AppDatePickerDialog(viewModel.customDateMillis, { showDatePicker = false }, { viewModel.customDateMillis = it })
    }
}

/**
 * Draws one checkup entry: a 36 dp rounded colored tile holding a white icon, then the title and
 * subtitle. The column is weighted so it takes the leftover width, which keeps the orange bell
 * icon pinned to the row's end.
 */
@Composable private fun CheckupRow(title: String, subtitle: String, icon: Painter, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).clip(RoundedCornerShape(10.dp)).background(color), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(18.dp), Color.White)
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Text(subtitle, color = appSecondaryTextColor(), fontSize = 12.sp)
        }
        Icon(painterResource(R.drawable.ic_l_bell), null, Modifier.size(16.dp), appOrange)
    }
}
