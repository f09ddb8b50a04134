/*
 * Shows a sleep analysis screen for the baby: it collects sleep records from
 * SleepAnalysisViewModel, reduces them into one SleepStats summary each time the list changes, and
 * lays that summary out in four cards covering today, the quality score, period totals and advice.
 * The private calculation functions each read the same record list on their own and return a score
 * or a label. The screen then passes the finished SleepStats to getQualityDescription and
 * generateSleepSuggestions. Durations are treated as seconds and shown as hours, and start times
 * are epoch milliseconds read through Calendar in the device's default time zone.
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.StatBox
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import java.util.Calendar

/**
 * 睡眠质量分析页
 */
@Composable
fun SleepAnalysisScreen(
    onBack: () -> Unit,
    viewModel: SleepAnalysisViewModel = viewModel()
) {
    // Recomposes whenever the view model emits a new list, and everything below is derived from
    // this one snapshot.
    val records by viewModel.records.collectAsState()

    // Keyed on the list, so the filters and scores run again only when the records change, not on
    // every recomposition. An empty list gives null, and the UI never reads that because it takes
    // the empty branch first.
    val stats = remember(records) {
        if (records.isEmpty()) null else {
            // Only the start time is tested, so a sleep that began yesterday evening counts in
            // full toward yesterday even if it ended today.
            val todaySleep = records.filter { DateFormats.isToday(it.startDate) }
            val weekSleep = records.filter { DateFormats.isThisWeek(it.startDate) }
            // This is a rolling window of the last 30 days from now, not the calendar month, so a
            // record from 31 days ago drops out even if it falls in the current month.
            val monthSleep = records.filter { it.startDate >= System.currentTimeMillis() - 30 * 24 * 3600 * 1000L }
            // Durations are summed in seconds and divided once, e.g. 5400 + 3600 = 9000 s gives
            // 2.5 hours.
            val todayHours = (todaySleep.sumOf { it.duration } / 3600.0)
            val weekHours = (weekSleep.sumOf { it.duration } / 3600.0)
            val monthHours = (monthSleep.sumOf { it.duration } / 3600.0)
            // This is the mean per record. The Long total is divided by the count before
            // converting to hours, so it truncates to whole seconds, e.g. 3600 and 3601 give 7201
            // / 2 = 3600 s, which is 1.0 hour. records is non-empty here, so the count is never
            // zero.
            val avgDuration = (records.sumOf { it.duration } / records.size / 3600.0)
            val qualityScore = calculateSleepQuality(records)
            val bestSleepPeriod = findBestSleepPeriod(records)
            val regularityScore = calculateRegularityScore(records)

            SleepStats(
                todayHours = todayHours,
                weekHours = weekHours,
                monthHours = monthHours,
                avgDuration = avgDuration,
                qualityScore = qualityScore,
                bestSleepPeriod = bestSleepPeriod,
                regularityScore = regularityScore,
                totalRecords = records.size
            )
        }
    }

    SubScreenScaffold(title = "睡眠质量分析", onBack = onBack) {
        Spacer(Modifier.height(8.dp))

        if (records.isEmpty()) {
            EmptyState(
                icon = painterResource(R.drawable.ic_l_moon),
                iconColor = appPurple,
                title = "暂无睡眠记录",
                subtitle = "开始记录宝宝的睡眠，查看质量分析"
            )
        } else {
            // stats is non-null whenever records is non-empty, since both come from the same
            // snapshot, so this let always runs in this branch.
            stats?.let { s ->
                // 今日睡眠概览
                AppCard {
                    SectionHeader(
                        icon = painterResource(R.drawable.ic_l_sun), iconColor = appOrange,
                        title = "今日睡眠"
                    )
                    Spacer(Modifier.height(12.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // %.1f rounds to one decimal using the default locale, e.g. 2.46 hours
                        // shows as 2.5.
                        StatBox(
                            icon = painterResource(R.drawable.ic_l_moon), iconColor = appPurple,
                            value = "%.1f".format(s.todayHours), label = "小时",
                            modifier = Modifier.weight(1f)
                        )
                        StatBox(
                            icon = painterResource(R.drawable.ic_l_clock), iconColor = appBlue,
                            value = s.totalRecords.toString(), label = "总记录",
                            modifier = Modifier.weight(1f)
                        )
                        StatBox(
                            icon = painterResource(R.drawable.ic_l_trending_up), iconColor = appGreen,
                            value = "${s.qualityScore}%", label = "质量",
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 睡眠质量评分
                AppCard {
                    SectionHeader(
                        icon = painterResource(R.drawable.ic_l_star), iconColor = appPink,
                        title = "睡眠质量评分"
                    )
                    Spacer(Modifier.height(16.dp))

                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // 评分圆环
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.sweepGradient(
                                        listOf(
                                            appPurple.copy(alpha = 0.2f),
                                            appPurple,
                                            appPurple.copy(alpha = 0.2f)
                                        )
                                    )
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(
                                    s.qualityScore.toString(),
                                    color = appPurple, fontSize = 32.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text("分", color = appSecondaryTextColor(), fontSize = 12.sp)
                            }
                        }

                        Spacer(Modifier.height(12.dp))

                        // 评分描述
                        Text(
                            text = getQualityDescription(s.qualityScore),
                            color = appSecondaryTextColor(),
                            fontSize = 14.sp
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 睡眠统计详情
                AppCard {
                    SectionHeader(
                        icon = painterResource(R.drawable.ic_l_calendar), iconColor = appBlue,
                        title = "睡眠统计"
                    )
                    Spacer(Modifier.height(12.dp))

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each value arrives as finished text, and StatRow only places it.
                        StatRow("本周睡眠", "%.1f".format(s.weekHours) + " 小时")
                        StatRow("本月睡眠", "%.1f".format(s.monthHours) + " 小时")
                        StatRow("平均时长", "%.1f".format(s.avgDuration) + " 小时/次")
                        StatRow("睡眠规律性", "${s.regularityScore}%")
                        StatRow("最佳时段", s.bestSleepPeriod)
                    }
                }

                Spacer(Modifier.height(16.dp))

                // 睡眠建议
                AppCard {
                    SectionHeader(
                        icon = painterResource(R.drawable.ic_l_book), iconColor = appGreen,
                        title = "睡眠建议"
                    )
                    Spacer(Modifier.height(12.dp))

                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Builds three to five lines from the summary alone, not from the raw
                        // records.
                        generateSleepSuggestions(s).forEach { suggestion ->
                            Text("• $suggestion", color = appSecondaryTextColor(), fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun StatRow(label: String, value: String) {
    // The label takes all spare width through weight(1f), which pushes the value to the right edge
    // of the full-width row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(cardBackgroundColor())
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp)
        Text(value, color = appPurple, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

// ==================== 计算函数 ====================

private fun calculateSleepQuality(records: List<SleepRecordEntity>): Int {
    if (records.isEmpty()) return 0

    // The list comes newest first, so these are the 20 most recent entries, or all if fewer.
    val recentRecords = records.take(20)
    // The bands below are for a day's total sleep, so the records are summed per day first.
    val avgDuration = recentRecords.groupBy { DateFormats.toLocalDate(it.startDate) }.values
        .map { day -> day.sumOf { it.duration } }.average() / 3600.0

    // 睡眠时长评分（0-30分）
    val durationScore = when {
        // The bands overlap and when takes the first match. A daily average of 13 h scores 30. A
        // 17 h average misses 12..16 and scores 25. A 9 h average scores 20, and 7 h or 21 h each
        // score 10.
        avgDuration in 12.0..16.0 -> 30
        avgDuration in 10.0..18.0 -> 25
        avgDuration in 8.0..20.0 -> 20
        else -> 10
    }

    // 睡眠规律性评分（0-30分）
    // Each start hour moves by a whole day to lie within 12 hours of the first, so 23 and 0 count
    // as 1 hour apart, not 23.
    val times = recentRecords.map {
        // Calendar uses the default time zone, so the same record can fall in a different hour on
        // a device set to another zone.
        val cal = Calendar.getInstance().apply { timeInMillis = it.startDate }
        cal.get(Calendar.HOUR_OF_DAY)
    }.let { t -> t.map { it + 24 * Math.round((t[0] - it) / 24.0).toInt() } }
    val avgTime = times.average()
    // This is the population variance of the start hours, in hours squared. E.g. 20, 21 and 22
    // have a mean of 21 and a variance of (1 + 0 + 1) / 3 ≈ 0.67, which scores 30.
    val variance = times.sumOf { (it - avgTime) * (it - avgTime) } / times.size
    val durationAndRegularityScore = durationScore + when {
        variance < 2.0 -> 30
        variance < 4.0 -> 25
        variance < 6.0 -> 20
        else -> 10
    }

    // 睡眠质量评分（基于已结束记录的平均时长）
    val finishedRecords = recentRecords.filter { it.endDate != null }
    // Records without an endDate are left out of this part. If none is finished, the average is 0
    // and the score falls to 20. The Long division truncates to whole seconds.
    val avgRecordDuration = if (finishedRecords.isNotEmpty()) {
        finishedRecords.sumOf { it.duration } / finishedRecords.size
    } else 0L
    val qualityScore = when {
        // The bounds are strict, so exactly 7200 s scores 35, not 40.
        avgRecordDuration > 7200 -> 40  // 平均2小时以上
        avgRecordDuration > 5400 -> 35  // 1.5-2小时
        avgRecordDuration > 3600 -> 30  // 1-1.5小时
        else -> 20
    }

    // The three parts add up to between 40 (10 + 10 + 20) and 100 (30 + 30 + 40).
    return (durationAndRegularityScore + qualityScore).coerceIn(0, 100)
}

private fun calculateRegularityScore(records: List<SleepRecordEntity>): Int {
    // Fewer than three records give a neutral 50 instead of a variance taken from one or two
    // points.
    if (records.size < 3) return 50

    // Only the first ten records count, which is half the window the quality score uses.
    val recentRecords = records.take(10)
    // As above, each start moves by a whole day to within 12 hours of the first.
    val startTimes = recentRecords.map {
        val cal = Calendar.getInstance().apply { timeInMillis = it.startDate }
        // Minutes are kept as a fraction, so 21:30 becomes 21.5 and starts within the same hour
        // still differ.
        cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE) / 60.0
    }.let { t -> t.map { it + 24 * Math.round((t[0] - it) / 24) } }

    val avgTime = startTimes.average()
    // E.g. 19.5, 20.0 and 20.5 have a mean of 20.0 and a variance of (0.25 + 0 + 0.25) / 3 ≈ 0.17,
    // which returns 95.
    val variance = startTimes.sumOf { (it - avgTime) * (it - avgTime) } / startTimes.size

    // Only 95, 85, 75, 65 or 50 can come out. The under-60 suggestion in generateSleepSuggestions
    // therefore fires only at 50, and the at-least-80 one only at 95 or 85.
    return when {
        variance < 1.0 -> 95
        variance < 2.0 -> 85
        variance < 4.0 -> 75
        variance < 6.0 -> 65
        else -> 50
    }
}

private fun findBestSleepPeriod(records: List<SleepRecordEntity>): String {
    if (records.isEmpty()) return "暂无数据"

    // Counts records per start hour over the whole list, not just the recent ones the scores use.
    val timeSlots = mutableMapOf<Int, Int>()
    records.forEach {
        val hour = Calendar.getInstance().apply { timeInMillis = it.startDate }.get(Calendar.HOUR_OF_DAY)
        timeSlots[hour] = (timeSlots[hour] ?: 0) + 1
    }

    // mutableMapOf keeps insertion order and maxByOrNull returns the first largest entry, so on a
    // tie the hour that appears first in the list wins.
    val bestHour = timeSlots.maxByOrNull { it.value }?.key ?: 20

    // Hours 0 to 5 fall through to the else branch. E.g. a best hour of 13 reads 中午 13:00, and 3
    // reads 凌晨 3:00.
    return when (bestHour) {
        in 6..8 -> "早晨 ${bestHour}:00"
        in 9..11 -> "上午 ${bestHour}:00"
        in 12..14 -> "中午 ${bestHour}:00"
        in 15..17 -> "下午 ${bestHour}:00"
        in 18..20 -> "傍晚 ${bestHour}:00"
        in 21..23 -> "晚上 ${bestHour}:00"
        else -> "凌晨 ${bestHour}:00"
    }
}

private fun getQualityDescription(score: Int): String {
    // The thresholds are checked from the top, so 85 reads as 良好. calculateSleepQuality never
    // returns less than 40, so the last text covers 40 to 59.
    return when {
        score >= 90 -> "优秀！宝宝睡眠质量非常好"
        score >= 80 -> "良好！宝宝睡眠习惯很棒"
        score >= 70 -> "一般，可以适当调整"
        score >= 60 -> "需要关注，建议优化睡眠环境"
        else -> "较差，建议咨询医生"
    }
}

private fun generateSleepSuggestions(stats: SleepStats): List<String> {
    val suggestions = mutableListOf<String>()

    // avgDuration is the mean per record in hours, and values from 1.5 to 4.0 add no line here.
    if (stats.avgDuration < 1.5) {
        suggestions.add("宝宝单次睡眠较短，建议检查是否有干扰因素")
    } else if (stats.avgDuration > 4.0) {
        suggestions.add("宝宝单次睡眠较长，注意观察是否需要喂奶")
    }

    // Scores of 65 and 75 add nothing in this block.
    if (stats.regularityScore < 60) {
        suggestions.add("睡眠时间不够规律，建议建立固定的睡前仪式")
    } else if (stats.regularityScore >= 80) {
        suggestions.add("宝宝睡眠规律性很好，继续保持")
    }

    // Unlike the two blocks above, this one always adds exactly one line.
    if (stats.qualityScore >= 80) {
        suggestions.add("睡眠质量优秀，宝宝发育良好")
    } else if (stats.qualityScore >= 60) {
        suggestions.add("睡眠质量尚可，可以尝试优化睡眠环境")
    } else {
        suggestions.add("睡眠质量需要提升，建议保持安静、舒适的睡眠环境")
    }

    suggestions.add("保持卧室温度在22-26°C，湿度50-60%")
    suggestions.add("建立规律的睡前程序，如洗澡、按摩、讲故事")

    // At most 1 + 1 + 1 + 2 = 5 lines are built and at least three, so take(5) keeps every one of
    // them.
    return suggestions.take(5)
}
