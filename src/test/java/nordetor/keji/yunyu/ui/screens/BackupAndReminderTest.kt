/*
 * Drives the reminder and backup screens and checks what reaches the system through Robolectric
 * shadows. The alarm helpers read the shadow AlarmManager afresh on each access. Reminder switches
 * are found by their index among all toggleable nodes. The reminder tests fire each alarm's
 * PendingIntent and read the posted notifications. Backup tests map a content URI onto a cache
 * file and answer the file picker's result themselves. They then compare every table before export
 * and after restore. The last test feeds hand-built zips straight to BackupManager.import.
 */
package nordetor.keji.yunyu.ui.screens

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.AppTest
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.manager.BackupManager
import nordetor.keji.yunyu.manager.PhotoStorage
import nordetor.keji.yunyu.manager.TestDataGenerator
import nordetor.keji.yunyu.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** 我的 → 提醒设置 (alarms and their notifications) and 我的 → 数据备份 (zip export and restore). */
class BackupAndReminderTest : AppTest() {

    /**
     * A getter, so each read sees the alarms scheduled at that moment.
     */
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * single throws on zero or on several matches, so each lookup also asserts one alarm per kind.
     */
    private fun alarm(kind: String) = alarms.single { shadowOf(it.operation).savedIntent.action == "nordetor.keji.yunyu.ALARM_$kind" }
    /**
     * Indexes follow tree order among toggleable nodes. Below, index 0 turns on the water alarm
     * and index 1 the morning one.
     */
    private fun switch(vararg rows: Int) = rows.forEach { rule.onAllNodes(isToggleable())[it].performClick() }
    private fun openReminders() { start(Stage.POSTPARTUM); tap("我的"); tap("喝水/早安/晚安/睡眠提醒") }
    /**
     * Waits on the compose rule until some node holds the text.
     */
    private fun shown(text: String) = rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun reminderSwitchesScheduleAlarmsThatPostTheirNotificationsAndSwitchOffCancels() {
        openReminders()
        // Four switches on give four alarms. The water one repeats every 3,600,000 ms, which is 60
        // minutes.
        switch(0, 1, 2, 3)
        val kinds = listOf("SLEEP", "WATER", "MORNING", "EVENING")
        assertEquals(4, alarms.size)
        assertEquals(3_600_000L, alarm("WATER").interval)
        // Granted before the alarms fire, so the receivers are allowed to post.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // Sending each PendingIntent stands in for the alarm going off. Idling the main looper
        // then delivers the broadcasts.
        kinds.forEach { alarm(it).operation!!.send() }
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // Notification ids 1002 through 1005 must each exist on the "reminders" channel.
        assertEquals((1002..1005).map { "reminders" }, (1002..1005).map { notifications.getNotification(it)?.channelId })
        // Toggling the same four rows again turns them off, and every alarm is cancelled.
        switch(0, 1, 2, 3)
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun reminderTimeAndIntervalAreKeptWhileOffAndRescheduleWhileOn() {
        openReminders()
        // The morning time is changed to 07:00 while its switch is off, so nothing is scheduled
        // but the time is kept.
        tap("每天 08:00", substring = true)
        tap("7")
        tap("确定")
        assertTrue(alarms.isEmpty())
        // Switching on schedules the alarm at the kept 07:00 in local time.
        switch(1)
        fun morning() = Calendar.getInstance().apply { timeInMillis = alarm("MORNING").triggerAtTime }
            .let { it.get(Calendar.HOUR_OF_DAY) to it.get(Calendar.MINUTE) }
        assertEquals(7 to 0, morning())
        // Editing the time while on reschedules, now at 09:30.
        tap("每天 07:00", substring = true)
        tap("9")
        tap("30")
        tap("确定")
        assertEquals(9 to 30, morning())
        switch(0)
        tap("每 60 分钟", substring = true)
        tap("90 分钟")
        tap("确定")
        // 90 minutes is 5,400,000 ms, and the row label follows.
        assertEquals(90 * 60_000L, alarm("WATER").interval)
        text("每 90 分钟", substring = true).assertExists()
        // The permission rows open the system pages for this app.
        val pages = listOf("通知权限", "精确闹钟").map { tap(it); shadowOf(rule.activity).nextStartedActivity }
        assertEquals(listOf(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM), pages.map { it.action })
        // The notification page gets the package as an extra, and the exact-alarm page gets it as
        // a package: URI.
        assertEquals(app.packageName to "package:${app.packageName}", pages[0].getStringExtra(Settings.EXTRA_APP_PACKAGE) to pages[1].dataString)
    }

    @Test
    fun exportWritesAZipThatImportRestoresIntoAnEmptiedDatabase() {
        start(Stage.POSTPARTUM)
        val db = DatabaseProvider.db()
        // Every table as a set, so row order does not matter. The settings row becomes a list of
        // zero or one.
        fun snapshot() = runBlocking {
            with(db) {
                listOf(babyDao().getAll().first(), feedingDao().getAll().first(), sleepDao().getAll().first(),
                    breastfeedingDao().getAll().first(), dietDao().getAll().first(), moodDao().getAll().first(),
                    growthDao().getAll().first(), dailyCareDao().getAll().first(), diaryDao().getAll().first(),
                    periodDao().getAll().first(), kickDao().getAll().first(), pregnancyWeightDao().getAll().first(),
                    listOfNotNull(appSettingsDao().getSettings())).map { it.toSet() }
            }
        }
        TestDataGenerator.generateAllTestData()
        // The generator runs on its own thread, so the test waits up to 10 s for its log line
        // starting with ✅.
        waitUntil(10_000) { ShadowLog.getLogsForTag("TestDataGenerator").any { it.msg.startsWith("✅") } }
        // A diary photo in the app's photo folder travels in the zip and comes back under its name.
        val photo = File(PhotoStorage.photoDir(app), "p.jpg").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        runBlocking { db.diaryDao().insert(DiaryEntryEntity("photo", photoPaths = listOf(photo.absolutePath))) }
        val before = snapshot()

        // Both streams of the one URI point at the same cache file, so import reads back what
        // export wrote.
        val file = File(app.cacheDir, "backup.zip")
        val uri = Uri.parse("content://test/backup.zip")
        shadowOf(rule.activity.contentResolver).apply {
            registerOutputStreamSupplier(uri) { FileOutputStream(file) }
            registerInputStreamSupplier(uri) { FileInputStream(file) }
        }
        // The system file picker answers with the document the user chose.
        fun pick() = shadowOf(rule.activity).run {
            // Answers the last activity started for a result, the picker, with OK and the URI.
            receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        tap("我的")
        tap("数据备份")
        // No backup time is saved yet.
        text("尚未备份过").assertExists()
        tap("导出备份")
        pick()
        shown("✅ 已备份")
        text("上次备份：", substring = true).assertExists()
        // The zip holds data.json first, then the photo under photos/ with its file name.
        assertEquals(listOf("data.json", "photos/p.jpg"), ZipFile(file).use { zip -> zip.entries().toList().map { it.name } })

        // Empties every table the snapshot reads, then removes the photo file, so only the zip
        // holds the data.
        runBlocking {
            with(db) {
                listOf(babyDao()::deleteAll, feedingDao()::deleteAll, sleepDao()::deleteAll, breastfeedingDao()::deleteAll,
                    dietDao()::deleteAll, moodDao()::deleteAll, growthDao()::deleteAll, dailyCareDao()::deleteAll,
                    diaryDao()::deleteAll, periodDao()::deleteAll, kickDao()::deleteAll, pregnancyWeightDao()::deleteAll,
                    appSettingsDao()::deleteAll).forEach { it() }
            }
        }
        photo.delete()
        assertTrue(snapshot().all { it.isEmpty() })
        tap("恢复备份")
        pick()
        // Confirms the overwriting restore.
        tap("覆盖恢复")
        shown("✅ 恢复成功")
        // Every table matches its pre-export contents.
        assertEquals(before, snapshot())
        // The restored path is read as stored. Its bytes must equal the original 7, 8, 9.
        val restored = runBlocking { db.diaryDao().getAll().first() }.single { it.id == "photo" }.photoPaths.single()
        assertTrue(File(restored).readBytes().contentEquals(byteArrayOf(7, 8, 9)))
    }

    @Test
    fun importOfABadFileFailsWithoutTouchingTheData() {
        // Existing data that neither failed import may change.
        runBlocking { DatabaseProvider.db().babyDao().insert(BabyProfileEntity("b", "豆豆")) }
        // Builds an in-memory zip with one entry per name and text pair.
        fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z -> entries.forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) } }
        }.toByteArray()
        // One zip lacks data.json. The other carries data.json with version 2, which is rejected
        // as incompatible.
        val cases = listOf(
            zip("photos/a.jpg" to "jpeg") to "备份文件缺少 data.json",
            zip("data.json" to """{"version":2,"babies":[]}""", "photos/a.jpg" to "jpeg") to "备份版本不兼容",
        )
        cases.forEachIndexed { i, (bytes, message) ->
            val uri = Uri.parse("content://test/bad$i.zip")
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
            // import returns a Result, and its failure message is compared.
            assertEquals(message, runBlocking { BackupManager.import(app, uri) }.exceptionOrNull()?.message)
        }
        assertEquals(listOf("豆豆"), runBlocking { DatabaseProvider.db().babyDao().getAll().first() }.map { it.name })
        // The photo from the rejected zip was not extracted.
        assertFalse(File(app.filesDir, "photos/a.jpg").exists())
    }
}
