/*
 * Runs the postpartum feeding, sleep, export and home screens and checks both what they show and
 * what reaches the database and the system. Helpers insert rows straight into the DAOs and read
 * them back by blocking on the first emission of each flow. see, gone and waitUntil cover work the
 * app does on its own threads. Alarms and notifications are read from Robolectric shadows, and
 * their PendingIntents are sent by hand to stand in for the system. TimerManager and
 * AlarmSoundPlayer are objects that outlive a test, so @After stops their timers and sound.
 */
package nordetor.keji.yunyu.ui.screens

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.AppTest
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.AlarmSoundPlayer
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.manager.PreferenceManager
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper

class FeedingSleepJobsTest : AppTest() {
    /**
     * One day in milliseconds.
     */
    private val day = 86_400_000L
    /**
     * Looked up on each use, since resetApp drops the provider's instance between tests.
     */
    private val db get() = DatabaseProvider.db()
    private val now get() = System.currentTimeMillis()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notifications: List<Notification>
        get() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications

    /**
     * Each call returns the current list.
     */
    private fun feeds() = runBlocking { db.feedingDao().getAll().first() }
    /**
     * Each call returns the current list.
     */
    private fun sleeps() = runBlocking { db.sleepDao().getAll().first() }
    /**
     * The six numbers of a feeding's recipe, compared as one list.
     */
    private fun recipe(f: FeedingRecordEntity) = listOf(f.targetTemp, f.hotTemp, f.coldTemp, f.totalAmount, f.hotAmount, f.coldAmount)
    /**
     * The id is built from the total and the time, so feeds with different totals or times do not
     * replace each other. The mix is 45 °C from 90 and 20 °C, with a quarter hot: feed(120.0)
     * stores 30 hot and 90 cold.
     */
    private fun feed(total: Double, at: Long = now) =
        FeedingRecordEntity("f$total$at", at, 45.0, 90.0, 20.0, total, total / 4, total * 3 / 4)
    private fun insert(vararg f: FeedingRecordEntity) = runBlocking { f.forEach { db.feedingDao().insert(it) } }
    /**
     * The record ends `seconds` after it starts. Its id comes from the start time, so two sleeps
     * started at the same millisecond replace each other.
     */
    private fun insertSleep(seconds: Long, at: Long = now) =
        runBlocking { db.sleepDao().insert(SleepRecordEntity("s$at", at, at + seconds * 1000, seconds)) }
    private fun insertBaby(name: String, daysOld: Long) =
        runBlocking { db.babyDao().insert(BabyProfileEntity("b$name", name, now - daysOld * day)) }

    /** Waits for a text the app's own threads bring on screen (DB flows, saves), then checks it shows. */
    private fun see(s: String, substring: Boolean = false) {
        waitUntil { rule.onAllNodes(hasText(s, substring)).fetchSemanticsNodes().isNotEmpty() }
        text(s, substring).assertIsDisplayed()
    }
    private fun gone(s: String) = waitUntil { rule.onAllNodes(hasText(s, true)).fetchSemanticsNodes().isEmpty() }
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()
    /**
     * The index counts nodes with a SetProgress action in tree order. On the calculator, 2 is the
     * target and 0 is the hot water.
     */
    private fun setSlider(index: Int, value: Float) = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[index]
        .performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
    private fun swipeAway(rowText: String) {
        // The swipe goes to the row that contains the text, which is the text's parent.
        text(rowText).onParent().performTouchInput { swipeLeft() }
        rule.waitForIdle()
    }

    @After
    fun stopTimers() {
        TimerManager.cancelFeedTimer()
        runBlocking { TimerManager.wakeUp("") }
        AlarmSoundPlayer.stop()
    }

