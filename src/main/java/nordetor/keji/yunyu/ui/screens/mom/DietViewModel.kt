/*
 * Keeps a meal-record draft (meal type, food text, water amount) in Compose state and exposes
 * saved records as a StateFlow. Foods are typed or appended as one text joined by "、", which save
 * splits back into a trimmed list before inserting it with the meal type's enum name. After a
 * successful save only the food text and water amount are reset.
 */
package nordetor.keji.yunyu.ui.screens.mom

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.data.model.MealType
import nordetor.keji.yunyu.data.util.DateFormats
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DietViewModel : ViewModel() {

    var mealType by mutableStateOf(MealType.LUNCH)
    var foodInput by mutableStateOf("")
    /**
     * 200.0 is also the value restored after each save.
     */
    var waterAmount by mutableStateOf(200.0)

    val records: StateFlow<List<DietRecordEntity>> = DatabaseProvider.db().dietDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val quickFoods = listOf("鸡汤", "鱼汤", "排骨汤", "蔬菜", "水果", "牛奶", "鸡蛋", "米饭")
    val waterPresets = listOf(100.0, 200.0, 300.0, 500.0)

    fun getTodayRecords(): List<DietRecordEntity> {
        // Reads the cached value, so it is empty before the first emission; it keeps the first
        // five of today's records in flow order.
        return records.value.filter { DateFormats.isToday(it.timestamp) }.take(5)
    }

    fun appendFood(name: String) {
        // Example: appending 鸡汤 to "" gives "鸡汤", then 鱼汤 gives "鸡汤、鱼汤".
        foodInput = if (foodInput.isEmpty()) name else "$foodInput、$name"
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try { DatabaseProvider.db().dietDao().deleteById(id) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun save(onSaved: () -> Unit) {
        viewModelScope.launch {
            try {
                // Example: "鸡汤、 、鱼汤" becomes ["鸡汤", "鱼汤"]; empty input saves an empty list.
                DatabaseProvider.db().dietDao().insert(
                    DietRecordEntity(id = java.util.UUID.randomUUID().toString(), mealType = mealType.name, foodItems = foodInput.split("、").map { it.trim() }.filter { it.isNotEmpty() }, waterAmount = waterAmount)
                )
                // mealType is left as chosen for the next record.
                foodInput = ""; waterAmount = 200.0; onSaved()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }
}
