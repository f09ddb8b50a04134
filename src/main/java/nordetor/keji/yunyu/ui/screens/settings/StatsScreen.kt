/*
 * Builds a statistics screen from the feeding and sleep record lists that StatsViewModel exposes
 * as observable state. Totals for today and for this week are recomputed on every recomposition.
 * The seven-day per-day series and their averages are remembered and recomputed only when their
 * record list changes. Each series drives one BarRow per day, and hour-of-day counts over all
 * feeding records drive PieChartRow; both helpers are private and only take values already
 * computed here.
 */
package nordetor.keji.yunyu.ui.screens.settings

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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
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
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.StatBox
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.AppBlue
import nordetor.keji.yunyu.ui.theme.AppCyan
import nordetor.keji.yunyu.ui.theme.AppGreen
import nordetor.keji.yunyu.ui.theme.AppOrange
import nordetor.keji.yunyu.ui.theme.AppPink
import nordetor.keji.yunyu.ui.theme.AppPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import java.time.LocalDate
import java.util.Calendar

@Composable
fun StatsScreen(onBack: () -> Unit, viewModel: StatsViewModel = viewModel()) {
    val feedingRecords by viewModel.feedingRecords.collectAsState()
    val sleepRecords by viewModel.sleepRecords.collectAsState()

    val todayFeed = feedingRecords.count { DateFormats.isToday(it.timestamp) }
    // Amounts are summed as Double and truncated only at the end, so 120.5 + 90.7 gives 211.2 and
    // shows as 211.
    val totalFeed = feedingRecords.filter { DateFormats.isToday(it.timestamp) }.sumOf { it.totalAmount.toDouble() }.toInt()
    // Sleep is assigned to a day by its startDate alone, so a sleep crossing midnight counts
    // wholly toward the day it began. The summed durations are divided by 3600.0 and shown as
    // hours, so a total of 5400 shows as 1.5.
    val totalSleepToday = sleepRecords.filter { DateFormats.isToday(it.startDate) }.sumOf { it.duration } / 3600.0
    val weekFeed = feedingRecords.count { DateFormats.isThisWeek(it.timestamp) }
    val weekFeedAmount = feedingRecords.filter { DateFormats.isThisWeek(it.timestamp) }.sumOf { it.totalAmount.toDouble() }.toInt()
    val weekSleep = sleepRecords.filter { DateFormats.isThisWeek(it.startDate) }.sumOf { it.duration } / 3600.0

    // Yields exactly seven (date, amount) pairs with today first, and days with no records give
    // 0.0. Because the remember key is only feedingRecords, LocalDate.now() is read again only
    // when that list changes, so the window stays on the same days until then.
    val dailyFeeding = remember(feedingRecords) {
        val today = LocalDate.now()
        (0..6L).map { daysAgo ->
            val d = today.minusDays(daysAgo)
            d to feedingRecords.filter { DateFormats.toLocalDate(it.timestamp) == d }
                .sumOf { it.totalAmount.toDouble() }
        }
    }

    // Same seven-day shape as dailyFeeding, but it matches sleep records by startDate and converts
    // each day's summed duration with the same division by 3600.0.
    val dailySleep = remember(sleepRecords) {
        val today = LocalDate.now()
        (0..6L).map { daysAgo ->
            val d = today.minusDays(daysAgo)
            d to sleepRecords.filter { DateFormats.toLocalDate(it.startDate) == d }
                .sumOf { it.duration } / 3600.0
        }
    }

    // Both lists always hold seven entries, so the empty branch is not reached here and the mean
    // includes days with nothing recorded. For example, 700 ml on three days and 0 on four gives
    // 2100 / 7 = 300.
    val feedAvg = remember(dailyFeeding) { if (dailyFeeding.isEmpty()) 0.0 else dailyFeeding.sumOf { it.second } / dailyFeeding.size }
    val sleepAvg = remember(dailySleep) { if (dailySleep.isEmpty()) 0.0 else dailySleep.sumOf { it.second } / dailySleep.size }

    SubScreenScaffold("数据统计", onBack) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_sun), AppOrange, "今日统计")
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatBox(painterResource(R.drawable.ic_l_droplets), AppCyan, "$todayFeed", "次", Modifier.weight(1f))
                StatBox(painterResource(R.drawable.ic_l_coffee), AppOrange, "$totalFeed", "ml", Modifier.weight(1f))
                StatBox(painterResource(R.drawable.ic_l_moon), AppPurple, String.format("%.1f", totalSleepToday), "小时", Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_calendar), AppBlue, "本周统计")
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                StatBox(painterResource(R.drawable.ic_l_droplets), AppCyan, "$weekFeed", "次", Modifier.weight(1f))
                StatBox(painterResource(R.drawable.ic_l_coffee), AppOrange, "$weekFeedAmount", "ml", Modifier.weight(1f))
                StatBox(painterResource(R.drawable.ic_l_moon), AppPurple, String.format("%.1f", weekSleep), "小时", Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_trending_up), AppGreen, "喂养趋势")
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("日均: ${feedAvg.toInt()} ml", fontSize = 11.sp, color = AppGreen)
                Text("目标: 2000 ml", fontSize = 11.sp, color = appSecondaryTextColor())
            }
            Spacer(Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Bars are scaled against a fixed 2000 ml, so 500 ml fills a quarter of the track
                // and anything at or above 2000 fills it completely. Days below the seven-day
                // average are drawn grey.
                dailyFeeding.forEach { (date, amount) ->
                    BarRow(
                        date.format(DateFormats.dateFormatter),
                        "${amount.toInt()}",
                        (amount / 2000.0).coerceIn(0.0, 1.0),
                        listOf(AppCyan, AppBlue),
                        amount >= feedAvg
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_moon_star), AppPurple, "睡眠统计")
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text("日均: ${String.format("%.1f", sleepAvg)} 小时", fontSize = 11.sp, color = AppPurple)
                Text("建议: 14-17 小时", fontSize = 11.sp, color = appSecondaryTextColor())
            }
            Spacer(Modifier.height(8.dp))
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Sleep bars use 16 hours as full width, so 8 hours fills half the track, and the
                // same average comparison picks colour or grey.
                dailySleep.forEach { (date, hours) ->
                    BarRow(
                        date.format(DateFormats.dateFormatter),
                        String.format("%.1f", hours),
                        (hours / 16.0).coerceIn(0.0, 1.0),
                        listOf(AppPurple, AppPink),
                        hours >= sleepAvg
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_chart_bar), AppOrange, "喂养时段分布")
            Spacer(Modifier.height(14.dp))
            // The four hour ranges split 0 to 23 without overlap, so every record falls in exactly
            // one bucket and the four counts add up to feedingRecords.size. Hours come from a
            // Calendar in the device's default time zone. These counts cover all records, not only
            // today or this week, and they are recomputed on each recomposition.
            val morning = feedingRecords.count { val c = Calendar.getInstance().apply { timeInMillis = it.timestamp }; val h = c.get(Calendar.HOUR_OF_DAY); h in 6..11 }
            val afternoon = feedingRecords.count { val c = Calendar.getInstance().apply { timeInMillis = it.timestamp }; val h = c.get(Calendar.HOUR_OF_DAY); h in 12..17 }
            val evening = feedingRecords.count { val c = Calendar.getInstance().apply { timeInMillis = it.timestamp }; val h = c.get(Calendar.HOUR_OF_DAY); h in 18..23 }
            val night = feedingRecords.count { val c = Calendar.getInstance().apply { timeInMillis = it.timestamp }; val h = c.get(Calendar.HOUR_OF_DAY); h in 0..5 }
            // The empty check stops division by zero, and with records present the four ratios add
            // up to 1.
            if (feedingRecords.isNotEmpty()) {
                PieChartRow(listOf(
                    PieData("早晨", morning.toDouble() / feedingRecords.size, AppOrange),
                    PieData("下午", afternoon.toDouble() / feedingRecords.size, AppBlue),
                    PieData("晚上", evening.toDouble() / feedingRecords.size, AppPurple),
                    PieData("夜间", night.toDouble() / feedingRecords.size, AppCyan),
                ))
            } else {
                Text("暂无喂养数据", fontSize = 13.sp, color = appSecondaryTextColor())
            }
        }
    }
}

