/*
 * Turns the stored feeding and sleep records into plain-text summaries. Both lists are exposed as
 * StateFlows built with stateIn. Each report method takes the lists as parameters that default to
 * those flows' current values, so a caller can pass lists it has already collected. The today and
 * weekly reports filter by date through DateFormats before summing, and the full report counts
 * everything. Milk is printed cut to whole ml and sleep as hours to one decimal.
 */
package nordetor.keji.yunyu.ui.screens.records

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class ExportViewModel : ViewModel() {

    /**
     * Holds the empty list until something collects it, and reads from the DAO only while a
     * collector is active, staying live 5 seconds after the last one leaves. A report built from
     * the default argument before any collection therefore sees no records.
     */
    val feedingRecords: StateFlow<List<FeedingRecordEntity>> =
        DatabaseProvider.db().feedingDao().getAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val sleepRecords: StateFlow<List<SleepRecordEntity>> =
        DatabaseProvider.db().sleepDao().getAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Feeds are matched on timestamp but sleeps on startDate, so a sleep counts toward the day it
     * started, whatever its duration.
     */
    fun generateTodayReport(
        feeds: List<FeedingRecordEntity> = feedingRecords.value,
        sleeps: List<SleepRecordEntity> = sleepRecords.value
    ): String {
        val todayFeeds = feeds.filter { DateFormats.isToday(it.timestamp) }
        val todaySleeps = sleeps.filter { DateFormats.isToday(it.startDate) }
        val totalMilk = todayFeeds.sumOf { it.totalAmount }
        val feedingCount = todayFeeds.size
        val sleepTotal = todaySleeps.sumOf { it.duration }
        // Treats duration as seconds: sleeps of 5400 and 1800 give 7200 / 3600.0 = 2.0 hours.
        val sleepHours = sleepTotal / 3600.0

        return buildString {
            appendLine("🍼 今日宝宝记录")
            appendLine("━━━━━━━━━━━━━━")
            appendLine()
            appendLine("📊 喂养统计")
            appendLine("• 喂奶次数：$feedingCount 次")
            // toInt truncates, so 180.9 ml prints as 180.
            appendLine("• 总奶量：${totalMilk.toInt()} ml")
            appendLine()
            appendLine("😴 睡眠统计")
            appendLine("• 睡眠时长：${String.format("%.1f", sleepHours)} 小时")
            appendLine()
            appendLine("📝 详细记录")
            // Lists at most the first five of today's feeds, in the order the list already has;
            // the rest appear only in the totals above.
            todayFeeds.take(5).forEach { feed ->
                appendLine("• ${DateFormats.timeString(feed.timestamp)} 喂奶 ${feed.totalAmount.toInt()}ml")
            }
        }
    }

    fun generateWeeklyReport(
        feeds: List<FeedingRecordEntity> = feedingRecords.value,
        sleeps: List<SleepRecordEntity> = sleepRecords.value
    ): String {
        val weekFeeds = feeds.filter { DateFormats.isThisWeek(it.timestamp) }
        val weekSleeps = sleeps.filter { DateFormats.isThisWeek(it.startDate) }
        val weekMilk = weekFeeds.sumOf { it.totalAmount }
        val feedingCount = weekFeeds.size
        // Always divides by 7, as the sleep figure below does: 655 ml gives 93.
        val avgMilkPerDay = weekMilk / 7
        val sleepHours = weekSleeps.sumOf { it.duration } / 3600.0
        // 14 hours of sleep in the week gives 2.0 hours per day.
        val sleepPerDay = sleepHours / 7

        return buildString {
            appendLine("🍼 本周宝宝报告")
            appendLine("━━━━━━━━━━━━━━")
            appendLine()
            appendLine("📊 喂养统计")
            appendLine("• 喂奶次数：$feedingCount 次")
            appendLine("• 总奶量：${weekMilk.toInt()} ml")
            appendLine("• 日均奶量：${avgMilkPerDay.toInt()} ml")
            appendLine()
            appendLine("😴 睡眠统计")
            appendLine("• 总睡眠：${String.format("%.1f", sleepHours)} 小时")
            appendLine("• 日均睡眠：${String.format("%.1f", sleepPerDay)} 小时")
        }
    }

    /**
     * Applies no date filter, so every record in the lists passed in is counted.
     */
    fun generateFullReport(
        feeds: List<FeedingRecordEntity> = feedingRecords.value,
        sleeps: List<SleepRecordEntity> = sleepRecords.value
    ): String {
        val totalMilk = feeds.sumOf { it.totalAmount }
        val feedingCount = feeds.size
        val sleepHours = sleeps.sumOf { it.duration } / 3600.0

        return buildString {
            appendLine("🍼 宝宝成长记录")
            appendLine("━━━━━━━━━━━━━━")
            appendLine()
            appendLine("📊 总计统计")
            appendLine("• 总喂奶次数：$feedingCount 次")
            appendLine("• 总奶量：${totalMilk.toInt()} ml")
            appendLine("• 总睡眠：${String.format("%.1f", sleepHours)} 小时")
        }
    }
}
