/*
 * Walks through the rows of the 我的 tab in the postpartum stage. It covers stage switching, baby
 * profiles, growth, daily care, milestones, sleep analysis, statistics and the about page, plus a
 * developer tool reached by tapping an unlabelled corner. Tests seed rows through the DAOs where a
 * screen needs data that is hard to type in, then check both the screen and the tables. Lists
 * follow the database through flows, so checks on them wait for text or rows. The developer tests
 * rely on the corner opening only on the sixth tap, and on the data generator's log to know when
 * seeding has finished.
 */
package nordetor.keji.yunyu.ui.screens

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.AppTest
import nordetor.keji.yunyu.BuildConfig
import nordetor.keji.yunyu.data.db.AppDatabase
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog

/** The 我的 tab's jobs, each opened from its row as a user does. */
class SettingsJobsTest : AppTest() {

    /**
     * Blocks for the first emission of whichever DAO flow the lambda picks, which is that table's
     * rows at that moment.
     */
    private fun <T> rows(dao: AppDatabase.() -> Flow<List<T>>): List<T> = runBlocking { DatabaseProvider.db().dao().first() }
    /**
     * Runs DAO writes on a blocking call, so seeded rows exist before the next step.
     */
    private fun db(block: suspend AppDatabase.() -> Unit) = runBlocking { DatabaseProvider.db().block() }
    /**
     * Every row is opened from the 我的 tab after a postpartum start.
     */
    private fun open(row: String) { start(Stage.POSTPARTUM); tap("我的"); tap(row) }
    /** Waits for a text that comes from the database through a flow. */
    private fun seen(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Matches an editable node by its text, so a field is found by its label or placeholder while
     * empty and by its value once typed in.
     */
    private fun field(text: String) = rule.onNode(hasSetTextAction() and hasText(text))
    /**
     * Local wall-clock time at the start of the given hour, daysAgo days back.
     */
    private fun at(daysAgo: Long, hour: Int) = LocalDate.now().minusDays(daysAgo).atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** The clickable corner with nothing written on it. */
    private val devCorner = rule.onNode(hasClickAction() and SemanticsMatcher("blank") {
        // The finder looks up the node each time it is used, so it finds the corner on whatever
        // screen is showing then.
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    })

    @Test
    fun stageSwitchChangesHomeAndRecordsTabs() {
        open("切换阶段")
        tap("备孕")
        // The prep home shows the cycle-length setting.
        text("月经周期（天）").assertIsDisplayed()
        tap("记录")
        text("月经历史").assertIsDisplayed()
        // The switch is also written to the settings row as PREP.
        waitUntil { runBlocking { DatabaseProvider.db().appSettingsDao().getSettings()?.stage } == "PREP" }
    }

    @Test
    fun babyProfileIsAddedEditedListedAndSwipedAway() {
        open("宝宝档案")
        tap("添加宝宝")
        // Whitespace alone is not a name, so save stays disabled.
        field("名字").performTextInput("  ")
        rule.onAllNodesWithText("保存").assertAll(isNotEnabled())
        // The field now holds two spaces, so it is found by that text.
        field("  ").performTextReplacement("豆豆")
        tap("出生日期")
        pickFirstOfMonth()
        field("奶粉品牌 / 型号").performTextInput("飞鹤")
        // Two nodes read '保存'; the second is the one that submits here.
        rule.onAllNodesWithText("保存")[1].performClick()
        waitUntil { rows { babyDao().getAll() }.size == 1 }
        val added = rows { babyDao().getAll() }.single()
        // UTC midnight on the first of this month, as the date picker returned it.
        val first = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        assertEquals(listOf("豆豆", "飞鹤"), listOf(added.name, added.formulaBrand))
        assertEquals(first, added.birthDate)
        // A newborn's recommended amount is 60 ml.
        seen("推荐 60ml")
        listOf("新生儿", "飞鹤").forEach { text(it).assertIsDisplayed() }

        tap("豆豆")
        text("编辑宝宝").assertIsDisplayed()
        field("豆豆").performTextReplacement("豆包")
        field("添加备注").performTextInput("夜里醒两次")
        rule.onAllNodesWithText("保存")[0].performClick()
        waitUntil { rows { babyDao().getAll() }.single().name == "豆包" }
        // Editing changes only the name and notes; every other field, id and birth date included,
        // stays as saved.
        assertEquals(added.copy(name = "豆包", notes = "夜里醒两次"), rows { babyDao().getAll() }.single())

        val fourMonths = LocalDate.now().minusMonths(4).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // A second baby, born four months ago at local noon, is inserted outside the screen; the
        // list picks it up from the flow.
        db { babyDao().insert(BabyProfileEntity(id = "b2", name = "圆圆", birthDate = fourMonths)) }
        seen("4个月")
        // At four months the recommendation is 150 ml.
        text("推荐 150ml").assertIsDisplayed()
        // Swiping the renamed baby's row deletes it with no confirm step, leaving only b2.
        text("豆包").performTouchInput { swipeLeft() }
        rule.waitForIdle()
        waitUntil { rows { babyDao().getAll() }.map { it.id } == listOf("b2") }
    }

    @Test
    fun growthValueMustBeANumberAndSavesIntoItsTypeList() {
        open("成长记录")
        tap("体重")
        tap("添加记录")
        text("添加体重记录").assertIsDisplayed()
        // Empty input keeps save disabled, and so does a number followed by a unit.
        text("保存").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextInput("5.5kg")
        text("保存").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("5.5")
        text("保存").assertIsEnabled().performClick()
        waitUntil { rows { growthDao().getAll() }.isNotEmpty() }
        val saved = rows { growthDao().getAll() }.single()
        // The 体重 tab saves records typed WEIGHT.
        assertEquals("WEIGHT" to 5.5, saved.recordType to saved.value)
        seen("5.5 kg")
        tap("身高")
        // The height tab has its own list, which is empty here.
        text("暂无记录").assertIsDisplayed()
        tap("体重")
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        waitUntil { rows { growthDao().getAll() }.isEmpty() }
    }

    @Test
    fun dailyCareQuickLogCountsTodayAndDeletes() {
        open("日常护理")
        listOf("湿尿布", "湿尿布", "洗澡").forEach { type ->
            val before = rows { dailyCareDao().getAll() }.size
            rule.onAllNodesWithText(type)[0].performClick()
            waitUntil { rows { dailyCareDao().getAll() }.size == before + 1 }
        }
        // Two wet diapers and one bath, grouped by stored care type.
        assertEquals(mapOf("DIAPER_WET" to 2, "BATH" to 1), rows { dailyCareDao().getAll() }.groupingBy { it.careType }.eachCount())
        // Each record is listed under the buttons; today's counts: 2 wet, 0 dirty, 1 bath.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("洗澡").fetchSemanticsNodes().size == 2 }
        // Three '湿尿布' nodes: the button plus two listed records, just as '洗澡' has the button plus
        // one.
        rule.onAllNodesWithText("湿尿布").assertCountEquals(3)
        listOf("2", "0", "1").forEach { text(it).assertIsDisplayed() }
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        waitUntil { rows { dailyCareDao().getAll() }.size == 2 }
    }

    @Test
    fun milestoneChipFillsAnEmptyTitleAndDeleteAsksFirst() {
        open("成长里程碑")
        // With no title the save button is disabled.
        text("保存里程碑").assertIsNotEnabled()
        tap("第一次微笑")
        // Picking a type fills the empty title with the type's name.
        field("第一次微笑").assertExists()
        field("描述...（可选）").performTextInput("在妈妈怀里")
        tap("保存里程碑")
        waitUntil { rows { milestoneDao().getAll() }.size == 1 }
        val smile = rows { milestoneDao().getAll() }.single()
        assertEquals(listOf("FIRST_SMILE", "第一次微笑", "在妈妈怀里"), listOf(smile.milestoneType, smile.title, smile.description))
        seen("在妈妈怀里")
        // A title the user typed stays when a type is picked afterwards.
        field("给这个里程碑起个名字").performTextInput("抬头")
        tap("第一颗牙齿")
        field("抬头").assertExists()
        tap("保存里程碑")
        waitUntil { rows { milestoneDao().getAll() }.size == 2 }
        // The first delete is cancelled in its dialog and the second confirmed, so exactly one
        // milestone goes.
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        tap("取消")
        rule.onAllNodesWithContentDescription("删除")[0].performClick()
        text("删除里程碑").assertIsDisplayed()
        tap("删除")
        waitUntil { rows { milestoneDao().getAll() }.size == 1 }
    }

    @Test
    fun sleepAnalysisScoresTheRecentRecordsAndSuggests() {
        open("睡眠分析")
        text("暂无睡眠记录").assertIsDisplayed()
        // Today three two-hour sleeps from 1, 3 and 5 o'clock; before them twenty half-hour naps at
        // 20:00, 40 to 59 days ago. The score and regularity weigh the newest 20 and 10 records.
        db {
            // Each sleep runs 7,200 s, from h to h + 2 o'clock today.
            listOf(1, 3, 5).forEach { h -> sleepDao().insert(SleepRecordEntity("s$h", at(0, h), at(0, h + 2), 7200)) }
            (40..59L).forEach { d -> sleepDao().insert(SleepRecordEntity("n$d", at(d, 20), at(d, 20) + 1_800_000, 1800)) }
        }
        // The score section appears once the flow delivers the seeded records.
        seen("睡眠质量评分")
        listOf("6.0", "23", "40", "较差，建议咨询医生", "50%", "傍晚 20:00", "• 睡眠时间不够规律，建议建立固定的睡前仪式")
            .forEach { text(it).assertExists() }
        // Duration is scored by a day's total: seven two-hour sleeps yesterday make 14 hours.
        db {
            // Leaves only yesterday's seven sleeps, from 0 to 20 o'clock: 7 × 7,200 s is 14 hours.
            sleepDao().deleteAll()
            listOf(0, 3, 6, 9, 12, 15, 18).forEach { h -> sleepDao().insert(SleepRecordEntity("d$h", at(1, h), at(1, h + 2), 7200)) }
        }
        // The score for those fourteen hours.
        seen("75")
        text("一般，可以适当调整").assertExists()
    }

    @Test
    fun statisticsCountTodayTheWeekAndSevenDayBars() {
        val now = System.currentTimeMillis()
        // A feeding of ml millilitres at the given time; the remaining fields are fixed or split
        // from ml into one fifth and four fifths.
        fun feed(id: String, at: Long, ml: Double) = FeedingRecordEntity(id, at, 40.0, 100.0, 25.0, ml, ml / 5, ml * 4 / 5)
        start(Stage.POSTPARTUM)
        db {
            // Today's feeds total 120 + 90 = 210 ml; the 700 ml feed ten days ago falls outside
            // the week.
            listOf(feed("a", now, 120.0), feed("b", now, 90.0), feed("old", at(10, 12), 700.0)).forEach { feedingDao().insert(it) }
            // An open sleep of 5,400 s, which is 1.5 hours.
            sleepDao().insert(SleepRecordEntity("s", now, null, 5400))
        }
        tap("我的")
        tap("数据统计")
        // Today, this week and today's bar; the record from ten days ago counts in none of them.
        seen("210")
        // 210 shows three times: today, this week and today's bar.
        rule.onAllNodesWithText("210").assertCountEquals(3)
        rule.onAllNodesWithText("1.5").assertCountEquals(3)
        // 210 ml over seven days is 30 ml a day.
        text("日均: 30 ml").assertExists()
        fun day(ago: Long) = LocalDate.now().minusDays(ago).format(DateFormats.dateFormatter)
        // The date six days ago appears twice and the date seven days ago never, so the bars cover
        // today and the six days before.
        rule.onAllNodesWithText(day(6)).assertCountEquals(2)
        rule.onAllNodesWithText(day(7)).assertCountEquals(0)
    }

    @Test
    fun aboutShowsTheAppNameAndVersion() {
        open("关于与隐私")
        text("孕育记").assertIsDisplayed()
        // The version text comes from BuildConfig, so it follows the build's version name.
        text("版本 ${BuildConfig.VERSION_NAME}").assertIsDisplayed()
    }

    @Test
    fun developerCornerNeedsSixTapsThenFillsAndClearsEveryTable() {
        start(Stage.POSTPARTUM)
        tap("我的")
        // Five taps are one short, so the tools stay hidden.
        repeat(5) { devCorner.performClick() }
        text("开发者工具").assertDoesNotExist()
        devCorner.performClick()
        tap("1. 生成测试数据")
        // The thirteen data tables that the generator fills and the clear action empties.
        val tables: List<AppDatabase.() -> Flow<List<*>>> = listOf(
            { babyDao().getAll() }, { feedingDao().getAll() }, { sleepDao().getAll() }, { breastfeedingDao().getAll() },
            { dietDao().getAll() }, { moodDao().getAll() }, { growthDao().getAll() }, { dailyCareDao().getAll() },
            { diaryDao().getAll() }, { periodDao().getAll() }, { kickDao().getAll() }, { pregnancyWeightDao().getAll() },
            { milestoneDao().getAll() },
        )
        // Generation runs in the background; its log line under TestDataGenerator starting with ✅
        // marks the point when the tables are full.
        waitUntil(10_000) { ShadowLog.getLogsForTag("TestDataGenerator").any { it.msg.startsWith("✅") } }
        assertTrue(tables.all { rows(it).isNotEmpty() })
        tap("2. 清除所有数据")
        tap("确定清除")
        // Clearing also removes the settings row, which sends the app back to the welcome screen.
        waitUntil { tables.all { rows(it).isEmpty() } && runBlocking { DatabaseProvider.db().appSettingsDao().getSettings() } == null }
        text("欢迎来到孕育记").assertIsDisplayed()
    }

    @Test
    fun developerToolsSimulateBabyAgeAndStageAndResetOnboarding() {
        // Six taps on the blank corner open the developer tools.
        fun openTools() { tap("我的"); repeat(6) { devCorner.performClick() } }
        start(Stage.POSTPARTUM)
        openTools()
        tap("6. 修改宝宝年龄")
        tap("3个月")
        waitUntil { rows { babyDao().getAll() }.isNotEmpty() }
        val baby = rows { babyDao().getAll() }.single()
        val born = java.time.Instant.ofEpochMilli(baby.birthDate).atZone(ZoneId.systemDefault()).toLocalDate()
        // The simulated baby is stored with id 1 and was born three months before today.
        assertEquals("1" to LocalDate.now().minusMonths(3), baby.id to born)

        tap("3. 模拟不同阶段")
        tap("孕期")
        waitUntil { AppSettingsManager.settings.value.stage == Stage.PREGNANCY }
        rule.waitForIdle()
        // The simulated pregnancy has no last period set.
        text("未设置末次月经").assertIsDisplayed()

        openTools()
        tap("10. 重置引导页")
        tap("确定")
        // Resetting clears onboardingDone and shows the welcome screen again.
        waitUntil { !AppSettingsManager.settings.value.onboardingDone }
        text("欢迎来到孕育记").assertIsDisplayed()
    }
}
