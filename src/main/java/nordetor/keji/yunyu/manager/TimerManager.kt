/*
 * Keeps a process-wide feeding countdown and a sleep stopwatch, each published as a StateFlow and
 * refreshed by a coroutine loop that recomputes its value from the wall clock. bindContext has to
 * run first, because startFeedTimer, cancelFeedTimer, startSleep and wakeUp return early while no
 * context is held. The countdown schedules an alarm through NotificationManager. When the
 * countdown reaches zero, it resets its state, fires haptics and sound, and may post a notice. The
 * sleep start is persisted through PreferenceManager so restoreSleepState can resume it. wakeUp
 * saves a SleepRecordEntity and then clears that state.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.ranges.coerceAtLeast

object TimerManager {
    private var appContext: Context? = null

    fun bindContext(context: Context) {
        // Only the application context is stored, so this long-lived object holds no Activity.
        appContext = context.applicationContext
    }

    data class FeedTimerState(
        val isRunning: Boolean = false,
        val endTimeMillis: Long = 0L,
        val remainingSeconds: Long = 0,
        val selectedIntervalSeconds: Long = DEFAULT_INTERVAL
    )

    const val DEFAULT_INTERVAL = 3 * 3600L // 3 hours
    const val QUICK_INTERVAL = 15 * 60L // 15 minutes

    private val _feedTimer = MutableStateFlow(FeedTimerState())
    val feedTimer: StateFlow<FeedTimerState> = _feedTimer.asStateFlow()

    private var feedJob: Job? = null
    /**
     * With a SupervisorJob, a failure in one ticker does not cancel the other job launched in this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun selectInterval(seconds: Long) {
        // Interval changes are ignored while a countdown runs, so selectedIntervalSeconds keeps
        // matching the running timer.
        if (!_feedTimer.value.isRunning) {
            _feedTimer.update { it.copy(selectedIntervalSeconds = seconds) }
        }
    }

    val intervalOptions = listOf(
        1 * 3600L to "1小时",
        2 * 3600L to "2小时",
        3 * 3600L to "3小时",
        4 * 3600L to "4小时",
        5 * 3600L to "5小时",
        6 * 3600L to "6小时"
    )

    fun startFeedTimer(intervalSeconds: Long) {
        val context = appContext ?: return
        // For example, 10800 s gives endAt = now + 10,800,000 ms.
        val endAt = System.currentTimeMillis() + intervalSeconds * 1000
        _feedTimer.value = FeedTimerState(
            isRunning = true,
            endTimeMillis = endAt,
            remainingSeconds = intervalSeconds,
            selectedIntervalSeconds = intervalSeconds
        )
        // The hour count uses integer division, so QUICK_INTERVAL (900 s) passes 0.
        NotificationManager.scheduleFeedingAlarm(context, endAt, (intervalSeconds / 3600).toInt())
        // The previous loop is cancelled before a new one starts, so only one ticker writes
        // remainingSeconds.
        feedJob?.cancel()
        feedJob = scope.launch {
            while (isActive) {
                // Remaining time is derived from the end time instead of being decremented, so
                // delay drift does not build up. For example, 1,500 ms left shows 1, and anything
                // under 1,000 ms yields 0 and finishes.
                val remaining = ((_feedTimer.value.endTimeMillis - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
                if (remaining <= 0) {
                    // This passes the endAt captured by this launch, so a loop from an older timer
                    // is rejected by the check below.
                    onFeedTimerFinished(context, endAt)
                    break
                }
                _feedTimer.update { it.copy(remainingSeconds = remaining) }
                delay(250)
            }
        }
    }

    fun cancelFeedTimer() {
        val context = appContext ?: return
        NotificationManager.cancelFeedingAlarm(context)
        feedJob?.cancel()
        feedJob = null
        // This returns to idle but keeps the user's chosen interval.
        _feedTimer.value = FeedTimerState(selectedIntervalSeconds = _feedTimer.value.selectedIntervalSeconds)
    }

    internal fun onFeedTimerFinished(context: Context, endAtMillis: Long) {
        val current = _feedTimer.value
        // Ignore completions that belong to a timer that is no longer the current one
        if (!current.isRunning || current.endTimeMillis != endAtMillis) return
        // The interval is read before the state is reset, because the reset would otherwise be the
        // only source.
        val intervalSeconds = current.selectedIntervalSeconds
        NotificationManager.cancelFeedingAlarm(context)
        feedJob?.cancel()
        feedJob = null
        _feedTimer.value = FeedTimerState(selectedIntervalSeconds = intervalSeconds)
        HapticManager.success(context)
        AlarmSoundPlayer.play(context)
        // Intervals under 3600 s, such as 900 s, give 0 hours, so no notice is posted, while
        // haptics and sound above still fire.
        val hours = (intervalSeconds / 3600).toInt()
        if (hours > 0) {
            NotificationManager.postFeedingDone(context, hours)
        }
    }

    private val _sleep = MutableStateFlow(SleepState())
    val sleep: StateFlow<SleepState> = _sleep.asStateFlow()
    private var sleepJob: Job? = null

    data class SleepState(
        val isSleeping: Boolean = false,
        val startMillis: Long = 0L,
        val currentSeconds: Long = 0
    )

    fun startSleep() {
        val context = appContext ?: return
        val now = System.currentTimeMillis()
        PreferenceManager.saveSleepStart(context, now)
        _sleep.value = SleepState(isSleeping = true, startMillis = now)
        sleepJob?.cancel()
        sleepJob = scope.launch {
            while (isActive) {
                _sleep.update {
                    // Elapsed time is computed inside update from the current startMillis, so it
                    // follows whichever start the state holds.
                    val elapsed = (System.currentTimeMillis() - it.startMillis) / 1000
                    it.copy(currentSeconds = elapsed)
                }
                delay(1000)
            }
        }
    }

    /**
     * Returns the slept seconds, or 0 when no session is active, in which case no record is
     * inserted. endDate reads the clock a second time, so it can sit slightly after startMillis
     * plus duration.
     */
    suspend fun wakeUp(babyName: String): Long {
        val context = appContext ?: return 0L
        val s = _sleep.value
        val duration = if (s.isSleeping) (System.currentTimeMillis() - s.startMillis) / 1000 else 0L
        if (s.isSleeping) {
            DatabaseProvider.db().sleepDao().insert(
                SleepRecordEntity(
                    id = UUID.randomUUID().toString(),
                    startDate = s.startMillis,
                    endDate = System.currentTimeMillis(),
                    duration = duration,
                    babyName = babyName
                )
            )
        }
        // The preference is cleared and the loop stopped even when no session was active.
        PreferenceManager.clearSleepStart(context)
        sleepJob?.cancel()
        sleepJob = null
        _sleep.value = SleepState()
        return duration
    }

    /**
     * Uses the given context instead of appContext, so it works before bindContext. A stored start
     * of 0 or less means no session, and currentSeconds stays 0 until the first tick.
     */
    fun restoreSleepState(context: Context) {
        val start = PreferenceManager.getSleepStart(context)
        if (start > 0) {
            _sleep.value = SleepState(isSleeping = true, startMillis = start)
            sleepJob?.cancel()
            sleepJob = scope.launch {
                while (isActive) {
                    _sleep.update {
                        val elapsed = (System.currentTimeMillis() - it.startMillis) / 1000
                        it.copy(currentSeconds = elapsed)
                    }
                    delay(1000)
                }
            }
        }
    }

    /**
     * Hours are not wrapped: 3725 gives 01:02:05, and 90000 gives 25:00:00.
     */
    fun formatHMS(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val ss = seconds % 60
        return String.format("%02d:%02d:%02d", h, m, ss)
    }

    /**
     * Minutes are not capped at 59: 3725 gives 62:05.
     */
    fun formatMS(seconds: Long): String {
        val m = seconds / 60
        val ss = seconds % 60
        return String.format("%02d:%02d", m, ss)
    }
}
