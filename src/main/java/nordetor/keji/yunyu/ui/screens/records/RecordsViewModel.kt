package nordetor.keji.yunyu.ui.screens.records

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class RecordsViewModel : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the query running for five seconds after the last collector
     * leaves, so a quick resubscribe such as a rotation does not restart it. Collectors see
     * emptyList until the first database emission.
     */
    val feedingRecords: StateFlow<List<FeedingRecordEntity>> =
        DatabaseProvider.db().feedingDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val sleepRecords: StateFlow<List<SleepRecordEntity>> =
        DatabaseProvider.db().sleepDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Failures are only printed, so the caller gets no signal. A delete still pending when the
     * ViewModel is cleared is cancelled with viewModelScope.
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
