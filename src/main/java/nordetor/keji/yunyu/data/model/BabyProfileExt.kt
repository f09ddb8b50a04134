/*
 * Derives a baby's whole-month age from birthDate in the device's time zone. That age is then
 * mapped to a readable label and to a recommended feeding amount in millilitres.
 */
package nordetor.keji.yunyu.data.model

import java.time.Instant
import java.time.ZoneId

// 出生日期 → 月龄（整月，向下取整）
fun BabyProfileEntity.ageInMonths(nowMillis: Long = System.currentTimeMillis()): Int {
    val birth = Instant.ofEpochMilli(birthDate)
        .atZone(ZoneId.systemDefault()).toLocalDate()
    val now = Instant.ofEpochMilli(nowMillis)
        .atZone(ZoneId.systemDefault()).toLocalDate()
    var months = (now.year - birth.year) * 12 + (now.monthValue - birth.monthValue)
    // This drops the month not yet completed: for a birth on Jan 31, on Mar 30 the count is 2 − 1
    // = 1.
    if (now.dayOfMonth < birth.dayOfMonth) months -= 1
    // A birthDate later than now would give a negative count, so it is clamped to 0.
    return months.coerceAtLeast(0)
}

// 易读月龄描述：新生儿、3个月、2岁5个月等
fun BabyProfileEntity.ageDescription(nowMillis: Long = System.currentTimeMillis()): String {
    val m = ageInMonths(nowMillis)
    return when {
        m < 1 -> "新生儿"
        m < 12 -> "${m}个月"
        else -> {
            val y = m / 12
            val rem = m % 12
            // For example, 29 months becomes 2岁5个月 and 24 months becomes 2岁.
            if (rem == 0) "${y}岁" else "${y}岁${rem}个月"
        }
    }
}

// 推荐喂养量（ml），随月龄递增
fun BabyProfileEntity.recommendedAmount(nowMillis: Long = System.currentTimeMillis()): Double {
    val m = ageInMonths(nowMillis)
    return when {
        // Bounds are checked in order, so 5 months falls through to 150.0.
        m < 1 -> 60.0
        m < 3 -> 120.0
        m < 6 -> 150.0
        m < 9 -> 180.0
        m < 12 -> 210.0
        else -> 240.0
    }
}
