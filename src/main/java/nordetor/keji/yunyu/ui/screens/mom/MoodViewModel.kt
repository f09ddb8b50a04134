/*
 * Backs the mood journal by exposing saved mood records as a StateFlow and holding the fields of a
 * new-record form. The save method turns those fields into a database row. Every read and write
 * fetches the mood DAO from DatabaseProvider. Database errors in save and delete are only printed,
 * so nothing reaches the UI.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import nordetor.keji.yunyu.data.model.MoodType

import java.util.UUID

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MoodViewModel : ViewModel() {
    /**
     * Starts as an empty list and keeps the DAO subscription alive for 5 seconds after the last
     * collector leaves.
     */
    val records: StateFlow<List<MoodRecordEntity>> =
        DatabaseProvider.db().moodDao().getAll()
            .stateIn(
                viewModelScope,
                SharingStarted.WhileSubscribed(5000L),
                emptyList(),
            )

    /**
     * Rebuilt on each read from the current snapshot. It holds the first five records in the order
     * getAll emits them, and it is empty before the first emission.
     */
    val recentRecords: List<MoodRecordEntity> get() = records.value.take(5)

    fun delete(id: String) {
        viewModelScope.launch {
            try {
                val dao = DatabaseProvider.db().moodDao()
                // A failed delete is only logged, and the list simply keeps the row.
                dao.deleteById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ── New record form ──
    var mood by mutableStateOf(MoodType.HAPPY)
    /**
     * These defaults of 3 match the values that save restores after an insert.
     */
    var energyLevel by mutableStateOf(3)
    var sleepQuality by mutableStateOf(3)
    var notes by mutableStateOf("")

    fun save(onSaved: () -> Unit) {
        viewModelScope.launch {
            try {
                val dao = DatabaseProvider.db().moodDao()
                dao.insert(
                    MoodRecordEntity(
                        id = UUID.randomUUID().toString(),
                        mood = mood.name,
                        energyLevel = energyLevel,
                        sleepQuality = sleepQuality,
                        notes = notes,
                    )
                )
                // Reset form
                notes = ""
                // Only notes, energy and sleep are reset here, so the chosen mood carries over to
                // the next entry.
                energyLevel = 3
                sleepQuality = 3
                // This runs only after the insert succeeds. If an exception is thrown, onSaved is
                // skipped and the form keeps its values.
                onSaved()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
