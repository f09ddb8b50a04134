/*
 * Keeps an unsaved diary draft (mood, title, content, tags, photo paths) in Compose state and
 * exposes saved entries as a StateFlow that stays subscribed while collected and for 5 seconds
 * after. Draft photo files are deleted by removePhoto and cleanupUnsavedPhotos, and delete removes
 * an entry's photo files before its row. save writes the draft with the first baby's name, then
 * clears the form and notifies the caller.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.manager.PhotoStorage
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DiaryViewModel : ViewModel() {

    val entries: StateFlow<List<DiaryEntryEntity>> = DatabaseProvider.db().diaryDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The default mood here must match the one restored in resetForm.
     */
    var mood by mutableStateOf("😊")
    var title by mutableStateOf("")
    var content by mutableStateOf("")
    var selectedTags by mutableStateOf(setOf<String>())
    var photoPaths by mutableStateOf(listOf<String>())

    val moodOptions = listOf("😊", "😄", "🥰", "😴", "😢", "😠", "🎉", "💕")
    val tagOptions = listOf("第一次", "里程碑", "开心", "成长", "可爱", "搞笑", "感动", "日常")

    fun toggleTag(tag: String) {
        // Tags are a set, so toggling adds or removes one copy and duplicates cannot occur.
        selectedTags = if (tag in selectedTags) selectedTags - tag else selectedTags + tag
    }

    fun addPhoto(path: String) {
        photoPaths = photoPaths + path
    }

    fun removePhoto(path: String) {
        // The file is deleted immediately, not on save, so the path must belong only to this
        // draft.
        PhotoStorage.delete(path)
        photoPaths = photoPaths - path
    }

    fun cleanupUnsavedPhotos() {
        photoPaths.forEach { PhotoStorage.delete(it) }
        photoPaths = emptyList()
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try {
                // Photo paths come from the latest cached value of entries, so an id not in that
                // list removes only the database row.
                entries.value.find { it.id == id }?.photoPaths?.forEach { PhotoStorage.delete(it) }
                DatabaseProvider.db().diaryDao().deleteById(id)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun resetForm() {
        mood = "😊"; title = ""; content = ""; selectedTags = emptySet(); photoPaths = emptyList()
    }

    /**
     * Example: title "  ", empty content and one photo gives true, because blank text is ignored
     * but any photo counts.
     */
    fun canSave(): Boolean = title.isNotBlank() || content.isNotBlank() || photoPaths.isNotEmpty()

    fun save(onSaved: () -> Unit) {
        if (!canSave()) return
        viewModelScope.launch {
            try {
                // Takes only the first emission of the baby list; an empty list stores an empty
                // name.
                val babyName = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()?.name ?: ""
                DatabaseProvider.db().diaryDao().insert(
                    DiaryEntryEntity(id = UUID.randomUUID().toString(),
                        title = title,
                        content = content, mood = mood, babyName = babyName,
                        tags = selectedTags.toList(),
                        photoPaths = photoPaths)
                )
                // Runs only after the insert succeeds; on an exception the form keeps its values
                // and onSaved is not called.
                resetForm(); onSaved()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
