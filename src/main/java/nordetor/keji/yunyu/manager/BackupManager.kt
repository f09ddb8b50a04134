/*
 * Backs up the app's records into a zip archive and restores them from one. Export calls collect
 * to snapshot every table into one BackupData, writes it as JSON under one fixed entry name, then
 * adds each distinct diary photo file under a photo prefix. Import reads the archive back, checks
 * the JSON's version against BACKUP_VERSION, writes the data and photo bytes inside one database
 * transaction, then reloads the restored settings.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import nordetor.keji.yunyu.data.model.KickRecordEntity
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import com.google.gson.GsonBuilder
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

object BackupManager {
    /**
     * Import rejects any archive whose stored version differs from this value, so a change to the
     * BackupData layout should raise it.
     */
    private const val BACKUP_VERSION = 1

    /**
     * Serialized as a whole by Gson; the defaults fill the exported object, while on import the
     * fields come from the JSON.
     */
    data class BackupData(
        val version: Int = BACKUP_VERSION,
        val exportedAt: Long = System.currentTimeMillis(),
        val babies: List<BabyProfileEntity> = emptyList(),
        val feeding: List<FeedingRecordEntity> = emptyList(),
        val sleeps: List<SleepRecordEntity> = emptyList(),
        val breastfeeding: List<BreastfeedingRecordEntity> = emptyList(),
        val diets: List<DietRecordEntity> = emptyList(),
        val moods: List<MoodRecordEntity> = emptyList(),
        val growth: List<GrowthRecordEntity> = emptyList(),
        val dailyCare: List<DailyCareRecordEntity> = emptyList(),
        val diaries: List<DiaryEntryEntity> = emptyList(),
        val settings: AppSettingsEntity? = null,
        val periods: List<PeriodRecordEntity> = emptyList(),
        val kicks: List<KickRecordEntity> = emptyList(),
        val pregnancyWeights: List<PregnancyWeightRecordEntity> = emptyList()
    )

    private const val DATA_ENTRY = "data.json"
    private const val PHOTO_PREFIX = "photos/"

    private val gson = GsonBuilder().create()

    /**
     * Takes the first emission of each DAO flow, giving the rows present at call time rather than
     * a live stream.
     */
    suspend fun collect(): BackupData {
        val db = DatabaseProvider.db()
        return BackupData(
            babies = db.babyDao().getAll().first(),
            feeding = db.feedingDao().getAll().first(),
            sleeps = db.sleepDao().getAll().first(),
            breastfeeding = db.breastfeedingDao().getAll().first(),
            diets = db.dietDao().getAll().first(),
            moods = db.moodDao().getAll().first(),
            growth = db.growthDao().getAll().first(),
            dailyCare = db.dailyCareDao().getAll().first(),
            diaries = db.diaryDao().getAll().first(),
            settings = db.appSettingsDao().get().first(),
            periods = db.periodDao().getAll().first(),
            kicks = db.kickDao().getAll().first(),
            pregnancyWeights = db.pregnancyWeightDao().getAll().first()
        )
    }

    /**
     * Runs on the IO dispatcher; runCatching turns any exception, including a null output stream,
     * into a failed Result.
     */
    suspend fun export(context: Context, outputUri: Uri): Result<Int> = withContext(Dispatchers.IO) {
        runCatching {
            val data = collect()
            // The content resolver may return null for the Uri; requireNotNull then throws, and
            // the export fails before any archive is written.
            val output = requireNotNull(context.contentResolver.openOutputStream(outputUri))
            ZipOutputStream(output).use { zip ->
                zip.putNextEntry(ZipEntry(DATA_ENTRY))
                zip.write(gson.toJson(data).toByteArray(Charsets.UTF_8))
                zip.closeEntry()
                // 日记照片按文件名写在 photos/ 下，恢复时写回照片目录并重新指向
                data.diaries.flatMap { it.photoPaths }.map(::File).filter { it.isFile }.distinctBy { it.name }
                    .forEach { photo ->
                        zip.putNextEntry(ZipEntry(PHOTO_PREFIX + photo.name))
                        // Photos that share a file name across folders collapse to the first one
                        // because of distinctBy, since entries are keyed by name alone.
                        photo.inputStream().use { it.copyTo(zip) }
                        zip.closeEntry()
                    }
            }
            // Counts only four of the tables, for example 2 babies, 10 feedings, 5 sleeps and 3
            // diaries give 20.
            data.babies.size + data.feeding.size + data.sleeps.size + data.diaries.size
        }
    }

    suspend fun import(context: Context, inputUri: Uri): Result<Int> {
        return try {
            val resolver = context.contentResolver
            var dataJson: String? = null
            // Keeps photo bytes keyed by bare file name in archive order; a repeated name keeps
            // the later bytes.
            val entries = LinkedHashMap<String, ByteArray>()
            // 读取压缩包：data.json 为数据，photos/ 下为照片
            withContext(Dispatchers.IO) {
                // If the stream cannot be opened, dataJson stays null and the check below fails
                // the import.
                resolver.openInputStream(inputUri)?.use { input ->
                    ZipInputStream(input).use { zip ->
                        var entry = zip.nextEntry
                        while (entry != null) {
                            when {
                                entry.name == DATA_ENTRY -> dataJson = zip.readBytes().toString(Charsets.UTF_8)
                                // Entries matching neither rule are skipped without being read.
                                entry.name.startsWith(PHOTO_PREFIX) -> entries[entry.name.removePrefix(PHOTO_PREFIX)] = zip.readBytes()
                            }
                            zip.closeEntry()
                            entry = zip.nextEntry
                        }
                    }
                }
            }

            // Nothing has been written to the database yet, so a missing data entry leaves
            // existing data untouched.
            val json = dataJson ?: throw IllegalStateException("备份文件缺少 data.json")
            val data = gson.fromJson(json, BackupData::class.java)
            // The version check also happens before the transaction, so an incompatible file
            // changes nothing.
            if (data.version != BACKUP_VERSION) throw IllegalStateException("备份版本不兼容")

            val db = DatabaseProvider.db()
            // withTransaction commits all restored rows together or rolls back if writeBackupData
            // throws.
            db.withTransaction { writeBackupData(db, data, context, entries) }

            // 用恢复的设置刷新 AppSettingsManager
            data.settings?.let { AppSettingsManager.reloadFrom(it) }

            // Uses the same four-table count as export, so both report matching numbers for the
            // same data.
            Result.success(data.babies.size + data.feeding.size + data.sleeps.size + data.diaries.size)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
