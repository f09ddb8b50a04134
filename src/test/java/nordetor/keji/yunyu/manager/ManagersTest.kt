/*
 * Runs the manager objects against the Robolectric application. It checks the notification
 * channels the app start creates, the alarms rescheduleAll sets for enabled reminders, and a sleep
 * session restored from preferences. Each test ends with resetApp, since the objects outlive the
 * test.
 */
package nordetor.keji.yunyu.manager

import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.WaterTempApp
import nordetor.keji.yunyu.resetApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    private val app get() = RuntimeEnvironment.getApplication() as WaterTempApp

    @After
    fun tearDown() = resetApp()

    @Test
    fun appStartCreatesTheNotificationChannels() {
        // Channel ids the app start must have registered.
        listOf("reminders", "alarm", "white_noise").forEach {
            assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel(it))
        }
    }

    @Test
    fun rescheduleAllSetsTheAlarmsOfTheRemindersSwitchedOn() {
        PreferenceManager.setReminder(app, "reminder_water", true)
        PreferenceManager.setReminder(app, "reminder_evening", true)
        // Exactly two reminders are on, so exactly two alarms are set. Reminders that are off get
        // none.
        NotificationManager.rescheduleAll(app)
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
        assertEquals(2, alarms.size)
    }

    @Test
    fun sleepSessionResumesAfterRestart() {
        TimerManager.bindContext(app)
        TimerManager.startSleep()
        // startSleep stores the start time in preferences, and a positive value marks a live
        // session.
        val start = PreferenceManager.getSleepStart(app)
        assertTrue(start > 0)
        // A new process: the state comes back from preferences alone.
        TimerManager.restoreSleepState(app)
        // The restored start must be the same millisecond value that was stored.
        assertEquals(start, TimerManager.sleep.value.startMillis)
        runBlocking { TimerManager.wakeUp("") } // ends the session: the next test's process has none
    }
}
