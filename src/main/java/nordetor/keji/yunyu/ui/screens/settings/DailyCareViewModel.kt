/*
 * Keeps daily care records as a StateFlow and derives a recent slice and today's per-type counts
 * from its current value. quickSave inserts a record tagged with a care type and the first baby's
 * name. delete removes a record by id. Writes run in viewModelScope and print exceptions instead
 * of passing them on.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.CareType
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

class DailyCareViewModel : ViewModel() {

    val records: StateFlow<List<DailyCareRecordEntity>> = DatabaseProvider.db().dailyCareDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Reads the cached value at each access, so it is empty until records has a collector and has
     * emitted. It returns the first eight items in the DAO's order.
     */
    val recentRecords: List<DailyCareRecordEntity>
        get() = records.value.take(8)

    /**
     * Counts only records from today whose stored type string maps to type. For example, three
     * matching rows today and one yesterday give 3.
     */
    fun todayCount(type: CareType): Int {
        return records.value.count {
            DateFormats.isToday(it.timestamp) && CareType.safeValueOf(it.careType) == type
        }
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().dailyCareDao().deleteById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun quickSave(type: CareType) {
        viewModelScope.launch {
            try {
                // Records are attributed to the first stored baby profile, if any.
                val baby = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()
                // With no profile, babyName is stored as an empty string. The timestamp is not
                // passed here, so it is left to the entity's defaults.
                DatabaseProvider.db().dailyCareDao().insert(
                    DailyCareRecordEntity(
                        id = UUID.randomUUID().toString(),
                        careType = type.name,
                        babyName = baby?.name ?: ""
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
