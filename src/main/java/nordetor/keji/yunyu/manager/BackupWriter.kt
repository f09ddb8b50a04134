/*
 * Restores a backup by emptying each listed table row by row, inserting the backup's records,
 * writing photo bytes into the photo directory, and then saving settings. The order matters.
 * Tables are cleared before the inserts, and photos are written before diaries so that diary photo
 * paths can point to the new files.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import nordetor.keji.yunyu.data.db.AppDatabase
import kotlinx.coroutines.flow.first
import java.io.File

suspend fun writeBackupData(
    db: AppDatabase,
    data: BackupManager.BackupData,
    context: Context,
    photos: Map<String, ByteArray>,
): Unit? {
    // Each getAll().first() takes one snapshot of the table's flow, and the rows are then deleted
    // by id one at a time.
    db.babyDao().getAll().first().forEach { db.babyDao().deleteById(it.id) }
    db.feedingDao().getAll().first().forEach { db.feedingDao().deleteById(it.id) }
    db.sleepDao().getAll().first().forEach { db.sleepDao().deleteById(it.id) }
    db.breastfeedingDao().getAll().first().forEach { db.breastfeedingDao().deleteById(it.id) }
    db.dietDao().getAll().first().forEach { db.dietDao().deleteById(it.id) }
    db.moodDao().getAll().first().forEach { db.moodDao().deleteById(it.id) }
    db.growthDao().getAll().first().forEach { db.growthDao().deleteById(it.id) }
    db.dailyCareDao().getAll().first().forEach { db.dailyCareDao().deleteById(it.id) }
    db.diaryDao().getAll().first().forEach { db.diaryDao().deleteById(it.id) }
    db.periodDao().getAll().first().forEach { db.periodDao().deleteById(it.id) }
    db.kickDao().getAll().first().forEach { db.kickDao().deleteById(it.id) }
    db.pregnancyWeightDao().getAll().first().forEach { db.pregnancyWeightDao().deleteById(it.id) }

    data.babies.forEach { db.babyDao().insert(it) }
    data.feeding.forEach { db.feedingDao().insert(it) }
    data.sleeps.forEach { db.sleepDao().insert(it) }
    data.breastfeeding.forEach { db.breastfeedingDao().insert(it) }
    data.diets.forEach { db.dietDao().insert(it) }
    data.moods.forEach { db.moodDao().insert(it) }
    data.growth.forEach { db.growthDao().insert(it) }
    data.dailyCare.forEach { db.dailyCareDao().insert(it) }

    // Periods and pregnancy weights go through upsert rather than insert.
    data.periods.forEach { db.periodDao().upsert(it) }
    data.kicks.forEach { db.kickDao().insert(it) }
    data.pregnancyWeights.forEach { db.pregnancyWeightDao().upsert(it) }

    // Write the backed-up photos and remember where each file name now lives
    val dir = PhotoStorage.photoDir(context)
    val baseDir = dir.canonicalFile
    val pathMap = photos.mapNotNull { (name, bytes) ->
        val f = File(dir, name)
        val target = f.canonicalFile
        // A name that resolves to the directory itself or escapes it, such as "../x.jpg", is
        // skipped, so it gets no entry in pathMap.
        if (target == baseDir || !target.toPath().startsWith(baseDir.toPath())) return@mapNotNull null
        f.writeBytes(bytes)
        name to f.absolutePath
    }.toMap()
    // Paths are matched only by file name. A path whose name was not written keeps its original
    // value.
    data.diaries.forEach { diary ->
        db.diaryDao().insert(diary.copy(photoPaths = diary.photoPaths.map { pathMap[File(it).name] ?: it }))
    }

    // Gives null when the backup has no settings. Otherwise it gives the Unit returned by the
    // upsert.
    return data.settings?.let { db.appSettingsDao().upsert(it) }
}