@Composable
private fun BarRow(dateLabel: String, valueLabel: String, ratio: Double, gradient: List<Color>, isAboveAverage: Boolean = true) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(dateLabel, modifier = Modifier.width(50.dp), color = appSecondaryTextColor(), fontSize = 11.sp)
        Box(
            modifier = Modifier.weight(1f).height(16.dp).clip(RoundedCornerShape(4.dp))
                .background(Color.Gray.copy(alpha = 0.1f))
        ) {
            // The fill width is a fraction of the track taken straight from ratio, and both
            // callers clamp it to 0 to 1 beforehand.
            Box(
                modifier = Modifier.fillMaxWidth(ratio.toFloat()).height(16.dp).clip(RoundedCornerShape(4.dp))
                    .background(if (isAboveAverage) Brush.horizontalGradient(gradient) else Brush.horizontalGradient(listOf(Color.Gray, Color.LightGray)))
            )
        }
        Text(valueLabel, modifier = Modifier.width(40.dp).padding(start = 6.dp), color = if (isAboveAverage) appSecondaryTextColor() else Color.Gray, fontSize = 11.sp)
    }
}

@Composable
private fun PieChartRow(data: List<PieData>) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(80.dp).clip(CircleShape).background(data.firstOrNull()?.color ?: AppCyan),
            contentAlignment = Alignment.Center
        ) {
            // Percentages are truncated rather than rounded, so 0.666 shows as 66%.
            Text("${((data.firstOrNull()?.ratio ?: 0.0) * 100).toInt()}%", fontSize = 14.sp, color = Color.White, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            data.forEach { d ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(d.color))
                    Spacer(Modifier.width(6.dp))
                    // Because each legend value is truncated on its own, the figures can add up to
                    // less than 100. Four equal quarters show 25% each, but three thirds and a
                    // zero show 33%, 33%, 33% and 0%.
                    Text("${d.label}: ${(d.ratio * 100).toInt()}%", fontSize = 12.sp, color = appSecondaryTextColor())
                }
            }
        }
    }
}
