package nordetor.keji.yunyu.manager

import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.WaterTempApp
import nordetor.keji.yunyu.resetApp
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
    fun appStartOpensTheDatabaseLoadsSettingsAndCreatesChannels() {
        waitUntil { AppSettingsManager.settings.value.loaded }
        assertFalse(AppSettingsManager.settings.value.onboardingDone)
        runBlocking { assertEquals(null, DatabaseProvider.db().appSettingsDao().getSettings()) }
        listOf("reminders", "alarm", "white_noise").forEach {
            assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel(it))
        }
    }

    @Test
    fun reminderFlagsWrittenByKeyAreTheOnesTheGettersAndRescheduleRead() {
        assertFalse(PreferenceManager.isWaterReminderOn(app))
        PreferenceManager.setReminder(app, "reminder_water", true)
        PreferenceManager.setReminder(app, "reminder_evening", true)
        PreferenceManager.setInt(app, "evening_hour", 20)
        assertTrue(PreferenceManager.isWaterReminderOn(app) && PreferenceManager.isEveningReminderOn(app))
        assertFalse(PreferenceManager.isMorningReminderOn(app) || PreferenceManager.isSleepReminderOn(app))
        NotificationManager.rescheduleAll(app)
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms
        assertEquals(2, alarms.size)
    }

    @Test
    fun sleepSessionResumesAfterRestartAndWakeUpSavesIt() = runBlocking {
        TimerManager.bindContext(app)
        TimerManager.startSleep()
        val start = PreferenceManager.getSleepStart(app)
        assertTrue(start > 0)
        // A new process: the state comes back from preferences alone.
        TimerManager.restoreSleepState(app)
        assertEquals(start, TimerManager.sleep.value.startMillis)
        TimerManager.wakeUp("豆豆")
        val saved = DatabaseProvider.db().sleepDao().getAll().first().single()
        assertEquals(start to "豆豆", saved.startDate to saved.babyName)
        assertEquals(0L, PreferenceManager.getSleepStart(app))
        assertFalse(TimerManager.sleep.value.isSleeping)
    }
}
