package nordetor.keji.yunyu.manager

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import nordetor.keji.yunyu.R

/**
 * 闹铃响铃音效播放器（使用 MediaPlayer 以 USAGE_ALARM 播放一次，播放完毕后自动释放）
 *
 * 使用方式：
 *   AlarmSoundPlayer.play(context)  → 开始响铃
 *   AlarmSoundPlayer.stop()          → 停止响铃
 */
object AlarmSoundPlayer {

    @Volatile
    private var player: MediaPlayer? = null

    fun play(context: Context) {
        // Any earlier player is released before a new one replaces it.
        stop()
        try {
            // The alarm attributes go in before create prepares the player; set afterwards they
            // would not take effect and the tone would play on the media stream.
            val app = context.applicationContext
            val mp = MediaPlayer.create(
                app, R.raw.alarm,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
                app.getSystemService(AudioManager::class.java)!!.generateAudioSessionId()
            ).apply {
                setVolume(1.0f, 1.0f)
                // After completion the field still points at this released player, so a later
                // stop() throws, and its catch absorbs that.
                setOnCompletionListener { it.release() }
            }
            mp.start()
            player = mp
        } catch (e: Exception) {
            // 音频资源缺失或初始化失败，静默忽略
            player = null
        }
    }

    fun stop() {
        try {
            player?.stop()
            player?.release()
        } catch (_: Exception) {
            // 已停止或已释放，忽略
        }
        // The field is cleared even when stop or release threw.
        player = null
    }
}
