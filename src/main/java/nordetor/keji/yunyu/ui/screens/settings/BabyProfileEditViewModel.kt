/*
 * Holds a baby profile form's fields as Compose state and writes them back as a new or updated
 * database row. load fills the fields from an existing profile, and save chooses insert or update
 * by whether load found one. Because save reads that choice when it is called, calling it before
 * load's coroutine finishes inserts a new profile.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class BabyProfileEditViewModel : ViewModel() {

    /**
     * Set only by load; null means save will insert.
     */
    private var editing: BabyProfileEntity? = null
    var name by mutableStateOf("")
    /**
     * Defaults to the creation time of the view model, not of the form.
     */
    var birthDateMillis by mutableStateOf(System.currentTimeMillis())
    var formulaBrand by mutableStateOf("")
    var notes by mutableStateOf("")

    fun load(babyId: String?) {
        if (babyId.isNullOrEmpty()) return
        viewModelScope.launch {
            val all = DatabaseProvider.db().babyDao().getAll()
            // Takes the first emission of the full list; an unknown id leaves the fields at their
            // defaults.
            val found = all.first().firstOrNull { it.id == babyId } ?: return@launch
            editing = found
            name = found.name
            birthDateMillis = found.birthDate
            formulaBrand = found.formulaBrand
            notes = found.notes
        }
    }

    fun save(onSaved: () -> Unit) {
        // Captured before the launch, so the insert-or-update choice reflects the state at call
        // time.
        val e = editing
        viewModelScope.launch {
            try {
                if (e == null) {
                    DatabaseProvider.db().babyDao().insert(
                        BabyProfileEntity(
                            id = UUID.randomUUID().toString(),
                            name = name,
                            birthDate = birthDateMillis,
                            formulaBrand = formulaBrand,
                            notes = notes
                        )
                    )
                } else {
                    // copy keeps the existing id and any fields the form does not edit.
                    DatabaseProvider.db().babyDao().update(
                        e.copy(
                            name = name,
                            birthDate = birthDateMillis,
                            formulaBrand = formulaBrand,
                            notes = notes
                        )
                    )
                }
                // Runs only after a successful write; on failure the trace is printed and the
                // caller gets no callback.
                onSaved()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
