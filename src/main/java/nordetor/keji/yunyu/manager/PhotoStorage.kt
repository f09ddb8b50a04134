/*
 * photoDir calls mkdirs every time it is asked for the folder, so copyToInternal can write into it
 * without a separate existence check.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import android.net.Uri
import java.io.File
import java.util.UUID

/**
 * 日记照片的应用内存储：选中或拍摄的图片复制到 filesDir/photos，数据库里只存文件路径。
 */
object PhotoStorage {

    /** 照片目录，与备份导入写入照片的目录相同 */
    fun photoDir(context: Context): File = File(context.filesDir, "photos").apply { mkdirs() }

    /** 复制到应用内目录，返回新文件的绝对路径；读取失败返回 null */
    fun copyToInternal(context: Context, uri: Uri): String? = runCatching {
        val file = File(photoDir(context), "${UUID.randomUUID()}.jpg")
        // requireNotNull turns a null stream into an exception. runCatching turns that, like any
        // copy failure, into a null return.
        requireNotNull(context.contentResolver.openInputStream(uri)).use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        file.absolutePath
    }.getOrNull()

    fun delete(path: String) {
        File(path).delete()
    }
}
