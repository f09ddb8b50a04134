package nordetor.keji.yunyu

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import kotlinx.coroutines.flow.MutableStateFlow
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.manager.AppSettingsManager
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric starts a fresh WaterTempApp for every test, but the managers are objects that live
 * on, as in one process. Ending a test ends that process: the database is closed and dropped and
 * the settings go back to "not loaded", so the next app opens and loads its own.
 */
fun resetApp() {
    val field = DatabaseProvider::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as? AutoCloseable)?.close()
    field.set(null, null)
    @Suppress("UNCHECKED_CAST")
    (AppSettingsManager::class.java.getDeclaredField("_settings").apply { isAccessible = true }
        .get(AppSettingsManager) as MutableStateFlow<AppSettingsManager.Settings>).value = AppSettingsManager.Settings()
}

/** Polls [condition] until it holds, for work the app runs on its own background threads. */
fun waitUntil(timeoutMillis: Long = 5_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/**
 * A user's session: MainActivity started by Robolectric with the real WaterTempApp. [start] waits
 * out the splash and the settings load; with a stage it first finishes onboarding for that stage,
 * through the app's own AppSettingsManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
abstract class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    val app: WaterTempApp get() = rule.activity.application as WaterTempApp

    @After
    fun endProcess() = resetApp()

    fun start(stage: AppSettingsManager.Stage? = null) {
        rule.mainClock.advanceTimeBy(3_600)
        waitUntil { AppSettingsManager.settings.value.loaded }
        stage?.let { AppSettingsManager.completeOnboarding(it) }
        rule.waitForIdle()
    }

    fun text(text: String, substring: Boolean = false) = rule.onNodeWithText(text, substring)
    fun tap(text: String, substring: Boolean = false) =
        text(text, substring).apply { runCatching { performScrollTo() } }.performClick()

    /** In an open AppDatePickerDialog: picks the 1st of the month shown and confirms. */
    fun pickFirstOfMonth() {
        rule.onAllNodesWithText(" 1, ", substring = true)[0].performClick()
        tap("确定")
    }
}
