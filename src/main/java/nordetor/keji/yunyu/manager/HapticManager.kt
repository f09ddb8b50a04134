/*
 * Plays one non-repeating waveform of 60 ms on, 80 ms off, then 60 ms on, and does nothing when
 * there is no vibrator service or hardware.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * 触感反馈：计时结束等成功提示时短震两下。
 */
object HapticManager {
    fun success(context: Context) {
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        if (!vibrator.hasVibrator()) return
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 60, 80, 60), -1))
    }
}
