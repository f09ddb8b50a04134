/*
 * Keeps one process-wide white-noise playback state in a StateFlow and drives WhiteNoiseService
 * through its companion helpers. Each public call updates the state first, then sends the matching
 * start, volume or stop request to the service. While a sleep timer is set and playback is on, a
 * coroutine counts remainingSeconds down once per second. At zero it marks playback off and stops
 * the service through the stored application context. The service schedules its own auto-stop from
 * the same minutes, so two timers run side by side, and appContext must be set by bindContext or
 * an earlier play before selectTimer or the countdown can reach the service.
 */
package nordetor.keji.yunyu.manager

import android.content.Context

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

/**
 * 全局白噪音状态管理单例
 */
object WhiteNoiseManager {

    /**
     * sleepTimerMinutes of 0 means no timer. remainingSeconds is reset to 0 by pause, by
     * selectTimer(0) and when the countdown ends.
     */
    data class State(
        val isPlaying: Boolean = false,
        val volume: Float = 0.5f,
        val selectedSound: String = "雨声",
        val sleepTimerMinutes: Int = 30,  // 0=持续播放
        val remainingSeconds: Long = 0L
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Minutes paired with display labels; the 0 entry is the no-timer choice that selectTimer
     * handles by clearing the countdown.
     */
    val timerOptions = listOf(
        15 to "15分钟", 30 to "30分钟", 60 to "1小时", 120 to "2小时", 0 to "持续播放"
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var countdownJob: Job? = null
    /**
     * Holds the application context rather than a caller's context, because the countdown
     * coroutine may stop the service after the caller is gone.
     */
    private var appContext: Context? = null

    /** 绑定应用上下文（用于定时器到期后停止 Service）*/
    fun bindContext(context: Context) {
        appContext = context.applicationContext
    }

    fun togglePlay(context: Context) {
        val current = _state.value
        if (current.isPlaying) {
            pause(context)
        } else {
            play(context)
        }
    }

    private fun play(context: Context) {
        appContext = context.applicationContext
        val s = _state.value
        _state.update { it.copy(isPlaying = true) }
        // A name missing from sounds sends -1 as the resource id.
        val res = WhiteNoiseService.sounds[s.selectedSound] ?: -1
        WhiteNoiseService.start(context, res, s.volume, s.sleepTimerMinutes)
        // Must follow setting isPlaying to true, because startCountdownIfNeeded returns early when
        // playback is off.
        startCountdownIfNeeded()
    }

    private fun pause(context: Context) {
        countdownJob?.cancel()
        countdownJob = null
        _state.update { it.copy(isPlaying = false, remainingSeconds = 0L) }
        WhiteNoiseService.stop(context)
    }

    fun stop(context: Context) = pause(context)

    fun setVolume(context: Context, value: Float) {
        _state.update { it.copy(volume = value) }
        if (_state.value.isPlaying) {
            WhiteNoiseService.setVolume(context, value)
        }
    }

    fun selectSound(context: Context, name: String) {
        // Picking the current sound is a no-op, so the service is not restarted.
        if (name == _state.value.selectedSound) return
        val wasPlaying = _state.value.isPlaying
        // pause clears the countdown and stops the service, then play starts the new sound and
        // restarts the countdown from the full timer length.
        if (wasPlaying) pause(context)
        _state.update { it.copy(selectedSound = name) }
        if (wasPlaying) play(context)
    }

    fun selectTimer(minutes: Int) {
        _state.update { it.copy(sleepTimerMinutes = minutes) }
        // The service set its own auto-stop when started, so a playing one is started again with
        // the new length.
        if (_state.value.isPlaying) appContext?.let { play(it) }
        // For example, 60 minutes sets remainingSeconds to 3600. When not playing,
        // startCountdownIfNeeded returns early, so the value is shown but does not tick.
        if (minutes > 0) {
            _state.update { it.copy(remainingSeconds = minutes * 60L) }
            startCountdownIfNeeded()
        } else {
            countdownJob?.cancel()
            countdownJob = null
            _state.update { it.copy(remainingSeconds = 0L) }
        }
    }

    private fun startCountdownIfNeeded() {
        // Cancelling first keeps at most one countdown coroutine writing to the state.
        countdownJob?.cancel()
        val timerMin = _state.value.sleepTimerMinutes
        if (timerMin <= 0 || !_state.value.isPlaying) return
        _state.update { it.copy(remainingSeconds = timerMin * 60L) }
        countdownJob = scope.launch {
            while (isActive) {
                delay(1000)
                // coerceAtLeast keeps the value from going below 0.
                _state.update { it.copy(remainingSeconds = (it.remainingSeconds - 1).coerceAtLeast(0L)) }
                if (_state.value.remainingSeconds <= 0L) {
                    countdownJob?.cancel(); countdownJob = null
                    _state.update { it.copy(isPlaying = false, remainingSeconds = 0L) }
                    // Any exception from stopping the service is swallowed inside the coroutine.
                    try { appContext?.let { WhiteNoiseService.stop(it) } } catch (_: Exception) {}
                    break
                }
            }
        }
    }

    /**
     * Whole minutes only, e.g. 3725 s gives h=1, m=2 and "1小时2分钟". Anything under a minute shows
     * "0分钟", and the hour part is left out when h is 0.
     */
    fun formatCountdown(seconds: Long): String {
        val h = seconds / 3600; val m = (seconds % 3600) / 60
        return (if (h > 0) "${h}小时" else "") + "${m}分钟"
    }
}
