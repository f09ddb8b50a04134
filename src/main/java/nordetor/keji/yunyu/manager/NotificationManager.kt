/*
 * Creates the app's three notification channels, schedules and cancels AlarmManager broadcasts to
 * AlarmReceiver for feeding, sleep, water, morning, evening and checkup reminders, and posts the
 * notifications those reminders lead to. Each alarm is identified by its action plus request code,
 * and alarmPendingIntent builds the same PendingIntent for scheduling and cancelling, so a cancel
 * only matches when both values agree with the schedule call. One-shot alarms go through
 * setOneShot, while daily and water reminders use inexact repeating alarms. The post methods
 * return quietly without permission and swallow SecurityException.
 */
package nordetor.keji.yunyu.manager

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import nordetor.keji.yunyu.R
import java.util.Calendar

/**
 * Holds no mutable state; every method works from the Context it is given.
 */
object NotificationManager {

    /**
     * These IDs are used both by init and by NotificationCompat.Builder, so renaming one creates a
     * separate channel on the device.
     */
    const val CHANNEL_REMINDERS = "reminders"   // 喝水 / 早安 / 晚安
    const val CHANNEL_ALARM = "alarm"           // 喂奶闹钟（独立音频流，带铃声）
    const val CHANNEL_WHITE_NOISE = "white_noise" // 白噪音长期通知

    // 各功能独立通知 ID，互不覆盖
    const val ID_WATER = 1003

    // 喂奶定时提醒
    const val ACTION_FEEDING = "nordetor.keji.yunyu.ALARM_FEEDING"
    /**
     * Written into the feeding alarm intent by scheduleFeedingAlarm as an Int.
     */
    const val EXTRA_FEEDING_HOURS = "feeding_hours"
    /**
     * Action of the "已喂奶" button that postFeedingDone attaches, delivered as a broadcast to
     * AlarmReceiver.
     */
    const val ACTION_MARK_FED = "nordetor.keji.yunyu.ACTION_MARK_FED"

    // 定时提醒 Action
    const val ACTION_WATER = "nordetor.keji.yunyu.ALARM_WATER"
    const val ACTION_MORNING = "nordetor.keji.yunyu.ALARM_MORNING"
    const val ACTION_EVENING = "nordetor.keji.yunyu.ALARM_EVENING"
    const val ACTION_SLEEP = "nordetor.keji.yunyu.ALARM_SLEEP"
    const val ID_SLEEP = 1002

    // 产检提醒（AlarmManager Action）
    const val ACTION_CHECKUP = "nordetor.keji.yunyu.ALARM_CHECKUP"

    /**
     * Reused by every postFeedingDone call, so a new feeding notification replaces the previous
     * one.
     */
    private const val ID_FEEDING = 1001

    // AlarmManager PendingIntent requestCodes
    private const val RC_FEEDING = 1
    /**
     * The request codes differ per reminder, and the actions differ as well, so no reminder's
     * PendingIntent replaces another's.
     */
    private const val RC_MORNING = 2
    private const val RC_EVENING = 3
    private const val RC_WATER = 4
    private const val RC_SLEEP = 5
    const val ID_MORNING = 1004
    const val ID_EVENING = 1005
    /**
     * Checkup request codes are this base plus the title's hash, giving one alarm slot per
     * distinct title.
     */
    private const val RC_CHECKUP_BASE = 100
    /**
     * Adding the hash masked to 16 bits keeps checkup notification IDs between 1100 and 66635.
     */
    private const val ID_CHECKUP_BASE = 1100

    // 产检通知 extra key
    const val EXTRA_CHECKUP_TITLE = "checkup_title"
    /**
     * Sent together with EXTRA_CHECKUP_TITLE in the checkup alarm intent.
     */
    const val EXTRA_CHECKUP_BODY = "checkup_body"

