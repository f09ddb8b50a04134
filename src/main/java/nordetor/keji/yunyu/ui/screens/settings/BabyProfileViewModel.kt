/*
 * Keeps stored baby profiles as a StateFlow and sends adds, edits and deletes through the baby
 * DAO. Each write runs in its own viewModelScope coroutine, so callers return at once. Changes
 * show up only when the DAO flow emits again. Exceptions are printed and swallowed.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

class BabyProfileViewModel : ViewModel() {

    /**
     * Holds an empty list until the first emission. The upstream query stays active for 5 seconds
     * after the last collector leaves, so a brief unsubscribe does not restart it.
     */
    val babies: StateFlow<List<BabyProfileEntity>> = DatabaseProvider.db().babyDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun add(name: String, birthDateMillis: Long, formulaBrand: String, notes: String) {
        viewModelScope.launch {
            try {
                // Each call gets a new random UUID string as its id, so two calls with the same
                // values store two profiles.
                DatabaseProvider.db().babyDao().insert(
                    BabyProfileEntity(
                        id = UUID.randomUUID().toString(), name = name, birthDate = birthDateMillis,
                        formulaBrand = formulaBrand, notes = notes
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun update(baby: BabyProfileEntity, name: String, birthDateMillis: Long, formulaBrand: String, notes: String) {
        viewModelScope.launch {
            try {
                // copy keeps the profile's id and every field not passed here, and replaces only
                // the four edited values.
                DatabaseProvider.db().babyDao().update(
                    baby.copy(name = name, birthDate = birthDateMillis, formulaBrand = formulaBrand, notes = notes)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun delete(baby: BabyProfileEntity) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().babyDao().deleteById(baby.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
