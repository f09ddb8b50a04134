/*
 * Backs a pregnancy weight screen with shared settings, a database-backed list of weight records
 * and three Compose text inputs. Recommended gain comes from a pre-pregnancy BMI band, scaled by
 * the current week. Saving parses the weight input and upserts one record per gestational week.
 * Ranges return null until settings hold both weight and height, and saving does nothing without a
 * last menstrual date.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.domain.PregnancyCalculator
import nordetor.keji.yunyu.manager.AppSettingsManager
import java.util.UUID
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PregnancyWeightViewModel : ViewModel() {
    val settings: StateFlow<AppSettingsManager.Settings> = AppSettingsManager.settings
    /**
     * The list is kept alive for 5 seconds after the last collector leaves and starts empty, so
     * reads before the first database emission see no records.
     */
    val records: StateFlow<List<PregnancyWeightRecordEntity>> =
        DatabaseProvider.db().pregnancyWeightDao().getAll().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    var inputWeight by mutableStateOf("")
    var preWeightInput by mutableStateOf("")
    var heightInput by mutableStateOf("")

    fun recommendedRange(): Pair<Double, Double>? {
        val w = settings.value.prePregnancyWeightKg ?: return null
        val h = settings.value.heightCm ?: return null
        // Height is converted from centimetres to metres. For example, 60 kg at 165 cm gives 60 /
        // 2.7225 ≈ 22.0, which falls in the 8–14 kg band.
        val bmi = w / ((h / 100.0) * (h / 100.0))
        return when {
            bmi < 18.5 -> 11.0 to 16.0
            bmi < 24.0 -> 8.0 to 14.0
            bmi < 28.0 -> 7.0 to 11.0
            else -> 5.0 to 9.0
        }
    }

    fun recommendedNow(week: Int): Pair<Double, Double>? {
        val r = recommendedRange() ?: return null
        // Linear approx from 0 to term: distribute by week/40
        val frac = (week / 40.0).coerceIn(0.0, 1.0)
        return r.first * frac to r.second * frac
    }

    fun saveWeight(onSaved: () -> Unit) {
        val w = inputWeight.toDoubleOrNull() ?: return
        val lmp = settings.value.lastMenstrualDate ?: return
        val ga = PregnancyCalculator.gestationalAge(lmp) ?: return
        viewModelScope.launch {
            try {
                // Reusing the id of a record from the same week lets the upsert overwrite that
                // week's entry instead of adding a second one.
                val existing = records.value.firstOrNull { it.week == ga.weeks }
                DatabaseProvider.db().pregnancyWeightDao().upsert(
                    PregnancyWeightRecordEntity(
                        id = existing?.id ?: UUID.randomUUID().toString(),
                        timestamp = System.currentTimeMillis(),
                        weightKg = w, week = ga.weeks
                    )
                )
                // This runs only if the upsert did not throw, so a failure leaves the typed input
                // in place.
                inputWeight = ""; onSaved()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun saveProfile(onSaved: () -> Unit) {
        // Fields that fail to parse are skipped silently, and onSaved still runs.
        preWeightInput.toDoubleOrNull()?.let { AppSettingsManager.setPrePregnancyWeight(it) }
        heightInput.toDoubleOrNull()?.let { AppSettingsManager.setHeight(it) }
        onSaved()
    }

    fun delete(id: String) {
        viewModelScope.launch {
            try { DatabaseProvider.db().pregnancyWeightDao().deleteById(id) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun currentGain(): Double? {
        val pre = settings.value.prePregnancyWeightKg ?: return null
        // This takes the list's last element, so the result depends on the DAO's emission order.
        // For example, 65.5 − 60 gives a 5.5 kg gain.
        val last = records.value.lastOrNull() ?: return null
        return last.weightKg - pre
    }
}
