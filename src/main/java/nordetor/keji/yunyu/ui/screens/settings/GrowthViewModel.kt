/*
 * Backs a growth-measurement form. The chosen type and the raw text input are Compose state, and
 * stored records arrive from the growth DAO as a StateFlow, from which filteredRecords takes up to
 * ten entries of the chosen type. save parses the text, looks up the first baby, inserts a record
 * with a random UUID, then clears the input and runs the callback. Failures are only printed.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import nordetor.keji.yunyu.data.model.GrowthRecordType
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GrowthViewModel : ViewModel() {
    /**
     * Starts as an empty list, and the DAO query stays collected for 5 seconds after the last
     * subscriber leaves.
     */
    val records: StateFlow<List<GrowthRecordEntity>> =
        DatabaseProvider.db().growthDao().getAll()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    var selectedType by mutableStateOf(GrowthRecordType.HEIGHT)
    var inputValue by mutableStateOf("")

    /**
     * Recomputed on every read and keeps the first ten matches in DAO order, so 15 HEIGHT rows
     * give only the first 10.
     */
    val filteredRecords: List<GrowthRecordEntity> get() =
        records.value
            .filter { GrowthRecordType.safeValueOf(it.recordType) == selectedType }
            .take(10)

    fun delete(id: String) {
        viewModelScope.launch {
            try { DatabaseProvider.db().growthDao().deleteById(id) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun save(onSaved: () -> Unit) {
        // Text that does not parse, such as an empty field or "abc", returns without saving or
        // calling onSaved.
        val value = inputValue.toDoubleOrNull() ?: return
        viewModelScope.launch {
            try {
                val baby = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()
                DatabaseProvider.db().growthDao().insert(
                    GrowthRecordEntity(
                        id = UUID.randomUUID().toString(),
                        recordType = selectedType.name,
                        value = value,
                        babyName = baby?.name ?: "",
                    )
                )
                // Reached only after a successful insert; on an exception the typed value stays
                // and onSaved is not called.
                inputValue = ""
                onSaved()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun resetInput() { inputValue = "" }
}
