/*
 * Settings logic for four reminders: water, morning, evening and sleep. Each toggle writes its
 * flag through PreferenceManager, then schedules or cancels the matching alarm in
 * NotificationManager. Times and the water interval are stored as integer preferences with
 * defaults. Their setters reschedule only when that reminder is already on, so a value changed
 * while the reminder is off waits until the toggle is next enabled.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.app.AlarmManager
import android.content.Context
import android.os.Build

import androidx.lifecycle.ViewModel

import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.PreferenceManager

class ReminderSettingsViewModel : ViewModel() {

    fun isWaterOn(context: Context) = PreferenceManager.isWaterReminderOn(context)
    fun isMorningOn(context: Context) = PreferenceManager.isMorningReminderOn(context)
    fun isEveningOn(context: Context) = PreferenceManager.isEveningReminderOn(context)
    fun isSleepOn(context: Context) = PreferenceManager.isSleepReminderOn(context)

    /**
     * Returned as (hour, minute). With nothing stored this is (8, 0), meaning 08:00; the evening
     * pair defaults to (21, 0), meaning 21:00.
     */
    fun getMorningTime(context: Context): Pair<Int, Int> =
        PreferenceManager.getInt(context, "morning_hour", 8) to
                PreferenceManager.getInt(context, "morning_minute", 0)

    fun getEveningTime(context: Context): Pair<Int, Int> =
        PreferenceManager.getInt(context, "evening_hour", 21) to
                PreferenceManager.getInt(context, "evening_minute", 0)

    fun getWaterInterval(context: Context): Int =
        PreferenceManager.getInt(context, "water_interval_minutes", 60)

    /**
     * The new time is stored first, so setMorning reads this value when the reminder is later
     * enabled. When the reminder is on, the pending alarm is cancelled before the new time is
     * scheduled.
     */
    fun setMorningTime(context: Context, hour: Int, minute: Int) {
        PreferenceManager.setInt(context, "morning_hour", hour)
        PreferenceManager.setInt(context, "morning_minute", minute)
        if (isMorningOn(context)) {
            NotificationManager.cancelMorningReminder(context)
            NotificationManager.scheduleMorningReminder(context, hour, minute)
        }
    }

    fun setEveningTime(context: Context, hour: Int, minute: Int) {
        PreferenceManager.setInt(context, "evening_hour", hour)
        PreferenceManager.setInt(context, "evening_minute", minute)
        if (isEveningOn(context)) {
            NotificationManager.cancelEveningReminder(context)
            NotificationManager.scheduleEveningReminder(context, hour, minute)
        }
    }

    /**
     * The interval is in minutes and defaults to 60. Like the time setters, this reschedules only
     * while water reminders are on.
     */
    fun setWaterInterval(context: Context, minutes: Int) {
        PreferenceManager.setInt(context, "water_interval_minutes", minutes)
        if (isWaterOn(context)) {
            NotificationManager.cancelHourlyWater(context)
            NotificationManager.scheduleHourlyWater(context, minutes)
        }
    }

    /**
     * Turning the reminder on uses the stored interval, so a value saved by setWaterInterval while
     * it was off takes effect here.
     */
    fun setWater(context: Context, on: Boolean) {
        PreferenceManager.setReminder(context, "reminder_water", on)
        if (on) {
            val interval = getWaterInterval(context)
            NotificationManager.scheduleHourlyWater(context, interval)
        } else {
            NotificationManager.cancelHourlyWater(context)
        }
    }

    fun setMorning(context: Context, on: Boolean) {
        PreferenceManager.setReminder(context, "reminder_morning", on)
        if (on) {
            val (h, m) = getMorningTime(context)
            NotificationManager.scheduleMorningReminder(context, h, m)
        } else {
            NotificationManager.cancelMorningReminder(context)
        }
    }

    fun setEvening(context: Context, on: Boolean) {
        PreferenceManager.setReminder(context, "reminder_evening", on)
        if (on) {
            val (h, m) = getEveningTime(context)
            NotificationManager.scheduleEveningReminder(context, h, m)
        } else {
            NotificationManager.cancelEveningReminder(context)
        }
    }

    /**
     * Sleep has no stored time in this class, so scheduleSleepReminder receives only the context.
     */
    fun setSleep(context: Context, on: Boolean) {
        PreferenceManager.setReminder(context, "reminder_sleep", on)
        if (on) {
            NotificationManager.scheduleSleepReminder(context)
        } else {
            NotificationManager.cancelSleepReminder(context)
        }
    }

    fun hasNotificationPermission(context: Context): Boolean =
        NotificationManager.hasNotificationPermission(context)

    /**
     * Exact-alarm permission exists only from Android 12 (API S), so earlier versions return true.
     * If the AlarmManager service is unavailable, the result is false.
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        return alarmManager.canScheduleExactAlarms()
    }
}
