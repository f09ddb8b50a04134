/*
 * Shows the daily-care sub-screen with three cards: quick-record buttons, today's counts and a
 * list of recent entries. Records are collected from the view model's `records` flow. That state
 * drives the empty check and the re-keying of the counts card. The counts, recent rows, saves and
 * deletes all go through view-model calls. `CareTypeButton`, `color` and `icon` give every care
 * type the same tint and drawable in both the buttons and the list rows.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.CareType
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.StatBox
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appGray
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

@Composable
fun DailyCareScreen(onBack: () -> Unit, model: DailyCareViewModel = viewModel()) {
    // Collected as Compose state, so each new emission recomposes the readers below it.
    val records by model.records.collectAsState()
    SubScreenScaffold("日常护理", onBack) {
        Spacer(Modifier.height(8.dp))
        // 快捷记录
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_zap), appOrange, "快捷记录")
            Spacer(Modifier.height(12.dp))
            // `OTHER` is left out, so it can't be quick-recorded. `chunked(3)` splits these five
            // types into a row of three and a row of two.
            val types = listOf(CareType.DIAPER_WET, CareType.DIAPER_DIRTY, CareType.TEMPERATURE, CareType.MEDICINE, CareType.BATH)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each button has weight 1, so buttons in the two-item row get half the width
                // each, against a third in the full row.
                types.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { type ->
                            CareTypeButton(type) { model.quickSave(type) }
                        }
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // 今日统计
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_chart_bar), appBlue, "今日统计")
            Spacer(Modifier.height(12.dp))
            // Keyed on the collected records, so this card recomposes when the flow emits.
            key(records) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The counts come from calling `todayCount` on the model, not from the
                    // collected list.
                    StatBox(painterResource(R.drawable.ic_l_droplets), appBlue, model.todayCount(CareType.DIAPER_WET).toString(), "次湿", Modifier.weight(1f))
                    StatBox(painterResource(R.drawable.ic_l_leaf), appGreen, model.todayCount(CareType.DIAPER_DIRTY).toString(), "次便", Modifier.weight(1f))
                    StatBox(painterResource(R.drawable.ic_l_bath), appCyan, model.todayCount(CareType.BATH).toString(), "次澡", Modifier.weight(1f))
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        // 最近记录
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_clock), appGreen, "最近记录")
            Spacer(Modifier.height(12.dp))
            // Whether to show the empty state depends on the collected `records`, while the rows
            // below are read from `model.recentRecords`.
            if (records.isEmpty()) {
                EmptyState(painterResource(R.drawable.ic_l_inbox), appGray, "暂无记录")
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    model.recentRecords.forEach { entity ->
                        val type = CareType.safeValueOf(entity.careType)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Same 30 dp tinted tile as the quick buttons, but with a smaller
                            // corner radius and a 14 dp icon.
                            Box(modifier = Modifier.size(30.dp).background(color(type), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                                Icon(icon(type), contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
                            }
                            Spacer(Modifier.width(10.dp))
                            // Weight 1 lets the label column take the leftover width, keeping the
                            // date column and delete icon pinned to the right.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(type.label, fontWeight = FontWeight.Medium, fontSize = 14.sp)
                                // The details line appears only when it is non-empty, and is cut
                                // to one line with an ellipsis.
                                if (entity.details.isNotEmpty()) Text(entity.details, color = appSecondaryTextColor(), fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // The day description and the clock time are both taken from the
                                // same `timestamp`.
                                Text(DateFormats.dayDescription(entity.timestamp), color = appSecondaryTextColor(), fontSize = 11.sp)
                                Text(DateFormats.timeString(entity.timestamp), color = appSecondaryTextColor(), fontSize = 11.sp)
                            }
                            Spacer(Modifier.width(8.dp))
                            // Pressing removes the entry by its `id`; there is no confirmation
                            // step on this screen.
                            Icon(painterResource(R.drawable.ic_l_circle_x), contentDescription = "删除", modifier = Modifier.size(16.dp).pressScale {
                                model.delete(entity.id)
                            }, tint = appSecondaryTextColor())
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun RowScope.CareTypeButton(type: CareType, onClick: () -> Unit) {
    // `clip` comes before `background` so the faint fill follows the rounded corners. `pressScale`
    // comes before `padding`, so the pressable area includes the vertical padding.
    Column(modifier = Modifier
        .weight(1f)
        .clip(RoundedCornerShape(12.dp))
        .background(Color.Gray.copy(alpha = 0.05f))
        .pressScale(onClick).padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Box(modifier = Modifier.size(30.dp).background(color(type), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Icon(icon(type), contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
        }
        Spacer(Modifier.height(4.dp))
        Text(type.label, color = appTextColor(), fontSize = 11.sp)
    }
}

/**
 * No `else` branch, so adding a `CareType` constant needs a new branch here and in `icon`. The
 * colours are read as plain values, so this needs no composable context.
 */
private fun color(type: CareType) = when (type) {
    CareType.DIAPER_WET -> appBlue
    CareType.DIAPER_DIRTY -> appGreen
    CareType.TEMPERATURE -> appOrange
    CareType.MEDICINE -> appRed
    CareType.BATH -> appCyan
    CareType.OTHER -> appGray
}

@Composable
private fun icon(type: CareType) = when (type) {
    CareType.DIAPER_WET -> painterResource(R.drawable.ic_l_droplets)
    CareType.DIAPER_DIRTY -> painterResource(R.drawable.ic_l_leaf)
    CareType.TEMPERATURE -> painterResource(R.drawable.ic_l_thermometer)
    CareType.MEDICINE -> painterResource(R.drawable.ic_l_pill)
    CareType.BATH -> painterResource(R.drawable.ic_l_bath)
    CareType.OTHER -> painterResource(R.drawable.ic_l_inbox)
}