    @Test
    fun homeDashboardShowsTodayTheNextFeedingBabiesAndTheBackupBanner() {
        start(Stage.POSTPARTUM)
        text("还没有宝宝档案", substring = true).assertIsDisplayed()
        text("暂无记录").assertIsDisplayed()
        tap("创建宝宝档案")
        text("添加宝宝").assertIsDisplayed()
        back()
        // Amounts are summed before they are cut: 120.5 + 90.5 shows 211.
        insert(feed(120.5), feed(90.5, now - 1))
        insertSleep(5400)
        insertBaby("豆豆", 100)
        // The list holds two feeds, 211 ml, 1.5 hours of sleep (5400 s), the baby's name and the
        // age of 3 months for 100 days.
        listOf("2", "211", "1.5", "豆豆", "3个月").forEach { see(it) }
        gone("还没有宝宝档案")
        // The next feeding is due 3 hours after the newest one.
        text("2小时59分钟后").assertIsDisplayed()
        // The calculator entry follows the baby's recommended amount: 150 ml at 40 °C from 100/25 °C.
        see("150ml · 热100° 冷25°", substring = true)
        text("30").assertIsDisplayed()
        // With no backup yet, the banner opens 数据备份.
        tap("尚未备份过，建议立即备份数据", substring = true)
        text("数据备份").assertIsDisplayed()
    }

    @Test
    fun quickSaveOnHomeRecordsAFeedingFromTheLastRecipe() {
        start(Stage.POSTPARTUM)
        // With no record and no baby: 240 ml at 40 °C from 100 and 25 °C.
        tap("记录喂奶", substring = true)
        waitUntil { feeds().isNotEmpty() }
        see("已保存")
        // Hot share is (40−25)/(100−25) = 0.2: 48 ml hot and 192 ml cold of 240.
        assertEquals(listOf(40.0, 100.0, 25.0, 240.0, 48.0, 192.0), recipe(feeds().single()))
        // The next one copies the newest record's recipe.
        insert(feed(140.0, feeds().single().timestamp + 1))
        see("140ml · 45°C", substring = true)
        tap("记录喂奶", substring = true)
        waitUntil { feeds().size == 3 }
        // feeds()[0] is the newest. The temperatures and total come from the 140 ml record, but
        // hot and cold are recomputed: 140·(45−20)/(90−20) = 50 hot and 90 cold, not the stored 35
        // and 105.
        assertEquals(listOf(45.0, 90.0, 20.0, 140.0, 50.0, 90.0), recipe(feeds()[0]))
    }

    @Test
    fun calculatorMixIsSavedAndShownInTheFeedingRecords() {
        start(Stage.POSTPARTUM)
        tap("温度计算器", substring = true)
        // The defaults before any change.
        see("48 ml"); text("192 ml").assertIsDisplayed()
        // Picks the 120 ml total.
        tap("120")
        setSlider(2, 60f)
        // Target 60 °C from 100 and 25 °C: 35/75 of 120 ml is hot.
        see("56 ml"); text("64 ml").assertIsDisplayed()
        tap("保存记录")
        waitUntil { feeds().isNotEmpty() }
        see("已保存")
        assertEquals(listOf(60.0, 100.0, 25.0, 120.0, 56.0, 64.0), recipe(feeds().single()))
        back()
        tap("记录"); tap("喂养记录")
        // The record list shows the saved total, target and split.
        see("今天"); listOf("120 ml", "60°", "56ml", "64ml").forEach { text(it).assertIsDisplayed() }
    }

    @Test
    fun breastfeedingTimerSavesTheSideAndDurationAndDeletes() {
        start(Stage.POSTPARTUM)
        tap("母乳喂养")
        text("暂无记录").assertIsDisplayed()
        tap("开始喂奶")
        see("录制中")
        // Long enough for a duration of at least one second.
        Thread.sleep(1_100)
        tap("右侧")
        tap("结束喂奶")
        tap("保存记录")
        val saved = { runBlocking { db.breastfeedingDao().getAll().first() } }
        waitUntil { saved().isNotEmpty() }
        see("已保存")
        assertEquals("RIGHT", saved().single().side)
        assertTrue(saved().single().duration >= 1)
        see("右侧喂奶 ", substring = true)
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { saved().isEmpty() }
        see("暂无记录")
    }

