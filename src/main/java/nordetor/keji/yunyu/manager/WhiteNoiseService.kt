/*
 * Foreground service that plays one looping raw audio resource with MediaPlayer. Callers use the
 * companion helpers, which build Intents. A start intent carries resource id, volume and sleep
 * minutes; a set-volume intent changes the live player; any other action, or a null intent, makes
 * the service call stopSelf. On start the service begins playback, enters the foreground with a
 * media-playback notification, and posts a main-looper Handler callback that calls stopSelf after
 * the sleep minutes. Whether it ends through stopService or that callback, onDestroy removes the
 * callback, releases the player and cancels the notification.
 */
package nordetor.keji.yunyu.manager

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import nordetor.keji.yunyu.R

/**
 * 白噪音后台播放服务
 * 支持：
 * - START: 开始播放（指定音频资源 + 音量 + 定时时长）
 * - STOP: 停止播放
 * - 自动定时停止
 *
 * 由外部通过 startForegroundService / stopService 控制生命周期。
 */
class WhiteNoiseService : Service() {

    companion object {
        const val ACTION_START = "nordetor.keji.yunyu.WHITE_NOISE_START"
        const val ACTION_STOP = "nordetor.keji.yunyu.WHITE_NOISE_STOP"
        const val ACTION_SET_VOLUME = "nordetor.keji.yunyu.WHITE_NOISE_SET_VOLUME"

        /**
         * These keys must match the getIntExtra/getFloatExtra reads in onStartCommand.
         */
        const val EXTRA_SOUND_RES = "sound_res"
        const val EXTRA_VOLUME = "volume"
        const val EXTRA_SLEEP_MINUTES = "sleep_minutes"

        /** 可用白噪音列表（名称 → 资源ID） */
        val sounds: Map<String, Int> = linkedMapOf(
            "雨声" to R.raw.rain,
            "海浪" to R.raw.ocean,
            "森林" to R.raw.forest,
            "白噪音" to R.raw.white_noise,
            "摇篮曲" to R.raw.lullaby,
            "心跳" to R.raw.heartbeat,
        )

        fun start(context: Context, soundRes: Int, volume: Float, sleepMinutes: Int = 0) {
            val i = Intent(context, WhiteNoiseService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_SOUND_RES, soundRes)
                putExtra(EXTRA_VOLUME, volume)
                putExtra(EXTRA_SLEEP_MINUTES, sleepMinutes)
            }
            // A service started this way must call startForeground soon; onStartCommand does so on
            // every ACTION_START through startAsForeground.
            context.startForegroundService(i)
        }

        fun setVolume(context: Context, volume: Float) {
            try {
                val i = Intent(context, WhiteNoiseService::class.java).apply {
                    action = ACTION_SET_VOLUME
                    putExtra(EXTRA_VOLUME, volume)
                }
                // Any exception from startService is swallowed, so a volume change never throws to
                // the caller.
                context.startService(i)
            } catch (_: Exception) {}
        }

        fun stop(context: Context) {
            try {
                val i = Intent(context, WhiteNoiseService::class.java)
                // Ends the service directly rather than sending ACTION_STOP; cleanup then happens
                // in onDestroy.
                context.stopService(i)
            } catch (_: Exception) {}
        }
    }

    private var player: MediaPlayer? = null
    /**
     * Compared with the incoming resource to decide whether the existing player can be reused. It
     * matters only once player is non-null.
     */
    private var currentSoundRes: Int = R.raw.rain
    /**
     * Main-looper handler, so the auto-stop callback runs stopSelf on the main thread.
     */
    private var stopHandler = Handler(Looper.getMainLooper())
    private var stopRunnable: Runnable? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // Missing extras fall back to the rain resource, volume 0.5 and 0 minutes, which
                // means no auto-stop.
                val sound = intent.getIntExtra(EXTRA_SOUND_RES, R.raw.rain)
                val volume = intent.getFloatExtra(EXTRA_VOLUME, 0.5f)
                val sleepMin = intent.getIntExtra(EXTRA_SLEEP_MINUTES, 0)
                startPlayback(sound, volume)
                startAsForeground()

                // 定时器
                scheduleAutoStop(sleepMin)
            }
            ACTION_SET_VOLUME -> {
                val vol = intent.getFloatExtra(EXTRA_VOLUME, 0.5f)
                // If no player exists yet, the volume request does nothing and is not stored.
                player?.setVolume(vol, vol)
                // 不停止 Service，不重新设置定时器
            }
            else -> {
                // ACTION_STOP or null → 停止服务
                stopSelf()
            }
        }
        // START_NOT_STICKY: if the system kills the process, the service is not recreated with a
        // null intent.
        return START_NOT_STICKY
    }

    private fun startPlayback(soundRes: Int, volume: Float) {
        // 如果已经在播放同一资源，只更新音量不重启
        if (player != null && currentSoundRes == soundRes) {
            player?.setVolume(volume, volume)
            player?.start()
            return
        }

        // 释放旧 player
        player?.release()
        player = null

        // MediaPlayer.create returns null on failure. In that case player stays null,
        // currentSoundRes is not updated, and later volume requests are ignored.
        player = MediaPlayer.create(this, soundRes)?.apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            // Looping makes a short clip play without end until stop or auto-stop.
            isLooping = true
            setVolume(volume, volume)
            currentSoundRes = soundRes
            start()
        }
    }

    private fun scheduleAutoStop(sleepMinutes: Int) {
        // Removing the earlier callback means each start replaces the previous timer instead of
        // adding another.
        stopRunnable?.let { stopHandler.removeCallbacks(it) }
        // Zero or negative minutes leaves no auto-stop pending.
        if (sleepMinutes <= 0) return

        stopRunnable = Runnable {
            stopSelf()
        }
        // Minutes to milliseconds, e.g. 30 gives 1,800,000 ms.
        stopHandler.postDelayed(stopRunnable!!, sleepMinutes * 60_000L)
    }

    private fun startAsForeground() {
        val notification = NotificationCompat.Builder(this, NotificationManager.CHANNEL_WHITE_NOISE)
            .setSmallIcon(R.drawable.ic_stat_bottle)
            .setContentTitle("🎵 白噪音播放中")
            .setContentText("正在播放助眠白噪音")
            .setOngoing(true)
            .build()

        // From API 34 the foreground-service type must be passed, so media playback is declared
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NotificationManager.ID_WHITE_NOISE, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NotificationManager.ID_WHITE_NOISE, notification)
        }
    }

    override fun onDestroy() {
        // The pending auto-stop is removed before the player is released, so no callback runs
        // against a destroyed service.
        stopRunnable?.let { stopHandler.removeCallbacks(it) }
        player?.release()
        player = null
        NotificationManager.cancelWhiteNoise(this)
        super.onDestroy()
    }
}
