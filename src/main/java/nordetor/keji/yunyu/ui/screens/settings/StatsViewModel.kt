/*
 * Exposes feeding and sleep records as StateFlows and computes today, this-week and last-seven-day
 * totals from their current values. Every getter reads .value synchronously. Results therefore
 * reflect the last emitted list, and they are empty or zero until something collects the flows.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats

import java.time.LocalDate

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class StatsViewModel : ViewModel() {

    val feedingRecords: StateFlow<List<FeedingRecordEntity>> = DatabaseProvider.db().feedingDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val sleepRecords: StateFlow<List<SleepRecordEntity>> = DatabaseProvider.db().sleepDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun getTodayFeedingCount(): Int = feedingRecords.value.count { DateFormats.isToday(it.timestamp) }
    /**
     * totalAmount is summed as a Double and toInt truncates the result, so 120.5 + 80.0 = 200.5
     * gives 200.
     */
    fun getTodayTotalMilk(): Int = feedingRecords.value.filter { DateFormats.isToday(it.timestamp) }.sumOf { it.totalAmount }.toInt()
    /**
     * Durations are in seconds: 5400 + 3600 = 9000 s gives 2.5 hours. A sleep is matched by its
     * startDate, so a night that starts before midnight counts wholly toward its start day.
     */
    fun getTodaySleepHours(): Double = sleepRecords.value.filter { DateFormats.isToday(it.startDate) }.sumOf { it.duration }.toDouble() / 3600.0

    fun getWeekFeedingCount(): Int = feedingRecords.value.count { DateFormats.isThisWeek(it.timestamp) }
    fun getWeekTotalMilk(): Int = feedingRecords.value.filter { DateFormats.isThisWeek(it.timestamp) }.sumOf { it.totalAmount }.toInt()
    fun getWeekSleepHours(): Double = sleepRecords.value.filter { DateFormats.isThisWeek(it.startDate) }.sumOf { it.duration }.toDouble() / 3600.0

    /**
     * Returns seven pairs with today first. A day with no records gets 0.0 instead of being left
     * out.
     */
    fun getLast7DaysMilk(): List<Pair<LocalDate, Double>> {
        return last7Days().map { date ->
            val total = feedingRecords.value.filter { DateFormats.toLocalDate(it.timestamp) == date }.sumOf { it.totalAmount }
            date to total
        }
    }

    fun getLast7DaysSleepHours(): List<Pair<LocalDate, Double>> {
        return last7Days().map { date ->
            val total = sleepRecords.value.filter { DateFormats.toLocalDate(it.startDate) == date }.sumOf { it.duration }
            date to total.toDouble() / 3600.0
        }
    }

    /**
     * Dates run from today back to six days ago, using the system default zone through
     * LocalDate.now.
     */
    private fun last7Days(): List<LocalDate> {
        val today = LocalDate.now()
        return (0..6).map { today.minusDays(it.toLong()) }
    }
}
