/*
 * Runs a fetal-kick counting session. start records the wall-clock start time and launches a
 * one-second ticker, tap counts kicks, and stopAndSave writes one record and then resets. The
 * Compose state fields drive the screen, while records streams saved sessions from the database.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.KickRecordEntity
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class KickViewModel : ViewModel() {
    private var startMillis: Long = 0L
    private var tickJob: Job? = null
    var isCounting by mutableStateOf(false); private set
    var count by mutableStateOf(0); private set
    var elapsedSeconds by mutableStateOf(0L); private set

    /**
     * Keeps the database query alive for five seconds after the last collector leaves, and emits
     * an empty list until the first result arrives.
     */
    val records: StateFlow<List<KickRecordEntity>> = DatabaseProvider.db().kickDao().getAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    val target = 6

    fun start() {
        isCounting = true
        count = 0
        elapsedSeconds = 0
        startMillis = System.currentTimeMillis()
        tickJob?.cancel()
        tickJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                // Derived from the stored start time rather than by summing delays, so tick drift
                // does not accumulate.
                elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000
                // 7200 seconds is two hours. The loop ends here, but isCounting stays true.
                if (elapsedSeconds >= 7200) {
                    // 2 小时到 → 停止计时，结论留在屏上，由"结束并保存"保存
                    return@launch
                }
            }
        }
    }

    /**
     * The first tap only starts a session; it does not count as a kick.
     */
    fun tap() { if (isCounting) count++ else start() }

    fun stopAndSave() {
        if (!isCounting && elapsedSeconds <= 0) return
        // Captured before reset zeroes the counters, because the insert runs later in a coroutine.
        val finalCount = count
        val duration = elapsedSeconds
        viewModelScope.launch {
            try {
                DatabaseProvider.db().kickDao().insert(
                    KickRecordEntity(UUID.randomUUID().toString(), startMillis, System.currentTimeMillis(), finalCount)
                )
            } catch (e: Exception) { e.printStackTrace() }
        }
        reset()
    }

    fun reset() {
        tickJob?.cancel(); tickJob = null
        isCounting = false
        count = 0
        elapsedSeconds = 0
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().kickDao().deleteById(id)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Reaching the target wins over the time limit, so six kicks at 7200 seconds reads as normal.
     */
    fun verdict(): String = when {
        count >= target -> "✅ 2 小时内已达 $target 次，胎动正常"
        elapsedSeconds >= 7200 -> "⚠️ 2 小时未达 $target 次，建议休息后重测或咨询医生"
        else -> "已数 $count 次，目标 $target 次（孕 28 周后每天数一次）"
    }
}
