/*
 * Turns reminder alarm broadcasts into notifications, and for the mark-fed action it stores a new
 * feeding record. onReceive branches on the intent action. Most actions post fixed text through
 * NotificationManager, checkup takes its text from extras, and feeding passes an hour count.
 * Mark-fed runs on the app's coroutine scope, and an unmatched action does nothing.
 */
package nordetor.keji.yunyu.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import nordetor.keji.yunyu.WaterTempApp
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 接收提醒闹钟广播并弹出对应通知；"已喂养"操作会补记一条喂养记录。
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            NotificationManager.ACTION_FEEDING -> {
                // When the extra is missing, the hour count falls back to 3.
                val hours = intent.getIntExtra(NotificationManager.EXTRA_FEEDING_HOURS, 3)
                NotificationManager.postFeedingDone(context, hours)
            }
            NotificationManager.ACTION_MARK_FED -> {
                // goAsync keeps the broadcast open past onReceive, so finish must be called
                // exactly once on every path that follows.
                val pendingResult = goAsync()
                // If the application context is not a WaterTempApp, no record is written and the
                // broadcast is finished right away below.
                val app = context.applicationContext as? WaterTempApp
                if (app != null) {
                    app.appScope.launch {
                        try {
                            val db = DatabaseProvider.db()
                            val dao = db.feedingDao()
                            // 以最近一条记录的参数为模板，没有记录时使用默认值
                            val latest = dao.getAll().first().firstOrNull()
                            // The default amounts agree with each other: 48 hot plus 192 cold
                            // makes the 240 total.
                            dao.insert(FeedingRecordEntity(
                                id = UUID.randomUUID().toString(),
                                targetTemp = latest?.targetTemp ?: 40.0,
                                hotTemp = latest?.hotTemp ?: 100.0,
                                coldTemp = latest?.coldTemp ?: 25.0,
                                totalAmount = latest?.totalAmount ?: 240.0,
                                hotAmount = latest?.hotAmount ?: 48.0,
                                coldAmount = latest?.coldAmount ?: 192.0
                            ))
                        } catch (_: Throwable) {
                        }
                        // Any failure in the database work is swallowed, so this finish still
                        // runs.
                        pendingResult.finish()
                    }
                    // Returning here keeps the finish below from running a second time.
                    return
                }
                pendingResult.finish()
            }
            NotificationManager.ACTION_SLEEP -> NotificationManager.post(context, NotificationManager.ID_SLEEP, NotificationManager.CHANNEL_REMINDERS,
                "😴 睡眠提醒", "宝宝可能需要睡觉了")
            NotificationManager.ACTION_WATER -> NotificationManager.post(context, NotificationManager.ID_WATER, NotificationManager.CHANNEL_REMINDERS,
                "💧 喝水提醒", "哺乳期记得多喝水哦")
            NotificationManager.ACTION_MORNING -> NotificationManager.post(context, NotificationManager.ID_MORNING, NotificationManager.CHANNEL_REMINDERS,
                "🌅 早安", "新的一天开始了，记录宝宝的成长吧")
            NotificationManager.ACTION_EVENING -> NotificationManager.post(context, NotificationManager.ID_EVENING, NotificationManager.CHANNEL_REMINDERS,
                "🌙 晚安", "别忘了记录今天的喂养和睡眠")
            NotificationManager.ACTION_CHECKUP -> {
                // A missing title falls back to a fixed text, and a missing body becomes an empty
                // string.
                val title = intent.getStringExtra(NotificationManager.EXTRA_CHECKUP_TITLE) ?: "产检提醒"
                val body = intent.getStringExtra(NotificationManager.EXTRA_CHECKUP_BODY) ?: ""
                // The notification id comes from the title, not from a fixed constant.
                NotificationManager.post(
                    context,
                    NotificationManager.checkupNotificationId(title),
                    NotificationManager.CHANNEL_REMINDERS,
                    "📅 $title",
                    body
                )
            }
        }
    }
}
