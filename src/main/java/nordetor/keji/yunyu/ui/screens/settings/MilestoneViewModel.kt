/*
 * Backs a milestone form whose type, title, description and optional photo path are Compose state,
 * while stored milestones arrive from the milestone DAO as a StateFlow. Choosing a preset type can
 * prefill the title. save requires a non-blank title, attaches the first baby's name or an empty
 * string, and inserts with a random UUID. It then resets the form before calling onSaved.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneType
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MilestoneViewModel : ViewModel() {
    val records: StateFlow<List<MilestoneRecordEntity>> =
        DatabaseProvider.db().milestoneDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val milestoneTypes = MilestoneType.entries

    var selectedType by mutableStateOf(MilestoneType.CUSTOM)
    var title by mutableStateOf("")
    var description by mutableStateOf("")
    var photoPath: String? by mutableStateOf(null)

    fun selectType(type: MilestoneType) {
        selectedType = type
        // Prefills only an empty title, so picking a preset after typing keeps the typed title,
        // and picking a second preset keeps the first preset's description.
        if (type != MilestoneType.CUSTOM && title.isEmpty()) {
            title = type.description
        }
    }

    fun setPhoto(path: String) { photoPath = path }
    fun removePhoto() { photoPath = null }

    fun delete(id: String) {
        viewModelScope.launch {
            try { DatabaseProvider.db().milestoneDao().deleteById(id) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Uses the same check as save, so a title of only spaces cannot be saved.
     */
    fun canSave(): Boolean = title.isNotBlank()

    fun resetForm() {
        title = ""
        description = ""
        selectedType = MilestoneType.CUSTOM
        photoPath = null
    }

    fun save(onSaved: () -> Unit) {
        if (title.isBlank()) return
        viewModelScope.launch {
            try {
                // The form fields are read after this lookup suspends, so any edits made meanwhile
                // are what gets stored.
                val baby = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()
                DatabaseProvider.db().milestoneDao().insert(
                    MilestoneRecordEntity(
                        id = UUID.randomUUID().toString(),
                        title = title,
                        description = description,
                        milestoneType = selectedType.name,
                        babyName = baby?.name ?: "",
                        photoPath = photoPath,
                    )
                )
                // Reached only after a successful insert; on failure the form keeps its contents
                // and onSaved is not called.
                resetForm()
                onSaved()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