    /**
     * Must run before any post call so the channel IDs exist. Creating a channel that already
     * exists does not change its importance or sound.
     */
    fun init(context: Context) {
        val manager = NotificationManagerCompat.from(context)

        val remindersChannel = NotificationChannelCompat
            .Builder(CHANNEL_REMINDERS, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName("提醒")
            .setDescription("喝水/早安/晚安等日常提醒")
            .build()
        manager.createNotificationChannel(remindersChannel)

        // 喂奶闹钟：闹钟音频流
        val alarmChannel = NotificationChannelCompat
            .Builder(CHANNEL_ALARM, NotificationManagerCompat.IMPORTANCE_HIGH)
            .setName("喂奶闹钟")
            .setDescription("喂奶时间到时的响铃提醒")
            .setSound(
                android.net.Uri.parse("android.resource://${context.packageName}/${R.raw.alarm}"),
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .build()
        // The sound uses the alarm audio usage, so it plays on the alarm stream rather than the
        // notification stream. Because channel sound is fixed once the channel is created,
        // changing it here does not affect installs where the channel already exists.
        manager.createNotificationChannel(alarmChannel)

        // Low importance posts without sound, which suits the ongoing white-noise notification.
        val whiteNoiseChannel = NotificationChannelCompat
            .Builder(CHANNEL_WHITE_NOISE, NotificationManagerCompat.IMPORTANCE_LOW)
            .setName("白噪音")
            .setDescription("白噪音播放状态")
            .build()
        manager.createNotificationChannel(whiteNoiseChannel)
    }

    /**
     * Below API 33 nothing is requested, because notification posting needs no runtime grant
     * there. The result arrives in the activity's onRequestPermissionsResult with request code
     * 100.
     */
    fun requestPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 100
            )
        }
    }

    fun hasNotificationPermission(context: Context): Boolean {
        // Before API 33 there is no runtime permission, so this returns true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else true
    }

    // ─── AlarmManager 精确定时提醒 ────────────────────────────────

    /** 构造 AlarmReceiver PendingIntent；可通过 extras 写入额外参数 */
    private fun alarmPendingIntent(
        context: Context, action: String, requestCode: Int,
        extras: Intent.() -> Unit = {}
    ): PendingIntent {
        // An explicit intent to AlarmReceiver. The extras lambda runs on it before it is wrapped.
        val intent = Intent(context, AlarmReceiver::class.java)
            .setAction(action)
            .also(extras)
        // FLAG_UPDATE_CURRENT makes a reschedule with the same action and request code overwrite
        // the stored extras. Cancel calls pass no extras and still match, because extras are not
        // part of PendingIntent matching.
        return PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** 检查当前平台是否允许精确设闹钟（API 31+ 需要用户或系统授权） */
    private fun canExact(context: Context): Boolean {
        val am = context.getSystemService(AlarmManager::class.java)
        // Below API 31 this is always true. On 31+ it is false when the system service is null or
        // the user has not allowed exact alarms.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am?.canScheduleExactAlarms() == true
    }

    private fun setOneShot(context: Context, triggerAtMillis: Long, pi: PendingIntent) {
        // With no AlarmManager, nothing is scheduled and no error is raised.
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        if (canExact(context)) {
            // This alarm fires at the exact time even in Doze.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi)
        } else {
            // 无精确闹钟权限：在触发时间后 1 分钟的窗口内触发
            am.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, 60_000L, pi)
        }
    }

    /**
     * 设置喂奶一次性闹钟。
     * 若无精确闹钟权限，自动降级为宽松闹钟（1 分钟窗口）。
     */
    fun scheduleFeedingAlarm(context: Context, triggerAtMillis: Long, intervalHours: Int) {
        // Uses the fixed RC_FEEDING, so a new feeding alarm replaces any pending one and carries
        // the new interval.
        setOneShot(
            context, triggerAtMillis,
            alarmPendingIntent(context, ACTION_FEEDING, RC_FEEDING) { putExtra(EXTRA_FEEDING_HOURS, intervalHours) }
        )
    }

    /** 取消喂奶闹钟 */
    fun cancelFeedingAlarm(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_FEEDING, RC_FEEDING)
        am.cancel(pi)
    }

    /** 设置 2 小时后的睡眠提醒 */
    fun scheduleSleepReminder(context: Context) {
        // Each call restarts the countdown: now plus 7,200,000 ms.
        val pi = alarmPendingIntent(context, ACTION_SLEEP, RC_SLEEP)
        // 2 小时后触发
        setOneShot(context, System.currentTimeMillis() + 2 * 60 * 60 * 1000L, pi)
    }

    /** 取消睡眠提醒 */
    fun cancelSleepReminder(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        am.cancel(alarmPendingIntent(context, ACTION_SLEEP, RC_SLEEP))
    }

    /** 每小时一次的喝水提醒（宽松重复） */
    fun scheduleHourlyWater(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_WATER, RC_WATER)
        // The first run comes one hour from now, then roughly hourly. It shares RC_WATER with the
        // overload below, so whichever is called last wins.
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 3_600_000,
            3_600_000,
            pi
        )
    }

    /**
     * 喝水提醒：每隔 intervalMinutes 分钟宽松重复一次。
     */
    fun scheduleHourlyWater(context: Context, intervalMinutes: Int) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_WATER, RC_WATER)
        // Multiplying by a Long keeps large values from overflowing Int; 90 minutes gives
        // 5,400,000 ms.
        val intervalMs = intervalMinutes * 60_000L
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + intervalMs, intervalMs, pi
        )
    }

    fun cancelHourlyWater(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        am.cancel(alarmPendingIntent(context, ACTION_WATER, RC_WATER))
    }

    /**
     * 计算下一个 [hour]:[minute] 的时间戳。
     * 如果该时间已在当前时刻之前，则返回明天的同一时刻。
     * 用于 morning / evening 的循环闹钟设置。
     */
    private fun nextTriggerMillis(hour: Int, minute: Int): Long {
        // Uses the device's default time zone and today's date with the given hour and minute.
        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // An equal time also rolls over. At 09:30, asking for 8:00 gives today's 08:00, which is
        // past, so the result is tomorrow at 08:00.
        if (target.timeInMillis <= System.currentTimeMillis()) {
            target.add(Calendar.DAY_OF_YEAR, 1)
        }
        return target.timeInMillis
    }

    fun scheduleMorningReminder(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_MORNING, RC_MORNING)
        // The default time is 08:00, repeating every 86,400,000 ms (one day). Inexact repeating
        // lets the system shift delivery, so the time can drift.
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            nextTriggerMillis(8, 0), 86_400_000, pi
        )
    }

    /** 按指定时间设置早安提醒 */
    fun scheduleMorningReminder(context: Context, hour: Int, minute: Int) {
        // Shares RC_MORNING with the default overload, so this replaces it instead of adding a
        // second alarm.
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_MORNING, RC_MORNING)
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            nextTriggerMillis(hour, minute), 86_400_000, pi
        )
    }

    fun cancelMorningReminder(context: Context) {
        context.getSystemService(AlarmManager::class.java)
            ?.cancel(alarmPendingIntent(context, ACTION_MORNING, RC_MORNING))
    }

    /**
     * The default time is 21:00, with the same daily interval and replacement behaviour as the
     * morning reminder.
     */
    fun scheduleEveningReminder(context: Context) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_EVENING, RC_EVENING)
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            nextTriggerMillis(21, 0), 86_400_000, pi
        )
    }

    /** 按指定时间设置晚安提醒 */
    fun scheduleEveningReminder(context: Context, hour: Int, minute: Int) {
        val am = context.getSystemService(AlarmManager::class.java) ?: return
        val pi = alarmPendingIntent(context, ACTION_EVENING, RC_EVENING)
        am.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            nextTriggerMillis(hour, minute), 86_400_000, pi
        )
    }

    fun cancelEveningReminder(context: Context) {
        context.getSystemService(AlarmManager::class.java)
            ?.cancel(alarmPendingIntent(context, ACTION_EVENING, RC_EVENING))
    }

    // ─── 产检定时提醒 ─────────────────────────────────────────────

    fun checkupRequestCode(title: String): Int =
        RC_CHECKUP_BASE + title.hashCode()

    /**
     * Masking with 0xFFFF keeps the added part non-negative: a hash of -1 becomes 65535, giving ID
     * 66635.
     */
    fun checkupNotificationId(title: String): Int =
        ID_CHECKUP_BASE + (title.hashCode() and 0xFFFF)

    /**
     * 设置产检提醒闹钟，在 dateMillis 时刻触发。
     */
    fun scheduleCheckupReminder(context: Context, dateMillis: Long, title: String, body: String) {
        // The request code comes only from the title, so scheduling two checkups with the same
        // title keeps just the later one, with its body.
        setOneShot(
            context, dateMillis,
            alarmPendingIntent(context, ACTION_CHECKUP, checkupRequestCode(title)) {
                putExtra(EXTRA_CHECKUP_TITLE, title)
                putExtra(EXTRA_CHECKUP_BODY, body)
            }
        )
    }

    /** 取消产检提醒（与设置时相同的 action 和 requestCode） */
    fun cancelCheckupReminder(context: Context, title: String) {
        // Only the title is needed, since it alone sets the request code, and the action is fixed.
        context.getSystemService(AlarmManager::class.java)
            ?.cancel(alarmPendingIntent(context, ACTION_CHECKUP, checkupRequestCode(title)))
    }

    /** 按已保存的配置重新设置各功能闹钟 */
    fun rescheduleAll(context: Context) {
        // Restores only the water, morning and evening alarms; feeding, sleep and checkup alarms
        // are not covered. The defaults 60, 8:00 and 21:00 match the no-argument overloads.
        // Calling this again replaces the alarms rather than duplicating them.
        if (PreferenceManager.isWaterReminderOn(context))
            scheduleHourlyWater(context,
                PreferenceManager.getInt(context, "water_interval_minutes", 60))
        if (PreferenceManager.isMorningReminderOn(context))
            scheduleMorningReminder(context,
                PreferenceManager.getInt(context, "morning_hour", 8),
                PreferenceManager.getInt(context, "morning_minute", 0))
        if (PreferenceManager.isEveningReminderOn(context))
            scheduleEveningReminder(context,
                PreferenceManager.getInt(context, "evening_hour", 21),
                PreferenceManager.getInt(context, "evening_minute", 0))
    }

    /**
     * Posting again with the same id replaces the shown notification.
     */
    fun post(
        context: Context,
        id: Int,
        channel: String,
        title: String,
        body: String
    ) {
        if (!hasNotificationPermission(context)) return
        // PRIORITY_HIGH only matters before API 26; from then on the channel's importance decides.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_bottle)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // Covers permission being revoked between the check and notify; in that case nothing is
        // shown.
        try {
            NotificationManagerCompat.from(context).notify(id, notification)
        } catch (_: SecurityException) {
        }
    }

    fun postFeedingDone(context: Context, intervalHours: Int) {
        if (!hasNotificationPermission(context)) return
        val markFedIntent = Intent(context, AlarmReceiver::class.java).setAction(ACTION_MARK_FED)
        // Fixed request code 900, so each feeding notification's button reuses the same
        // PendingIntent.
        val markFedPi = PendingIntent.getBroadcast(
            context, 900, markFedIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Posted on CHANNEL_ALARM, so it rings with that channel's alarm sound.
        val notification = NotificationCompat.Builder(context, CHANNEL_ALARM)
            .setSmallIcon(R.drawable.ic_stat_bottle)
            .setContentTitle("🍼 该喂奶了")
            .setContentText("距离上次喂奶已经 ${intervalHours} 小时了")
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .addAction(R.drawable.ic_stat_bottle, "已喂奶", markFedPi)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(ID_FEEDING, notification)
        } catch (_: SecurityException) {
        }
    }

    const val ID_WHITE_NOISE = 1200

    /** 发出白噪音通知 */
    fun postWhiteNoise(context: Context) {
        if (!hasNotificationPermission(context)) return
        // Ongoing and not auto-cancel, so neither swiping nor tapping removes it; cancelWhiteNoise
        // does.
        val notification = NotificationCompat.Builder(context, CHANNEL_WHITE_NOISE)
            .setSmallIcon(R.drawable.ic_stat_bottle)
            .setContentTitle("🎵 白噪音播放中")
            .setContentText("正在播放助眠白噪音")
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(ID_WHITE_NOISE, notification)
        } catch (_: SecurityException) {
        }
    }

    /**
     * Skips the permission check; cancelling an ID that is not shown does nothing.
     */
    fun cancelWhiteNoise(context: Context) {
        NotificationManagerCompat.from(context).cancel(ID_WHITE_NOISE)
    }
}
