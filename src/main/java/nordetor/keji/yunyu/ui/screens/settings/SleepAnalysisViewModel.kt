/*
 * Exposes every stored sleep record as a StateFlow for the sleep analysis screen.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.SleepRecordEntity

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SleepAnalysisViewModel : ViewModel() {

    /**
     * Starts as an empty list. WhileSubscribed(5000) keeps the query running for 5 s after the
     * last collector leaves, so a brief stop such as a rotation does not restart it.
     */
    val records: StateFlow<List<SleepRecordEntity>> = DatabaseProvider.db().sleepDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
}
