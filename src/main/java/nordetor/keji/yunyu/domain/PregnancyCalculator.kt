/*
 * Computes pregnancy dates and progress from a last-menstrual-period (LMP) timestamp. Epoch
 * milliseconds are turned into calendar dates in the device's default time zone. gestationalAge
 * produces a GestationalAge value. fetalData then maps that value to an entry in a fixed per-week
 * table, and progress turns it into a 0–1 fraction of a 280-day term. The object holds no mutable
 * state.
 */
package nordetor.keji.yunyu.domain

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object PregnancyCalculator {

    /**
     * One entry per week from 4 through 40, in ascending order. fetalData relies on week 4 being
     * first and week 40 being last when it falls back.
     */
    private val fetalWeeks = listOf(
        FetalWeek(4, "🌰", "罂粟籽", 0.1, "头臀长约", 0.0, "受精卵着床，神经管开始发育"),
        FetalWeek(5, "🌱", "芝麻", 0.2, "头臀长约", 0.0, "小心脏开始跳动"),
        FetalWeek(6, "🫘", "小扁豆", 0.4, "头臀长约", 0.0, "面部轮廓开始出现"),
        FetalWeek(7, "🫐", "蓝莓", 1.0, "头臀长约", 0.0, "四肢小芽开始生长"),
        FetalWeek(8, "🫒", "覆盆子", 1.6, "头臀长约", 1.0, "器官系统开始形成"),
        FetalWeek(9, "🍒", "樱桃", 2.3, "头臀长约", 2.0, "手指脚趾开始分化"),
        FetalWeek(10, "🍓", "草莓", 3.1, "头臀长约", 4.0, "正式进入胎儿期"),
        FetalWeek(11, "🫐", "无花果", 4.1, "头臀长约", 7.0, "骨骼开始变硬"),
        FetalWeek(12, "🍋", "青柠", 5.4, "头臀长约", 14.0, "出现吞咽和反射动作"),
        FetalWeek(13, "🫛", "豌豆荚", 7.4, "头臀长约", 23.0, "指纹开始形成"),
        FetalWeek(14, "🍋", "柠檬", 15.0, "身长约", 93.0, "会皱眉、做表情了"),
        FetalWeek(15, "🍎", "苹果", 16.3, "身长约", 110.0, "开始感知光线"),
        FetalWeek(16, "🥑", "牛油果", 17.7, "身长约", 146.0, "听力开始发育"),
        FetalWeek(17, "🍐", "梨", 19.0, "身长约", 181.0, "开始囤积脂肪"),
        FetalWeek(18, "🫑", "甜椒", 20.4, "身长约", 223.0, "能听见妈妈的声音"),
        FetalWeek(19, "🍅", "番茄", 21.7, "身长约", 273.0, "胎脂覆盖全身"),
        FetalWeek(20, "🍌", "香蕉", 23.1, "身长约", 331.0, "多数妈妈开始感到胎动"),
        FetalWeek(21, "🥕", "胡萝卜", 24.4, "身长约", 399.0, "眉毛开始长出"),
        FetalWeek(22, "🥭", "木瓜", 25.8, "身长约", 478.0, "味蕾逐渐形成"),
        FetalWeek(23, "🍈", "大芒果", 27.1, "身长约", 568.0, "肺部快速发育"),
        FetalWeek(24, "🌽", "玉米", 28.5, "身长约", 670.0, "听力基本成熟"),
        FetalWeek(25, "🥦", "花椰菜", 29.8, "身长约", 785.0, "会打哈欠了"),
        FetalWeek(26, "🥒", "西葫芦", 31.2, "身长约", 913.0, "眼睛开始睁开"),
        FetalWeek(27, "🥬", "白菜", 32.5, "身长约", 1055.0, "有了睡眠周期"),
        FetalWeek(28, "🍆", "茄子", 33.9, "身长约", 1210.0, "胎动规律，可以开始数胎动"),
        FetalWeek(29, "🎃", "南瓜", 35.2, "身长约", 1380.0, "大脑快速发育"),
        FetalWeek(30, "🥬", "卷心菜", 36.6, "身长约", 1550.0, "视力逐渐发育"),
        FetalWeek(31, "🥥", "椰子", 37.9, "身长约", 1740.0, "胎动频繁有劲"),
        FetalWeek(32, "🥔", "大头菜", 39.3, "身长约", 1940.0, "多数宝宝转为头位"),
        FetalWeek(33, "🍍", "菠萝", 40.6, "身长约", 2160.0, "免疫系统开始建立"),
        FetalWeek(34, "🍈", "哈密瓜", 42.0, "身长约", 2390.0, "皮肤变得光滑"),
        FetalWeek(35, "🍯", "蜜瓜", 43.3, "身长约", 2620.0, "肾脏发育基本完成"),
        FetalWeek(36, "🥬", "罗马生菜", 44.7, "身长约", 2860.0, "胎头逐渐入盆"),
        FetalWeek(37, "🍉", "冬瓜", 46.0, "身长约", 3080.0, "已足月，随时可能发动"),
        FetalWeek(38, "🍉", "小西瓜", 47.4, "身长约", 3280.0, "准备好和妈妈见面啦"),
        FetalWeek(39, "🍉", "大西瓜", 48.7, "身长约", 3460.0, "成熟待产中"),
        FetalWeek(40, "🍉", "西瓜", 50.0, "身长约", 3610.0, "预产期到了，留意发动信号"),
    )

    fun getFetalWeeks(): List<FetalWeek> = fetalWeeks

    fun dueDateFromLmp(lmpMillis: Long): Long {
        // Both conversions use the system zone, so the time of day in lmpMillis is dropped. The
        // result is local midnight 280 days after the LMP date.
        val lmp = Instant.ofEpochMilli(lmpMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        return lmp.plusDays(280).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    fun gestationalAge(lmpMillis: Long, nowMillis: Long = System.currentTimeMillis()): GestationalAge? {
        val lmp = Instant.ofEpochMilli(lmpMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        val now = Instant.ofEpochMilli(nowMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        // Counts calendar-date boundaries, not 24-hour spans: an LMP at 23:00 yesterday and a now
        // of 01:00 today gives 1.
        val totalDays = ChronoUnit.DAYS.between(lmp, now).toInt()
        // Times before the LMP date, or more than 294 days (42 weeks) after it, yield null rather
        // than an age.
        if (totalDays < 0 || totalDays > 294) return null
        // For example, 100 days gives 14 weeks and 2 days, with totalDays kept as 100.
        return GestationalAge(totalDays / 7, totalDays % 7, totalDays)
    }

    fun fetalData(age: GestationalAge): FetalWeek {
        // Weeks with no table entry fall back to the nearest end. Weeks 0–3 use the week-4 entry,
        // and weeks 41–42 (the most gestationalAge can return) use the week-40 entry.
        return fetalWeeks.find { it.week == age.weeks } ?: if (age.weeks < 4) fetalWeeks.first() else fetalWeeks.last()
    }

    fun progress(age: GestationalAge): Float {
        // Measured against a 280-day term: 140 days gives 0.5, and anything from 280 to 294 days
        // is clamped to 1.
        return (age.totalDays / 280.0).toFloat().coerceIn(0f, 1f)
    }

    data class GestationalAge(
        val weeks: Int,
        val days: Int,
        val totalDays: Int,
    )

    data class FetalWeek(
        val week: Int,
        val fruitEmoji: String,
        val fruitName: String,
        val lengthCm: Double,
        val lengthLabel: String,
        val weightG: Double,
        val description: String,
    )
}
