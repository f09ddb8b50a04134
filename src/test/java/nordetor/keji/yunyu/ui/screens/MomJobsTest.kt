/*
 * Drives the postpartum mother's tools through the running activity and checks what the screen
 * shows. It also checks what lands in the database, the photos directory, the alarm manager, the
 * notification manager and the started services. Each test reaches its screen by tapping its way
 * in, so navigation is exercised along with the feature. Lists follow the database through flows,
 * so checks on them wait instead of reading once. Photo results come back through Robolectric's
 * activity shadow, and the white-noise test builds the playback service by hand from the intent
 * the screen started.
 */
package nordetor.keji.yunyu.ui.screens

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import java.io.File
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.AppTest
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.manager.AppSettingsManager.Stage
import nordetor.keji.yunyu.manager.PreferenceManager
import nordetor.keji.yunyu.manager.WhiteNoiseManager
import nordetor.keji.yunyu.manager.WhiteNoiseService
import nordetor.keji.yunyu.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class MomJobsTest : AppTest() {
    /**
     * Calls the provider on every access and caches nothing, so each use gets the database the
     * provider hands out at that moment.
     */
    private val db get() = DatabaseProvider.db()
    /**
     * Takes the first emission of a DAO flow, which is the table's current rows, and blocks the
     * test thread until it arrives.
     */
    private fun <T> rows(flow: Flow<List<T>>) = runBlocking { flow.first() }
    /**
     * The directory the screens keep photo copies in; tests count its files to see copies being
     * made and removed.
     */
    private val photoDir get() = File(app.filesDir, "photos")

    /**
     * WhiteNoiseManager is an object, so its playback, sound and timer outlive a test. Stopping it
     * and setting the sound and timer to fixed values keeps the next test from starting on this
     * one's choices.
     */
    @After
    fun stopWhiteNoise() {
        WhiteNoiseManager.stop(app)
        WhiteNoiseManager.selectSound(app, "雨声")
        WhiteNoiseManager.selectTimer(30)
    }

    /** Waits for a text that shows once the database's flow emits. */
    private fun shows(s: String) = waitUntil { rule.onAllNodesWithText(s).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Starts in the postpartum stage, opens the '宝妈' tab, then taps the given tool's label.
     */
    private fun openMom(entry: String) {
        start(Stage.POSTPARTUM)
        tap("宝妈")
        tap(entry)
    }

    /** A picture file the gallery or camera hands over. */
    private fun picture(name: String, dir: File = app.cacheDir) = File(dir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }

    /**
     * Goes through the add-photo menu's gallery choice and answers the pick request as the photo
     * picker would, with every URI in one ClipData.
     */
    private fun pickFromGallery(vararg uris: Uri) {
        rule.onNodeWithContentDescription("添加照片").performClick()
        tap("从相册选择")
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.action)
        // newRawUri holds only the first URI, so the rest are added as further items; with a
        // single URI the drop leaves nothing to add.
        val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        // The result is sent for the exact intent the screen launched, so it reaches the screen's
        // registered launcher.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Lets the copy into the photos directory finish before callers count files.
        rule.waitForIdle()
    }

    @Test
    fun dietLogSavesTodaysMealAndDeletesIt() {
        start(Stage.POSTPARTUM)
        // Yesterday's meal stays out of today's list.
        runBlocking { db.dietDao().insert(DietRecordEntity("old", System.currentTimeMillis() - 86_400_000, "DINNER", listOf("昨天的面"))) }
        tap("宝妈")
        tap("饮食记录")
        tap("早餐")
        // The food field is found by its placeholder; one typed food plus the '鸡汤' chip make the
        // two items asserted below.
        text("多种食物用、分隔").performTextInput("小米粥")
        tap("鸡汤")
        tap("300 ml")
        tap("保存")
        // Two rows: yesterday's seeded meal plus the new one.
        waitUntil { rows(db.dietDao().getAll()).size == 2 }
        val saved = rows(db.dietDao().getAll()).first { it.id != "old" }
        // The '早餐' chip is stored as BREAKFAST and the '300 ml' chip as 300.0.
        assertEquals(Triple("BREAKFAST", listOf("小米粥", "鸡汤"), 300.0), Triple(saved.mealType, saved.foodItems, saved.waterAmount))
        shows("小米粥、鸡汤")
        rule.onAllNodesWithText("昨天的面").assertCountEquals(0)
        // Only today's row is listed, so the single delete button belongs to the new meal.
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { rows(db.dietDao().getAll()).size == 1 }
        shows("今天还没有记录")
    }

    @Test
    fun moodLogSavesMoodEnergySleepAndNotesAndDeletesThem() {
        openMom("心情日记")
        tap("难过")
        // The energy and sleep scales show the same digits, so an index picks the row; as the
        // assertion shows, the first '5' sets energy and the second '1' sets sleep.
        rule.onAllNodesWithText("5")[0].performClick()
        rule.onAllNodesWithText("1")[1].performClick()
        text("写下此刻的感受...").performTextInput("有点累")
        tap("保存")
        waitUntil { rows(db.moodDao().getAll()).isNotEmpty() }
        val r = rows(db.moodDao().getAll()).single()
        assertEquals(listOf("SAD", 5, 1, "有点累"), listOf(r.mood, r.energyLevel, r.sleepQuality, r.notes))
        shows("难过 · 精力 5 · 睡眠 1")
        rule.onNodeWithContentDescription("删除").performClick()
        waitUntil { rows(db.moodDao().getAll()).isEmpty() }
        shows("暂无记录")
    }

    private fun seedDiary(): List<File> {
        // Creates photoDir before writing into it; both files go into the entry, so deletion and
        // the viewer have two photos to work on.
        val photos = listOf(picture("a.jpg", photoDir.apply { mkdirs() }), picture("b.jpg", photoDir))
        runBlocking { db.diaryDao().insert(DiaryEntryEntity("d1", title = "第一次翻身", content = "很努力", photoPaths = photos.map { it.path })) }
        return photos
    }

    @Test
    fun diaryListSwipeAndConfirmDeletesTheEntryAndItsPhotoFiles() {
        start(Stage.POSTPARTUM)
        val photos = seedDiary()
        tap("宝妈")
        tap("成长日记")
        shows("第一次翻身")
        // Across the list's one card: the texts in it are too narrow to swipe on.
        rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeLeft() }
        text("确定要删除这篇日记吗？此操作不可撤销。").assertExists()
        // Cancel keeps the entry and brings its card back, so it can be swiped again.
        tap("取消")
        text("第一次翻身").assertIsDisplayed()
        rule.onNode(hasScrollToIndexAction()).performTouchInput { swipeLeft() }
        // Several nodes read '删除'; only the confirm button among them is clickable.
        rule.onAllNodesWithText("删除").filterToOne(hasClickAction()).performClick()
        waitUntil { rows(db.diaryDao().getAll()).isEmpty() }
        // Deleting an entry removes its photo files from disk as well as its row.
        assertTrue(photos.none { it.exists() })
        shows("还没有日记，去写下第一篇吧")
    }

    @Test
    fun diaryThumbnailOpensThePhotoViewerAtThatPhoto() {
        start(Stage.POSTPARTUM)
        seedDiary()
        tap("宝妈")
        tap("成长日记")
        shows("第一次翻身")
        // Index 1 is the second thumbnail, so the viewer opens on photo 2 of 2.
        rule.onAllNodesWithContentDescription("宝宝照片")[1].performClick()
        text("2 / 2").assertIsDisplayed()
    }

    @Test
    fun writeDiaryWithGalleryPhotoAndTagSavesTheCopiedFile() {
        openMom("成长日记")
        tap("写日记")
        text("给日记起个标题").performTextInput("满月")
        text("写下今天的故事...").performTextInput("今天满月了")
        tap("里程碑")
        // The second picture cannot be read: it gives no path, the first is copied.
        pickFromGallery(Uri.fromFile(picture("gallery.jpg")), Uri.fromFile(File(app.cacheDir, "missing.jpg")))
        // Only the readable picture is copied into photoDir.
        assertEquals(1, photoDir.listFiles()!!.size)
        // Two nodes read '保存'; the second is the one that saves the entry here.
        rule.onAllNodesWithText("保存")[1].performClick()
        waitUntil { rows(db.diaryDao().getAll()).isNotEmpty() }
        val e = rows(db.diaryDao().getAll()).single()
        assertEquals(listOf("满月", "今天满月了", listOf("里程碑")), listOf(e.title, e.content, e.tags))
        val copy = File(e.photoPaths.single())
        // Canonical paths compare the directories however each path was spelled.
        assertEquals(photoDir.canonicalPath, copy.parentFile!!.canonicalPath)
        assertTrue(copy.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        shows("满月")
    }

    @Test
    fun diaryCameraLaunchesWithAFileProviderUriAndKeepsThePhoto() {
        openMom("成长日记")
        tap("写日记")
        rule.onNodeWithContentDescription("添加照片").performClick()
        tap("拍照")
        val request = shadowOf(rule.activity).nextStartedActivityForResult
        // The camera is handed a FileProvider URI to write into, not a plain file URI.
        val uri = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("nordetor.keji.yunyu.fileprovider", uri.authority)
        // Writes the bytes the camera would leave, in the cache dir under the URI's last path
        // segment.
        val capture = picture(uri.lastPathSegment!!)
        // The camera returns no data; its only output is the file at the URI it was given.
        shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        rule.waitForIdle()
        // The capture is gone from the cache dir, and the entry's one photo in photoDir holds its
        // bytes.
        assertFalse(capture.exists())
        rule.onAllNodesWithText("保存")[1].performClick()
        waitUntil { rows(db.diaryDao().getAll()).isNotEmpty() }
        val kept = File(rows(db.diaryDao().getAll()).single().photoPaths.single())
        assertEquals(photoDir.listFiles()!!.single().canonicalPath, kept.canonicalPath)
        assertTrue(kept.readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun diaryFormSavesNothingEmptyAndLeavingDropsCopiedPhotos() {
        openMom("成长日记")
        tap("写日记")
        // With no title, text or photo, every '保存' node starts disabled.
        rule.onAllNodesWithText("保存").assertAll(isNotEnabled())
        // A photo alone is enough to save.
        pickFromGallery(Uri.fromFile(picture("gallery.jpg")))
        rule.onAllNodesWithText("保存").assertAll(isEnabled())
        assertEquals(1, photoDir.listFiles()!!.size)
        // Going back from the form drops the unsaved photo copy and saves no entry.
        rule.onNodeWithContentDescription("返回").performClick()
        text("写日记").assertIsDisplayed()
        assertEquals(0, photoDir.listFiles()!!.size)
        assertTrue(rows(db.diaryDao().getAll()).isEmpty())
    }

    /**
     * Takes the next service start from the application shadow and checks that it is a start
     * command; each call consumes one start.
     */
    private fun startedNoise(): Intent = shadowOf(app).nextStartedService.also {
        assertEquals(WhiteNoiseService.ACTION_START, it.action)
    }

    @Test
    fun whiteNoisePlaysTheChosenSoundUntilTheSleepTimerOrStop() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        openMom("白噪音")
        tap("海浪")
        tap("播放")
        val intent = startedNoise()
        assertEquals(R.raw.ocean, intent.getIntExtra(WhiteNoiseService.EXTRA_SOUND_RES, 0))
        // Registers the raw resource's URI with a 60-second duration so the shadow player can
        // prepare it; ShadowMediaPlayer needs media info for every data source it plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.ocean}"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        var player: android.media.MediaPlayer? = null
        // Captures the player the service creates, so its state can still be checked after the
        // service is destroyed.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        // The service is built directly from the screen's intent, because Robolectric only records
        // a started service and does not run it.
        val service = Robolectric.buildService(WhiteNoiseService::class.java, intent).create().startCommand(0, 1)
        assertTrue(player!!.isPlaying && player!!.isLooping)
        // Playback runs in the foreground with notification id 1200 on the white_noise channel.
        shadowOf(service.get()).run { assertEquals(1200 to "white_noise", lastForegroundNotificationId to lastForegroundNotification.channelId) }
        // A timer chosen while playing reaches the service's own auto-stop too.
        tap("1小时")
        // The new timer arrives as a second start command carrying 60 minutes.
        assertEquals(60, startedNoise().getIntExtra(WhiteNoiseService.EXTRA_SLEEP_MINUTES, 0))
        // The sleep timer: the countdown runs down to its last second and stops playback.
        @Suppress("UNCHECKED_CAST")
        (WhiteNoiseManager::class.java.getDeclaredField("_state").apply { isAccessible = true }
            .get(WhiteNoiseManager) as MutableStateFlow<WhiteNoiseManager.State>).update { it.copy(remainingSeconds = 1) }
        // With one second left, the countdown reaches zero and playback stops, which also stops
        // the service.
        waitUntil { !WhiteNoiseManager.state.value.isPlaying }
        assertEquals(WhiteNoiseService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // After destroy, the captured player is in END and no notification is left.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isEmpty())
        // Stop ends a new playback at once.
        tap("播放")
        startedNoise()
        // Stop changes the state at once, with no wait, and stops the service again.
        tap("停止")
        assertFalse(WhiteNoiseManager.state.value.isPlaying)
        assertEquals(WhiteNoiseService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        text("播放").assertIsDisplayed()
    }

    @Test
    fun checkupSwitchesKeepFlagsAndACustomReminderBecomesANotification() {
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        openMom("产检提醒")
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Turning on the first two switches sets the baby-vaccine flag and the 42-day checkup
        // flag.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.onAllNodes(isToggleable())[1].performClick()
        assertTrue(PreferenceManager.isBabyVaccineOn(app) && PreferenceManager.isCheckup42DayOn(app))
        // Without a title the button does nothing.
        tap("设置提醒")
        // Nothing is scheduled while the title is empty.
        assertTrue(alarms.scheduledAlarms.isEmpty())
        text("检查项目名称").performTextInput("宝宝体检")
        tap("预约日期")
        pickFirstOfMonth()
        tap("设置提醒")
        text("✅ 已设置提醒").assertIsDisplayed()
        val alarm = alarms.scheduledAlarms.single()
        // The picked date triggers at UTC midnight on the first of this month, which is the
        // instant the Material date picker returns.
        assertEquals(LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), alarm.triggerAtTime)
        // Firing the PendingIntent and idling the main looper delivers what the alarm would send;
        // the notification it posts is the only one.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.single()
        assertEquals("📅 宝宝体检", n.extras.getString(Notification.EXTRA_TITLE))
    }
}