    @Test
    fun feedingCountdownSchedulesTheAlarmWhoseNotificationMarksFed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Exact alarms are allowed here, so the alarm is set exact.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        start(Stage.POSTPARTUM)
        insert(feed(150.0))
        tap("喂养提醒")
        tap("2小时"); tap("开始提醒")
        see("运行中")
        val alarm = alarms.single()
        // The alarm fires at the timer's end, about 2 hours out (within 5 s) and with an exact
        // window.
        assertEquals(TimerManager.feedTimer.value.endTimeMillis, alarm.triggerAtTime)
        assertEquals(2 * 3600_000.0, (alarm.triggerAtTime - now).toDouble(), 5_000.0)
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.windowLengthMs)
        // The alarm goes off (out of process): AlarmReceiver posts the done notification.
        alarm.operation!!.send(); ShadowLooper.idleMainLooper()
        val done = notifications.single()
        assertEquals("距离上次喂奶已经 2 小时了", done.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("已喂奶", done.actions.single().title)
        // 已喂奶 adds a feeding that copies the last one.
        done.actions.single().actionIntent.send(); ShadowLooper.idleMainLooper()
        waitUntil { feeds().size == 2 }
        // feeds()[0] is the new one, and it repeats the recipe of the one inserted before.
        assertEquals(recipe(feeds()[1]), recipe(feeds()[0]))
        tap("取消提醒")
        see("开始提醒")
        // Cancelling the countdown also cancels its alarm.
        assertTrue(alarms.isEmpty())
        // In process, the countdown's end posts the same notification and drops the alarm.
        app.getSystemService(android.app.NotificationManager::class.java)!!.cancelAll()
        tap("1小时"); tap("开始提醒")
        see("运行中")
        // Calls the end handler directly with the timer's own end time.
        TimerManager.onFeedTimerFinished(app, TimerManager.feedTimer.value.endTimeMillis)
        see("开始提醒")
        assertTrue(alarms.isEmpty())
        assertEquals("距离上次喂奶已经 1 小时了", notifications.single().extras.getString(Notification.EXTRA_TEXT))
    }

    // Also waking when not sleeping
    @Test
    fun babySleepFromHomeAndFromTheFeedingTimerIsSavedOnWaking() {
        start(Stage.POSTPARTUM)
        insertBaby("豆豆", 10)
        see("豆豆")
        tap("开始睡觉", substring = true)
        see("宝宝正在睡觉")
        // A positive stored start means the session is running.
        assertTrue(PreferenceManager.getSleepStart(app) > 0)
        tap("宝宝醒了")
        waitUntil { sleeps().isNotEmpty() }
        see("✅ 睡眠已保存")
        // The duration shown is under ten seconds.
        text("宝宝睡眠 00:00:0", substring = true).assertIsDisplayed()
        // The sleep is saved under the baby shown on home.
        assertEquals("豆豆", sleeps().single().babyName)
        tap("知道了")
        tap("喂养提醒")
        tap("开始睡觉")
        see("睡眠中")
        tap("宝宝醒了")
        waitUntil { sleeps().size == 2 }
        see("记录已保存")
        tap("好的")
        // Waking clears the stored start to 0.
        assertEquals(0L, PreferenceManager.getSleepStart(app))
        tap("睡眠记录")
        // Both sleeps list with the baby's name.
        waitUntil { rule.onAllNodes(hasText(" · 豆豆")).fetchSemanticsNodes().size == 2 }
        // Waking when not sleeping saves nothing.
        assertEquals(0L, runBlocking { TimerManager.wakeUp("豆豆") })
        assertEquals(2, sleeps().size)
    }

    @Test
    fun feedingRecordsAreGroupedByDayAndSwipedAway() {
        start(Stage.POSTPARTUM)
        val older = now - 3 * day
        insert(feed(120.0), feed(90.0, now - day), feed(60.0, older))
        tap("记录"); tap("喂养记录")
        see("今天")
        val groups = listOf("今天", "昨天", DateFormats.dayDescription(older))
            .map { text(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(groups.sorted(), groups)
        // This removes yesterday's only feed, so its header goes too.
        swipeAway("90 ml")
        waitUntil { feeds().size == 2 }
        gone("昨天")
    }

    @Test
    fun sleepRecordsListShowsDurationsAndSwipesAway() {
        start(Stage.POSTPARTUM)
        insertSleep(5400)
        tap("记录"); tap("睡眠记录")
        // 5400 s shows as 1 hour 30 minutes.
        see("1小时30分钟")
        swipeAway("1小时30分钟")
        waitUntil { sleeps().isEmpty() }
        see("暂无睡眠记录")
    }

    @Test
    fun exportShowsTodayWeekAndAllAndSharesTheText() {
        start(Stage.POSTPARTUM)
        // The 80 ml feed lies 10 days back: outside today and the week, but inside all records.
        insert(feed(120.0), feed(80.0, now - 10 * day))
        insertSleep(5400)
        tap("我的"); tap("导出分享")
        see("• 总奶量：120 ml", substring = true)
        text("• 睡眠时长：1.5 小时", substring = true).assertIsDisplayed()
        tap("本周报告")
        see("• 喂奶次数：1 次", substring = true)
        text("• 日均奶量：17 ml", substring = true).assertIsDisplayed() // 120 ml over 7 days
        text("🍼 本周宝宝报告", substring = true).assertIsDisplayed()
        tap("全部记录")
        // All records give 120 + 80 = 200 ml.
        see("• 总奶量：200 ml", substring = true)
        tap("分享")
        // Sharing opens a chooser wrapping an ACTION_SEND intent whose text is checked.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("• 总喂奶次数：2 次"))
    }

    // Rules: an overdue feeding, the 7-day backup rule, quick save with a baby and no record.
    @Test
    fun homeRulesOverdueFeedingBackupAgeAndTheBabysAmount() {
        // The last backup was 8 days and 1 minute ago, which is past the 7-day rule and shows as 8
        // days.
        PreferenceManager.saveLastBackupTime(app, now - 8 * day - 60_000)
        start(Stage.POSTPARTUM)
        text("已 8 天未备份，点击立即备份", substring = true).assertIsDisplayed()
        insertBaby("豆豆", 10)
        see("豆豆")
        tap("记录喂奶", substring = true)
        waitUntil { feeds().isNotEmpty() }
        // A newborn's recommended 60 ml, under the baby's name.
        assertEquals(60.0 to "豆豆", feeds().single().let { it.totalAmount to it.babyName })
        runBlocking { db.feedingDao().deleteAll() }
        // The newest feed is 3 hours and 1 second old, so it is overdue.
        insert(feed(100.0, now - 3 * 3600_000 - 1000))
        see("该喂奶了！")
        // A backup a day ago hides the banner.
        PreferenceManager.saveLastBackupTime(app, now - day)
        // Leaving and returning to home makes it read the new backup time.
        tap("母乳喂养"); back()
        see("该喂奶了！")
        assertTrue(rule.onAllNodes(hasText("未备份", true)).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun calculatorShowsNoMixWhenTheTargetIsOutsideHotToCold() {
        start(Stage.POSTPARTUM)
        tap("温度计算器", substring = true)
        // Below the cold water (25 °C)…
        setSlider(2, 20f)
        see("请调整温度参数")
        // Hot and cold both show 0 ml.
        assertEquals(2, rule.onAllNodes(hasText("0 ml")).fetchSemanticsNodes().size)
        // …and above the hot water.
        setSlider(2, 60f); see("112 ml")
        // The hot water drops to 50 °C, below the 60 °C target, so no mix exists.
        setSlider(0, 50f)
        see("请调整温度参数")
    }

    @Test
    fun feedingTimerRulesQuickReminderWindowAlarmAndMarkFedDefaults() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        start(Stage.POSTPARTUM)
        tap("喂养提醒")
        // Without the exact-alarm permission a 1-minute window is set instead.
        tap("换尿布")
        see("运行中")
        val alarm = alarms.single()
        assertEquals(60_000L, alarm.windowLengthMs)
        // The 换尿布 quick reminder is 15 minutes.
        assertEquals(15 * 60_000.0, (alarm.triggerAtTime - now).toDouble(), 5_000.0)
        // A 15-minute quick reminder ends with no done notification.
        TimerManager.onFeedTimerFinished(app, TimerManager.feedTimer.value.endTimeMillis)
        see("开始提醒")
        assertTrue(alarms.isEmpty() && notifications.isEmpty())
        // 已喂奶 with no earlier record saves the defaults.
        tap("1小时"); tap("开始提醒")
        alarms.single().operation!!.send(); ShadowLooper.idleMainLooper()
        notifications.single().actions.single().actionIntent.send(); ShadowLooper.idleMainLooper()
        waitUntil { feeds().isNotEmpty() }
        // These are the same defaults as the quick save with no record: 240 ml at 40 °C from 100
        // and 25 °C.
        assertEquals(listOf(40.0, 100.0, 25.0, 240.0, 48.0, 192.0), recipe(feeds().single()))
    }
}
