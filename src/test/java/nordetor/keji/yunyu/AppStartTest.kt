/*
 * Drives the app as a user would, through the shared AppTest helpers. The first test goes through
 * onboarding once for each stage and checks that stage's home, its records tab and the three
 * bottom tabs. It resets onboarding between stages. The second test skips onboarding and waits for
 * the settings row to be written. It then clears the in-memory state and reruns the app start,
 * which must land on home again.
 */
package nordetor.keji.yunyu

import androidx.compose.ui.test.assertIsDisplayed
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import org.junit.Assert.assertEquals
import org.junit.Test

class AppStartTest : AppTest() {

    @Test
    fun freshInstallShowsOnboardingAndEachStageLeadsToItsHomeAndTabs() {
        start()
        text("欢迎来到孕育记").assertIsDisplayed()
        // Each triple holds the stage button, a text on that stage's home (matched as a substring)
        // and a text on its 记录 tab.
        val homes = listOf(
            Triple("备孕", "月经周期（天）", "月经历史"),
            // With the last period picked, pregnancy home counts the weeks from it.
            Triple("孕期", " 周 + ", "胎动记录"),
            Triple("产后", "冲奶助手", "记录管理"),
        )
        for ((stage, home, records) in homes) {
            tap(stage)
            // 孕期 asks for the last period date before 开始使用 is tapped.
            if (stage == "孕期") {
                tap("点击选择日期")
                pickFirstOfMonth()
            }
            tap("开始使用")
            text(home, substring = true).assertIsDisplayed()
            tap("记录")
            text(records).assertIsDisplayed()
            listOf("首页", "宝妈", "我的").forEach { text(it).assertIsDisplayed() }
            // Returns to the stage picker so the next iteration starts from onboarding.
            AppSettingsManager.resetOnboarding()
            rule.waitForIdle()
        }
        // 产后 is the last stage chosen, so it is the one kept.
        assertEquals(Stage.POSTPARTUM, AppSettingsManager.settings.value.stage)
    }

    @Test
    fun restartAfterOnboardingGoesStraightToHome() {
        start()
        tap("先跳过，稍后再说")
        text("冲奶助手").assertIsDisplayed()
        // Without the saved row the restart would load no settings and show onboarding again.
        waitUntil { kotlinx.coroutines.runBlocking { nordetor.keji.yunyu.data.db.DatabaseProvider.db().appSettingsDao().getSettings() } != null }
        // A new process: memory is empty again and the app's own start reloads it.
        resetApp()
        app.onCreate()
        rule.activityRule.scenario.recreate()
        start()
        text("冲奶助手").assertIsDisplayed()
    }
}
