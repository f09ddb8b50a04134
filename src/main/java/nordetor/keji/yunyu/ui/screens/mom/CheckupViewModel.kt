/*
 * Provides fixed checkup and vaccine schedule lists for display, Compose state for a custom
 * reminder form, and toggles that read and write PreferenceManager directly. scheduleCustomCheckup
 * reads the form state, schedules a notification through NotificationManager, then clears the
 * title before calling onDone.
 */
package nordetor.keji.yunyu.ui.screens.mom

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.PreferenceManager

class CheckupViewModel : ViewModel() {

    data class CheckupItem(val title: String, val subtitle: String)

    val checkupItems = listOf(
        CheckupItem("产后42天检查", "产后6周"),
        CheckupItem("宝宝满月体检", "出生后30天"),
        CheckupItem("宝宝3个月体检", "出生后90天"),
        CheckupItem("宝宝6个月体检", "出生后180天"),
        CheckupItem("宝宝周岁体检", "出生后365天")
    )

    val vaccineItems = listOf(
        "乙肝疫苗" to "出生后24小时内",
        "卡介苗" to "出生后24小时内",
        "脊灰疫苗" to "2月龄开始",
        "百白破疫苗" to "3月龄开始",
        "麻腮风疫苗" to "8月龄",
        "乙脑疫苗" to "8月龄"
    )

    /**
     * Starts empty, so scheduling is refused until a non-blank title is entered.
     */
    var customTitle by mutableStateOf("")
    /**
     * Defaults to the time the ViewModel was created.
     */
    var customDateMillis by mutableStateOf(System.currentTimeMillis())

    fun scheduleCustomCheckup(context: Context, onDone: () -> Unit) {
        /**
         * A blank title returns without scheduling and without calling onDone.
         */
        if (customTitle.isBlank()) return
        NotificationManager.scheduleCheckupReminder(
            context, customDateMillis, customTitle, "记得带宝宝准时去检查哦"
        )
        /**
         * Only the title is reset, so the chosen date carries over to the next reminder.
         */
        customTitle = ""
        onDone()
    }

    /**
     * Toggle state is read from preferences on each call and is not held in Compose state.
     */
    fun isVaccineToggleOn(context: Context) = PreferenceManager.isBabyVaccineOn(context)
    fun setVaccineToggle(context: Context, on: Boolean) = PreferenceManager.setBabyVaccine(context, on)

    fun isCheckup42On(context: Context) = PreferenceManager.isCheckup42DayOn(context)
    fun setCheckup42(context: Context, on: Boolean) = PreferenceManager.setCheckup42Day(context, on)
}
