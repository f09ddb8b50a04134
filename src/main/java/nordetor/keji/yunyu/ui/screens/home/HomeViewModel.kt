/*
 * Backs the home screen by exposing the baby, feeding and sleep tables as StateFlows tied to the
 * view model's scope, plus Compose state for the chosen baby and a sleep-saved dialog. The summary
 * getters read the flows' current values, so they return results based on empty lists until the
 * flows have collected from the database. Writes (wake-up, quick feeding save) run in
 * viewModelScope and print, then swallow, any exception.
 */
package nordetor.keji.yunyu.ui.screens.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.model.recommendedAmount
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.domain.WaterCalculator
import nordetor.keji.yunyu.manager.AppContext
import nordetor.keji.yunyu.manager.PreferenceManager
import nordetor.keji.yunyu.manager.TimerManager
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps the upstream query alive for five seconds after the last
     * collector leaves, so a brief gap does not restart it; until the first emission, value is the
     * empty list.
     */
    val babies: StateFlow<List<BabyProfileEntity>> = DatabaseProvider.db().babyDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val feedingRecords: StateFlow<List<FeedingRecordEntity>> = DatabaseProvider.db().feedingDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val sleepRecords: StateFlow<List<SleepRecordEntity>> = DatabaseProvider.db().sleepDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    var selectedBabyId by mutableStateOf<String?>(null)

    // Sleep state from TimerManager
    val sleep = TimerManager.sleep

    // Sleep saved dialog
    var showSleepSavedDialog by mutableStateOf(false)
        private set
    var sleepSavedText by mutableStateOf("")
        private set

    // Entry form state
    val entryTargetTemp = 40.0
    val entryHotTemp = 100.0
    val entryColdTemp = 25.0

    init {
        viewModelScope.launch {
            // Queries the DAO directly with first() rather than reading babies.value, which would
            // still hold its empty initial value at this point.
            val babyList = DatabaseProvider.db().babyDao().getAll().first()
            // The null check keeps any choice made through selectBaby before this query returns.
            if (babyList.isNotEmpty() && selectedBabyId == null) {
                selectedBabyId = babyList.first().id
            }
        }
    }

    fun dismissSleepDialog() { showSleepSavedDialog = false }

    fun wakeUp() {
        viewModelScope.launch {
            try {
                val baby = getSelectedBaby()
                // With no baby available, an empty name is passed to TimerManager.wakeUp.
                val name = baby?.name ?: ""
                val duration = TimerManager.wakeUp(name)
                sleepSavedText = "宝宝睡眠 ${TimerManager.formatHMS(duration)} 已保存"
                showSleepSavedDialog = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getLastRecipe(): FeedingRecordEntity? {
        // Treats the head of the DAO list as the most recent record; getNextFeeding relies on the
        // same ordering.
        return feedingRecords.value.firstOrNull()
    }

    fun quickSaveFeeding(onSaved: () -> Unit) {
        viewModelScope.launch {
            try {
                val last = getLastRecipe()
                val baby = getSelectedBaby()

                // Fallback chain for the amount: the last record's total, else the selected baby's
                // recommended amount, else 240.0.
                val total = last?.totalAmount
                    ?: baby?.recommendedAmount()
                    ?: 240.0

                // Each temperature falls back to its entry default on its own, but all three come
                // from the same last record when one exists.
                val hot = last?.hotTemp ?: entryHotTemp
                val cold = last?.coldTemp ?: entryColdTemp
                val target = last?.targetTemp ?: entryTargetTemp
                val r = WaterCalculator.calculate(target, hot, cold, total)

                DatabaseProvider.db().feedingDao().insert(FeedingRecordEntity(
                    id = UUID.randomUUID().toString(), targetTemp = target,
                    hotTemp = hot, coldTemp = cold, totalAmount = total,
                    hotAmount = r.hotAmount, coldAmount = r.coldAmount, babyName = baby?.name ?: "",
                ))
                // Runs only after the insert succeeds; if anything above throws, onSaved is never
                // called.
                onSaved()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun backupBanner(): String? {
        val last = PreferenceManager.lastBackupTime(AppContext.context)
        // Integer division floors to whole days: 10 days and 23 hours elapsed gives 10.
        val days = (System.currentTimeMillis() - last) / (24 * 3600_000)
        return when {
            // Checked first because with last at 0 the elapsed time counts from the epoch and
            // would give a huge day count.
            last == 0L -> "尚未备份过，建议立即备份数据"
            days >= 7 -> "已 $days 天未备份，点击立即备份"
            else -> null
        }
    }

    fun getSelectedBaby(): BabyProfileEntity? {
        // Falls back to the first baby when selectedBabyId is null or matches no baby.
        return babies.value.find { it.id == selectedBabyId } ?: babies.value.firstOrNull()
    }

    fun selectBaby(id: String) { selectedBabyId = id }

    fun getTodayFeedingCount(): Int = feedingRecords.value.count { DateFormats.isToday(it.timestamp) }
    /**
     * Amounts are summed as Double, then truncated: 120.5 + 100.8 = 221.3 gives 221.
     */
    fun getTodayTotalMilk(): Int = feedingRecords.value.filter { DateFormats.isToday(it.timestamp) }.sumOf { it.totalAmount }.toInt()
    /**
     * Sleeps are filtered by start date, so one that began yesterday adds nothing to today; 5400
     * summed gives 1.5.
     */
    fun getTodaySleepHours(): Double = sleepRecords.value.filter { DateFormats.isToday(it.startDate) }.sumOf { it.duration } / 3600.0

    fun getNextFeeding(): NextFeeding {
        val last = feedingRecords.value.firstOrNull() ?: return NextFeeding("暂无记录", false)
        // next feeding is due 3 hours after the latest record
        val nextMs = last.timestamp + 3 * 3600 * 1000
        if (nextMs <= System.currentTimeMillis()) return NextFeeding("该喂奶了！", true)
        val remaining = nextMs - System.currentTimeMillis()
        // Worked example: 5,580,000 ms remaining gives h = 1 and m = 33.
        val h = (remaining / 3600_000).toInt()
        val m = ((remaining % 3600_000) / 60_000).toInt()
        return NextFeeding("${h}小时${m}分钟后", false)
    }

    val entryTotalAmount: Double get() {
        // Recomputed on every read, so it follows changes to the selected baby.
        getSelectedBaby()?.let { return it.recommendedAmount() }
        return 240.0
    }
    /**
     * Always uses the fixed 40, 100 and 25 temperatures, never those of the last record.
     */
    val entryResult: WaterCalculator.Result get() =
        WaterCalculator.calculate(entryTargetTemp, entryHotTemp, entryColdTemp, entryTotalAmount)

    data class NextFeeding(val text: String, val isOverdue: Boolean)
}
