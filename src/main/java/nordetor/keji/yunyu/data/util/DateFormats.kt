/*
 * Turns epoch milliseconds into local dates and times in the device's default time zone, and
 * formats them for display with a fixed set of shared patterns. toLocalDate does the conversion
 * used by dayDescription, isToday and isThisWeek, and each of these compares against
 * LocalDate.now(), so the results follow the system clock and zone.
 */
package nordetor.keji.yunyu.data.util

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.WeekFields

/** 日期/时间显示格式工具 */
object DateFormats {
    /**
     * DateTimeFormatter instances are immutable and thread-safe, so these single shared instances
     * can be reused from any caller.
     */
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd")
    val fullDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
    val yearMonthDayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日")
    val shortDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM/dd HH:mm")
    val monthDayFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("MM月dd日")
    val dateOnlyFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    fun toLocalDate(millis: Long): LocalDate =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()

    /** 获取"今天"/"昨天"或日期描述 */
    fun dayDescription(millis: Long, withSlash: Boolean = true): String {
        val date = toLocalDate(millis)
        val today = LocalDate.now()
        // The when matches by date equality. Any other day, including tomorrow or any future day,
        // falls through to the numeric month/day format.
        return when (date) {
            today -> "今天"
            today.minusDays(1) -> "昨天"
            else -> {
                if (withSlash) date.format(dateFormatter) else date.format(monthDayFormatter)
            }
        }
    }

    fun isToday(millis: Long): Boolean = toLocalDate(millis) == LocalDate.now()

    fun isThisWeek(millis: Long): Boolean {
        val date = toLocalDate(millis)
        val today = LocalDate.now()
        val weekFields = WeekFields.ISO
        // Weeks are ISO weeks, starting Monday, and the week number is compared together with the
        // week-based year, so the days around New Year fall into their own ISO week.
        return date.get(weekFields.weekBasedYear()) == today.get(weekFields.weekBasedYear()) &&
                date.get(weekFields.weekOfWeekBasedYear()) ==
                today.get(weekFields.weekOfWeekBasedYear())
    }

    /**
     * Only the wall-clock time is kept and the date is dropped, so a timestamp from any day gives
     * just its 24-hour hours and minutes.
     */
    fun timeString(millis: Long): String =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
            .toLocalTime().format(timeFormatter)
}
