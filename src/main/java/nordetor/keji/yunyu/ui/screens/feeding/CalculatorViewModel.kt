/*
 * Holds the bottle-mixing inputs as Compose state and splits the total into hot and cold amounts
 * from them each time result is read. When the view model is created, it reads the first stored
 * baby profile once and uses that profile's recommended amount as the starting total. save reads
 * the profile again and stores the current inputs and computed amounts as a feeding record.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.recommendedAmount
import nordetor.keji.yunyu.domain.WaterCalculator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID
import kotlin.math.roundToInt

class CalculatorViewModel : ViewModel() {

    var targetTemp by mutableStateOf(40.0)
        private set
    var hotTemp by mutableStateOf(100.0)
        private set
    var coldTemp by mutableStateOf(25.0)
        private set
    var totalAmount by mutableStateOf(240.0)
        private set

    val presets = listOf(60.0, 120.0, 180.0, 240.0, 300.0, 360.0)

    init {
        viewModelScope.launch {
            val profiles = DatabaseProvider.db().babyDao().getAll().first()
            // With no stored profile, the total stays at its default.
            if (profiles.isNotEmpty()) {
                totalAmount = profiles.first().recommendedAmount()
            }
        }
    }

    /**
     * Temperatures are rounded to whole degrees, so 37.6 becomes 38.0, while the total amount is
     * stored as given.
     */
    fun updateTargetTemp(value: Double) { targetTemp = value.roundToInt().toDouble() }
    fun updateHotTemp(value: Double) { hotTemp = value.roundToInt().toDouble() }
    fun updateColdTemp(value: Double) { coldTemp = value.roundToInt().toDouble() }
    fun updateTotalAmount(value: Double) { totalAmount = value }

    /**
     * The getter runs on every read, so it tracks the current state; save reads it once for each
     * amount.
     */
    val result: WaterCalculator.Result
        get() = WaterCalculator.calculate(targetTemp, hotTemp, coldTemp, totalAmount)

    fun save(onSaved: () -> Unit) {
        viewModelScope.launch {
            try {
                // Only the first list the flow emits is read, and only its first profile.
                val baby = DatabaseProvider.db().babyDao().getAll().first().firstOrNull()
                val record = FeedingRecordEntity(
                    id = UUID.randomUUID().toString(),
                    targetTemp = targetTemp,
                    hotTemp = hotTemp,
                    coldTemp = coldTemp,
                    totalAmount = totalAmount,
                    hotAmount = result.hotAmount,
                    coldAmount = result.coldAmount,
                    babyName = baby?.name ?: "",
                )
                DatabaseProvider.db().feedingDao().insert(record)
                // This is reached only if the insert does not throw.
                onSaved()
            } catch (e: Exception) {
                // Errors are only logged, and onSaved is not called.
                e.printStackTrace()
            }
        }
    }
}
