/*
 * Exposes pregnancy figures derived from the shared app settings, plus state for a birth-recording
 * dialog. Every derived value is a getter that re-reads settings.value on each access, so nothing
 * is cached.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import nordetor.keji.yunyu.domain.PregnancyCalculator
import nordetor.keji.yunyu.manager.AppSettingsManager
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.StateFlow

class PregnancyHomeViewModel : ViewModel() {
    val settings: StateFlow<AppSettingsManager.Settings> = AppSettingsManager.settings
    var showBirthDialog by mutableStateOf(false); private set
    var birthName by mutableStateOf("")
    var birthDateMillis by mutableStateOf(System.currentTimeMillis())

    /**
     * Resets the name and date to now before showing, so a reopened dialog never keeps old input.
     */
    fun openBirthDialog() { birthName = ""; birthDateMillis = System.currentTimeMillis(); showBirthDialog = true }
    fun dismissBirthDialog() { showBirthDialog = false }
    fun confirmBirth(onDone: () -> Unit) { AppSettingsManager.markBabyBorn(birthName, birthDateMillis, onDone) }

    val lmpMillis get() = settings.value.lastMenstrualDate
    val dueDateMillis get() = settings.value.dueDate

    /**
     * Null when no last menstrual date is stored; fetal and progress inherit that null, and
     * progress falls back to 0.
     */
    val age: PregnancyCalculator.GestationalAge? get() {
        val lmp = lmpMillis ?: return null
        return PregnancyCalculator.gestationalAge(lmp)
    }
    val fetal: PregnancyCalculator.FetalWeek? get() = age?.let { PregnancyCalculator.fetalData(it) }
    val progress: Float get() = age?.let { PregnancyCalculator.progress(it) } ?: 0f
    val daysToDue: Int? get() {
        val dd = dueDateMillis ?: return null
        // Counts whole calendar days in the device's time zone and ignores time of day. A due date
        // of tomorrow at 00:10, checked at 23:50, gives 1; past due dates give negative values.
        return ChronoUnit.DAYS.between(
            Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate(),
            Instant.ofEpochMilli(dd).atZone(ZoneId.systemDefault()).toLocalDate()
        ).toInt()
    }
}
