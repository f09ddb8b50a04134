/*
 * Exposes TimerManager's shared feed and sleep timers to the feeding screen, and turns a wake-up
 * action into a saved sleep duration shown in a confirmation dialog. wakeUp sets the dialog text
 * before raising the flag, and dismissDialog lowers it.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.manager.TimerManager

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class FeedingTimerViewModel : ViewModel() {

                    val feedTimer = TimerManager.feedTimer
    val sleep = TimerManager.sleep

    /**
     * These are Compose state, so readers recompose when they change; the private setters leave
     * wakeUp and dismissDialog as the only writers.
     */
    var showSavedDialog by mutableStateOf(false)
        private set
    var savedDialogText by mutableStateOf("")
        private set

    fun dismissDialog() {
        showSavedDialog = false
    }

    fun wakeUp() {
        viewModelScope.launch {
            try {
                                // first() takes a single snapshot of the baby list rather than
                                // collecting updates, and when the list is empty an empty name is
                                // passed on.
                                val babies = DatabaseProvider.db().babyDao().getAll().first()
                val babyName = babies.firstOrNull()?.name ?: ""
                val duration = TimerManager.wakeUp(babyName)
                savedDialogText = "宝宝睡眠 ${TimerManager.formatHMS(duration)} 已保存"
                showSavedDialog = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
