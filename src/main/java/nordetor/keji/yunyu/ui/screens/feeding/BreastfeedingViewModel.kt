/*
 * Times a breastfeeding session and stores it as a record in the local database. startRecording
 * launches a coroutine that refreshes elapsedSeconds about once a second from the stored start
 * time. stopRecording cancels that coroutine and takes a final reading. save writes elapsedSeconds
 * and the chosen side, tagged with the first stored baby's name, then resets the counter and runs
 * the callback. recentRecords exposes the stored records to the UI.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BreastSide
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BreastfeedingViewModel : ViewModel() {

    /**
     * Keeps the DAO query collected for 5 seconds after the last subscriber leaves, so a brief UI
     * recreation does not restart it, and starts as an empty list.
     */
    val recentRecords: StateFlow<List<BreastfeedingRecordEntity>> =
        DatabaseProvider.db().breastfeedingDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    var isRecording by mutableStateOf(false)
        private set

    /** 当前侧别 */
    var side by mutableStateOf(BreastSide.LEFT)

    /** 计时开始时间（毫秒） */
    private var startMillis: Long = 0L
    var elapsedSeconds by mutableStateOf(0L)
        private set

    private var tickJob: Job? = null

    /** 开始哺乳计时 */
    fun startRecording() {
        isRecording = true
        startMillis = System.currentTimeMillis()
        tickJob?.cancel()
        tickJob = viewModelScope.launch {
            while (isActive) {
                // Computed from the start time instead of counted tick by tick, so a late tick
                // cannot drift the total; for example, 2500 ms elapsed gives 2 seconds.
                elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000
                delay(1000)
            }
        }
    }

    /** 停止哺乳计时 */
    fun stopRecording() {
        tickJob?.cancel()
        tickJob = null
        // Only recomputes while a session is running, so a second stop call keeps the first final
        // value.
        if (isRecording) {
            elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000
        }
        isRecording = false
    }

    /** 删除记录 */
    fun delete(id: String) {
        viewModelScope.launch { try { DatabaseProvider.db().breastfeedingDao().deleteById(id) } catch (e: Exception) { e.printStackTrace() } }
    }

    fun save(onSaved: () -> Unit) {
        viewModelScope.launch {
            try {
                val baby = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()
                val babyName = baby?.name ?: ""

                DatabaseProvider.db().breastfeedingDao().insert(
                    BreastfeedingRecordEntity(
                        id = UUID.randomUUID().toString(),
                        duration = elapsedSeconds,
                        side = side.name,
                        babyName = babyName
                    )
                )

                // 重置计时器
                elapsedSeconds = 0L
                onSaved()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
