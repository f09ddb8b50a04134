/*
 * Exposes the stored feeding and sleep records as state flows for a records screen, and deletes
 * single records by id, each delete in its own coroutine in viewModelScope. Top-level helpers
 * shape that data for display: one groups feeding records under day labels with today and
 * yesterday first, and two turn second counts into hour/minute or minute/second text.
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
import kotlinx.coroutines.launch

class RecordsViewModel : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream query alive for five seconds after the last
     * collector leaves, so a brief gap such as a rotation does not restart it; collectors see the
     * empty list until the first emission arrives.
     */
    val feedingRecords: StateFlow<List<FeedingRecordEntity>> =
        DatabaseProvider.db().feedingDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val sleepRecords: StateFlow<List<SleepRecordEntity>> =
        DatabaseProvider.db().sleepDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Returns at once and tells the caller nothing; if the delete throws, the trace is printed and
     * the row stays in the lists above.
     */
    fun deleteFeeding(id: String) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().feedingDao().deleteById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun deleteSleep(id: String) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().sleepDao().deleteById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/** 按天分组：今天、昨天在前，其余分组按标签升序排列 */
fun groupFeedingByDay(records: List<FeedingRecordEntity>): List<Pair<String, List<FeedingRecordEntity>>> {
    // Keys are whatever dayDescription returns, and groupBy keeps the input order inside each
    // group; empty input gives an empty result.
    val grouped = records.groupBy { r -> DateFormats.dayDescription(r.timestamp) }
    // Only keys exactly equal to these two literals get the leading slots.
    val todayGroup = grouped["今天"] ?: emptyList()
    val yesterdayGroup = grouped["昨天"] ?: emptyList()
    // Other labels are sorted as plain strings, not by date, so their order follows the label
    // text.
    val otherGroups = grouped.filterKeys { it != "今天" && it != "昨天" }
        .toList()
        .sortedBy { it.first }
    val result = mutableListOf<Pair<String, List<FeedingRecordEntity>>>()
    if (todayGroup.isNotEmpty()) result.add("今天" to todayGroup)
    if (yesterdayGroup.isNotEmpty()) result.add("昨天" to yesterdayGroup)
    result.addAll(otherGroups)
    return result
}

fun sleepDurationDescription(durationSeconds: Long): String {
    // For example, 3725 seconds gives h = 1 and m = 2, producing "1小时2分钟"; leftover seconds are
    // dropped, so 59 gives "0分钟".
    val h = durationSeconds / 3600
    val m = (durationSeconds % 3600) / 60
    return buildString {
        if (h > 0) append(h).append("小时")
        append(m).append("分钟")
    }
}

fun breastfeedingDurationDescription(durationSeconds: Long): String {
    // For example, 125 seconds gives m = 2 and s = 5, producing "2分5秒"; 45 gives just "45秒", since
    // the minute part is skipped when zero.
    val m = durationSeconds / 60
    val s = durationSeconds % 60
    return buildString {
        if (m > 0) append(m).append("分")
        append(s).append("秒")
    }
}
