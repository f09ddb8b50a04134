/*
 * Runs the preparation and pregnancy stages end to end from the activity. It covers periods and
 * cycle length, confirming a pregnancy, and the dashboard's gestational age and due date. It also
 * covers the weight, kick and checkup tools, and the move to postpartum when the baby is born.
 * Each test starts the app, often with a last period set a number of days back through
 * AppSettingsManager, then taps as a user would and checks both the screen and the tables.
 * Expected values come from the app's own formatters and calculators, so the screen is compared
 * against the rules it uses. Several tests also poll the stored settings row to see a change
 * persisted.
 */
package nordetor.keji.yunyu.ui.screens

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.AppTest
import nordetor.keji.yunyu.waitUntil
import nordetor.keji.yunyu.data.db.AppDatabase
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.KickRecordEntity
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.domain.CycleCalculator
import nordetor.keji.yunyu.domain.PregnancyCalculator
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Prep and pregnancy jobs, run from MainActivity as a user does. */
class PrepPregnancyJobsTest : AppTest() {

    /**
     * The manager's current settings state; persistence is checked separately by polling the
     * settings row.
     */
    private val settings get() = AppSettingsManager.settings.value
    /**
     * Runs a suspend block against the database on a blocking call, so helpers can take a flow's
     * first emission or call a DAO directly.
     */
    private fun <T> read(q: suspend AppDatabase.() -> T): T = runBlocking { DatabaseProvider.db().q() }
    private fun periods() = read { periodDao().getAll().first() }
    private fun kicks() = read { kickDao().getAll().first() }
    private fun weights() = read { pregnancyWeightDao().getAll().first() }
    /**
     * Formats a millis date the way the screens show it, so expected texts match the app's own
     * formatting.
     */
    private fun day(millis: Long) = DateFormats.dateOnlyFormatter.format(DateFormats.toLocalDate(millis))
    /**
     * Local midnight n days back; a negative n gives a day ahead, as the due-date check uses.
     */
    private fun daysAgo(n: Long) = LocalDate.now().minusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    /**
     * Picked dates come back as UTC midnight, so the day of month is read in UTC and does not
     * shift with the device zone.
     */
    private fun utcDay(millis: Long) = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).dayOfMonth
    private fun back() = rule.onNodeWithContentDescription("返回").performClick()
    /**
     * Every editable text node on screen, in layout order, so tests index fields by position.
     */
    private fun fields() = rule.onAllNodes(hasSetTextAction())
    /** Waits until [t] is on screen: lists follow the database through a Flow. */
    private fun seen(t: String) = waitUntil { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun gone(t: String) = waitUntil { rule.onAllNodesWithText(t).fetchSemanticsNodes().isEmpty() }

    /** Pregnancy stage with the last period [days] ago (local midnight), as onboarding leaves it. */
    private fun startPregnant(days: Long = 100) {
        start()
        // Sets the stage and last period through the manager, then idles so the home screen shows
        // them.
        AppSettingsManager.completeOnboarding(Stage.PREGNANCY, daysAgo(days))
        rule.waitForIdle()
    }

    @Test
    fun periodStartAndEndLastPeriodPickerAndCycleLengthChips() {
        start(Stage.PREP)
        text("先设置末次月经日期").assertIsDisplayed()
        text("结束").assertDoesNotExist() // no open record, nothing to end
        tap("月经来了")
        // The button writes asynchronously; the last period date is set once the open record is
        // in.
        waitUntil { settings.lastMenstrualDate != null }
        val open = periods().single()
        assertNull(open.endDate)
        assertEquals(open.startDate, settings.lastMenstrualDate)
        text("🩸 月经进行中").assertIsDisplayed()
        // The open period is on its first day.
        text("1 天").assertIsDisplayed()
        tap("结束")
        waitUntil { periods().single().endDate != null }
        seen("月经来了")

        // The last-period date shows as a button labelled with its formatted date; tapping it
        // opens the picker.
        tap(day(open.startDate))
        pickFirstOfMonth()
        val lmp = settings.lastMenstrualDate!!
        // The picked first of the month replaces the stored last period.
        assertEquals(1, utcDay(lmp))
        // The chips' range ends, and what each length makes of the cycle shown.
        text("20").assertDoesNotExist()
        text("36").assertDoesNotExist()
        // 21 and 35 are the ends of the chip range; each is checked against CycleCalculator with
        // the same last period.
        for (len in listOf(21, 35)) {
            tap("$len")
            assertEquals(len, settings.cycleLengthDays)
            val info = CycleCalculator.info(lmp, len)!!
            text("${info.cycleDay} 天").assertIsDisplayed()
            text("下次月经 ${info.daysToNextPeriod} 天后").assertIsDisplayed()
            text(day(info.ovulationMillis)).assertIsDisplayed()
        }
        // The last chip tapped was 35, and both values must reach the stored settings row.
        waitUntil { read { appSettingsDao().getSettings() }?.let { it.cycleLengthDays == 35 && it.lastMenstrualDate == lmp } == true }
    }

    @Test
    fun confirmPregnancyTakesTheNewestPeriodStart() {
        start(Stage.PREP)
        tap("月经来了")
        waitUntil { settings.lastMenstrualDate != null }
        // The record started today, since the button opened it.
        val start = periods().single().startDate
        tap(day(start))
        pickFirstOfMonth() // the stored last period now differs from the record
        tap("确认已怀孕")
        // Cancelling leaves the stage untouched.
        tap("取消")
        assertEquals(Stage.PREP, settings.stage)
        tap("确认已怀孕")
        tap("确认")
        waitUntil { settings.stage == Stage.PREGNANCY }
        // Confirming uses the newest period record's start, not the last period picked afterwards.
        assertEquals(start, settings.lastMenstrualDate)
        assertEquals(PregnancyCalculator.dueDateFromLmp(start), settings.dueDate)
        rule.waitForIdle()
        // That start is today, so pregnancy age is 0 weeks + 0 days and the due date is 280 days
        // off.
        text("孕 0 周 + 0 天").assertIsDisplayed()
        text("280 天").assertIsDisplayed()
        waitUntil { read { appSettingsDao().getSettings() }?.stage == "PREGNANCY" }
    }

    @Test
    fun periodHistoryListsNewestFirstAndDeletes() {
        start(Stage.PREP)
        tap("月经来了")
        waitUntil { periods().size == 1 }
        tap("结束")
        waitUntil { periods().single().endDate != null }
        seen("月经来了")
        tap("月经来了")
        // A second period is opened after the first was closed, giving one ended record and one
        // open record.
        waitUntil { periods().size == 2 }
        tap("记录")
        seen("进行中")
        text("持续 1 天").assertIsDisplayed()
        // Newest first: the open record is at the top, so the first delete removes it and the
        // ended one remains.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        waitUntil { periods().size == 1 }
        assertNotNull(periods().single().endDate)
        gone("进行中")
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { periods().isEmpty() }
        seen("暂无记录")
    }

    @Test
    fun dashboardShowsAgeDueDateAndFetalSizeAndOpensTheTools() {
        startPregnant(100)
        // 100 days is 14 weeks + 2 days, and 280 − 100 leaves 180 days to the due date.
        text("孕 14 周 + 2 天").assertIsDisplayed()
        text("距预产期").assertIsDisplayed()
        text("180 天").assertIsDisplayed()
        text("像一颗柠檬").assertIsDisplayed()
        // daysAgo(-180) is 180 days ahead, which is the due date.
        text("预产期 ${day(daysAgo(-180))}").assertIsDisplayed()
        // Each tool is opened from the dashboard and left with the back button before the next
        // one.
        for ((tool, shown) in listOf("胎动计数" to "开始计数", "孕期体重" to "孕前资料", "产检时间表" to "唐氏筛查")) {
            tap(tool)
            text(shown).assertIsDisplayed()
            back()
        }
        // Past the due date the count turns into days overdue; week 41 shows week 40's size.
        AppSettingsManager.completeOnboarding(Stage.PREGNANCY, daysAgo(290))
        rule.waitForIdle()
        text("已过预产期").assertIsDisplayed()
        text("10 天").assertIsDisplayed()
        text("像一颗西瓜").assertIsDisplayed()
    }

    @Test
    fun withoutLastPeriodPregnancyPromptsAndNoWeightIsSaved() {
        start(Stage.PREGNANCY)
        text("未设置末次月经").assertIsDisplayed()
        text("预产期未设置").assertIsDisplayed()
        text("设置末次月经后即可查看每周胎儿发育").assertIsDisplayed()
        tap("产检时间表")
        text("请先在主页填入", substring = true).assertIsDisplayed()
        // With no last period the checkup schedule has no switches.
        rule.onAllNodes(isToggleable()).assertCountEquals(0)
        back()
        tap("孕期体重")
        // The weight field takes digits and one point only, and saving needs a number.
        val save = rule.onAllNodesWithText("保存")[1]
        // 'abc' is rejected and '.' is accepted, so the field holds only the point.
        fields()[2].performTextInput("abc")
        fields()[2].performTextInput(".")
        fields()[2].assert(hasText("."))
        // A lone point is not a number, so save stays disabled.
        save.assertIsNotEnabled()
        fields()[2].performTextReplacement("60")
        save.assertIsEnabled().performClick()
        rule.waitForIdle()
        fields()[2].assert(hasText("60")) // kept: cleared only once a row is saved
        // With no last period, saving 60 stores no weight row.
        assertTrue(weights().isEmpty())
        // A profile that is not a number leaves the stored one as it was.
        fields()[0].performTextInput("abc")
        // The first '保存' belongs to the profile form and the second to the weight row, as in the
        // weight test.
        rule.onAllNodesWithText("保存")[0].performClick()
        assertNull(settings.prePregnancyWeightKg)
    }

    // Robolectric loops laying out a text field in a dialog on windows wider than 320dp
    // (robolectric/robolectric#8460), so this one runs on a narrower phone.
    @Test
    @Config(qualifiers = "w320dp-h1600dp")
    fun babyBornCreatesTheProfileAndSwitchesToPostpartum() {
        // Uses the default last period, 100 days back.
        startPregnant()
        tap("宝宝出生啦，开始记录")
        // The dialog has a single text field: the baby's name.
        rule.onNode(hasSetTextAction()).performTextInput("小米")
        // The date button's label starts with '出生日期：' and is followed by the date, so it is
        // matched by substring.
        tap("出生日期：", substring = true)
        pickFirstOfMonth()
        tap("确认切换")
        waitUntil { settings.stage == Stage.POSTPARTUM }
        val baby = read { babyDao().getAll().first() }.single()
        assertEquals("小米", baby.name)
        // The birth date is the picked first of the month, read as a UTC day.
        assertEquals(1, utcDay(baby.birthDate))
        rule.waitForIdle()
        // A postpartum tool on the home screen shows that the stage switched.
        text("冲奶助手").assertIsDisplayed()
        waitUntil { read { appSettingsDao().getSettings() }?.stage == "POSTPARTUM" }
    }

    @Test
    // Instrumented, the counter reads Robolectric's clock, so two hours can pass in the test.
    @Config(instrumentedPackages = ["nordetor.keji.yunyu.ui.screens.pregnancy.KickViewModel"])
    fun kickCounterCountsSavesDeletesAndWarnsAfterTwoHours() {
        startPregnant()
        tap("胎动计数")
        tap("点击开始数胎动") // the circle starts a session, as its label says, and counts from the next tap
        text("0").assertIsDisplayed()
        // Six taps reach the six-kick goal inside two hours.
        repeat(6) { tap("宝宝动一下点一下") }
        text("6").assertIsDisplayed()
        text("✅ 2 小时内已达 6 次，胎动正常").assertIsDisplayed()
        tap("结束并保存")
        waitUntil { kicks().size == 1 }
        assertEquals(6, kicks().single().count)
        seen("6 次")
        text("点击开始数胎动").assertIsDisplayed()
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { kicks().isEmpty() }
        seen("暂无记录")
        // Two hours with one kick: the timer stops and the warning stays until the session is saved.
        tap("开始计数")
        tap("宝宝动一下点一下")
        // 7,201 seconds is two hours and one second on Robolectric's clock.
        ShadowLooper.idleMainLooper(7_201, TimeUnit.SECONDS)
        text("⚠️ 2 小时未达 6 次，建议休息后重测或咨询医生").assertIsDisplayed()
        tap("结束并保存")
        waitUntil { kicks().size == 1 }
        // The one-kick session is still saved, with its count.
        assertEquals(1, kicks().single().count)
    }

    @Test
    fun weightProfileBandsAndOneRowPerWeek() {
        startPregnant(100) // week 14
        tap("孕期体重")
        text("填写孕前体重和身高后可查看推荐增重范围").assertIsDisplayed()
        // At 100 cm the BMI is the weight: the band edges 18.5, 24 and 28.
        for ((kg, band) in listOf("18.4" to "11 ~ 16", "18.5" to "8 ~ 14", "24" to "7 ~ 11", "28" to "5 ~ 9")) {
            fields()[0].performTextReplacement(kg)
            fields()[1].performTextReplacement("100")
            rule.onAllNodesWithText("保存")[0].performClick()
            text("推荐整个孕期增重 $band kg", substring = true).assertIsDisplayed()
        }
        // The last pair, 28 kg and 100 cm, must reach the settings row.
        waitUntil { read { appSettingsDao().getSettings() }?.let { it.prePregnancyWeightKg == 28.0 && it.heightCm == 100.0 } == true }
        // A second weight in the same week replaces the first.
        for (kg in listOf("58.5", "59")) {
            fields()[2].performTextReplacement(kg)
            rule.onAllNodesWithText("保存")[1].performClick()
            // Waits for a single row with this weight, so the second save is seen to replace the
            // first, not add another.
            waitUntil { weights().singleOrNull()?.weightKg == kg.toDouble() }
        }
        // Day 100 falls in week 14.
        assertEquals(14, weights().single().week)
        // 59 − 28 = 31.0 kg gained.
        seen("当前已增重 31.0 kg")
        seen("孕 14 周 · 今天")
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { weights().isEmpty() }
        seen("暂无记录")
    }

    @Test
    fun checkupSwitchStoresItsFlagAndItsAlarmBecomesANotification() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        startPregnant(100)
        // The date shown beside the 15-20 week checkup is the last period plus 17 weeks (17 × 7 ×
        // 86,400,000 ms).
        val due = settings.lastMenstrualDate!! + 17 * 7 * 86_400_000L
        tap("产检时间表")
        text("孕 15-20 周 · ${day(due)}").assertIsDisplayed()
        // The third switch is the '唐氏筛查' checkup, stored under the key checkup_plan_tang.
        rule.onAllNodes(isToggleable())[2].performClick() // 唐氏筛查
        assertTrue(PreferenceManager.isReminderOn(app, "checkup_plan_tang"))
        // Only alarms whose PendingIntent carries ACTION_CHECKUP count, so other scheduled alarms
        // do not disturb the checks.
        fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == NotificationManager.ACTION_CHECKUP }
        // The reminder fires at 09:00 local time on the checkup day.
        val nineOClock = DateFormats.toLocalDate(due).atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(listOf(nineOClock), alarms().map { it.triggerAtMs })
        // Sending the PendingIntent and idling the main looper runs the path that posts the
        // checkup notification.
        alarms().single().operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        assertEquals("📅 唐氏筛查", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("今天记得去医院做「唐氏筛查」哦", shown.extras.getString(Notification.EXTRA_TEXT))
        // Switching off clears the flag and cancels the alarm.
        rule.onAllNodes(isToggleable())[2].performClick()
        assertFalse(PreferenceManager.isReminderOn(app, "checkup_plan_tang"))
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun pregnancyRecordsTabListsKicksAndWeightsAndDeletes() {
        startPregnant()
        val now = System.currentTimeMillis()
        runBlocking {
            // 125,000 ms is 2 minutes 5 seconds, shown as 02:05.
            DatabaseProvider.db().kickDao().insert(KickRecordEntity("k", now - 125_000, now, 4))
            // Week 14 with today's date shows as '孕 14 周 · 今天'.
            DatabaseProvider.db().pregnancyWeightDao().upsert(PregnancyWeightRecordEntity("w", now, 61.2, 14))
        }
        tap("记录")
        seen("4 次")
        text("时长 02:05").assertIsDisplayed()
        seen("孕 14 周 · 今天")
        text("61.2 kg").assertIsDisplayed()
        // The kick list comes first, so the first delete removes the kick.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        waitUntil { kicks().isEmpty() }
        gone("4 次")
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { weights().isEmpty() }
        // Both lists are empty, and each shows its own '暂无记录'.
        waitUntil { rule.onAllNodesWithText("暂无记录").fetchSemanticsNodes().size == 2 }
    }
}
