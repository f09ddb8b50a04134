package nordetor.keji.yunyu.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * 轻量配置存储（SharedPreferences）：提醒开关、提醒时间、上次备份时间、进行中的睡眠开始时间。
 *
 * 提醒开关按 key 存取，具名的 isXxxReminderOn 读的就是 setReminder 写入的同一个 key。
 */
object PreferenceManager {
    private const val PREFS_NAME = "watertemp_prefs"

    private const val KEY_REMINDER_WATER = "reminder_water"
    private const val KEY_REMINDER_MORNING = "reminder_morning"
    private const val KEY_REMINDER_EVENING = "reminder_evening"
    private const val KEY_REMINDER_SLEEP = "reminder_sleep"
    private const val KEY_BABY_VACCINE = "baby_vaccine"
    private const val KEY_CHECKUP_42_DAY = "checkup_42_day"
    private const val KEY_LAST_BACKUP = "last_backup_time"
    private const val KEY_SLEEP_START = "sleep_start"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun setInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    /** 提醒开关（含产检计划 checkup_plan_*），默认关闭 */
    fun isReminderOn(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun setReminder(context: Context, key: String, on: Boolean) {
        prefs(context).edit().putBoolean(key, on).apply()
    }

    fun isWaterReminderOn(context: Context) = isReminderOn(context, KEY_REMINDER_WATER)
    fun isMorningReminderOn(context: Context) = isReminderOn(context, KEY_REMINDER_MORNING)
    fun isEveningReminderOn(context: Context) = isReminderOn(context, KEY_REMINDER_EVENING)
    fun isSleepReminderOn(context: Context) = isReminderOn(context, KEY_REMINDER_SLEEP)

    fun isBabyVaccineOn(context: Context) = isReminderOn(context, KEY_BABY_VACCINE)
    fun setBabyVaccine(context: Context, on: Boolean) = setReminder(context, KEY_BABY_VACCINE, on)

    fun isCheckup42DayOn(context: Context) = isReminderOn(context, KEY_CHECKUP_42_DAY)
    fun setCheckup42Day(context: Context, on: Boolean) = setReminder(context, KEY_CHECKUP_42_DAY, on)

    /** 上次备份时间，从未备份为 0 */
    fun lastBackupTime(context: Context): Long = prefs(context).getLong(KEY_LAST_BACKUP, 0L)

    fun saveLastBackupTime(context: Context, millis: Long) {
        prefs(context).edit().putLong(KEY_LAST_BACKUP, millis).apply()
    }

    /** 睡眠开始时间，未在睡眠中为 0 */
    fun getSleepStart(context: Context): Long = prefs(context).getLong(KEY_SLEEP_START, 0L)

    fun saveSleepStart(context: Context, millis: Long) {
        prefs(context).edit().putLong(KEY_SLEEP_START, millis).apply()
    }

    fun clearSleepStart(context: Context) {
        prefs(context).edit().remove(KEY_SLEEP_START).apply()
    }
}
