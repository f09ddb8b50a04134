/*
 * Predicts the current cycle day, the next period start, the ovulation day and the fertile window
 * from the latest period start and a fixed cycle length. phaseLabel then turns the day distance to
 * ovulation into a hint. info works on whole calendar dates in the system default zone and returns
 * each predicted day as the millisecond at its local midnight.
 */
package nordetor.keji.yunyu.domain

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * 周期计算引擎
 *
 * 公式参考：
 * - 排卵日 = 下次经期第一天 − 14 天
 * - 易孕期 = 排卵日前 5 天 ~ 后 1 天
 * - 当前周期日（cycle day）= 今天 − 最近一次经期开始日 + 1
 *
 * 这里采用"固定最近经期 + 周期长度推算后续"的方案。
 */
object CycleCalculator {

    data class CycleInfo(
        /** 当前周期日（1-based）：经期第 1 天为 1 */
        val cycleDay: Int,
        /** 周期长度（天） */
        val cycleLength: Int,
        /** 本周期预计下次经期第一天（ms） */
        val nextPeriodMillis: Long,
        /** 排卵日（ms） */
        val ovulationMillis: Long,
        /** 易孕期开始（ms） */
        val fertileStartMillis: Long,
        /** 易孕期结束（ms） */
        val fertileEndMillis: Long,
        /** 距排卵日天数（负数=已过，0=当天） */
        val daysToOvulation: Int,
        /** 距下次经期天数 */
        val daysToNextPeriod: Int,
    )

    /**
     * 由最近一次经期开始日（lastPeriodMillis）推算。
     *
     * @param lastPeriodMillis  最近一条经期记录的开始时间（ms）
     * @param cycleLength       用户周期长度（天）
     * @param nowMillis         当前时间（默认取系统时间，测试时可传入）
     */
    fun info(
        lastPeriodMillis: Long,
        cycleLength: Int,
        nowMillis: Long = System.currentTimeMillis(),
    ): CycleInfo? {
        val nowDate = Instant.ofEpochMilli(nowMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        val lastDate = Instant.ofEpochMilli(lastPeriodMillis).atZone(ZoneId.systemDefault()).toLocalDate()

        val daysSinceLastPeriod = ChronoUnit.DAYS.between(lastDate, nowDate)
        /**
         * With a 28-day cycle, a start more than 84 days back is rejected, and so is a start in
         * the future. The modulo and division below need a positive cycleLength.
         */
        if (daysSinceLastPeriod < 0 || daysSinceLastPeriod > (cycleLength * 3).toLong()) {
            // 数据过久或在未来，信息不可信
            return null
        }

        /**
         * Example with a 28-day cycle: 30 days since the start gives 30 % 28 + 1 = 3.
         * cyclesElapsed is 1, so the next period is start + 56, which is 26 days from now.
         */
        val cycleDay = (daysSinceLastPeriod % cycleLength).toInt() + 1

        // 下次经期第一天 = 最近一次经期开始 + cycleLength 倍数（找第一个晚于今天的）
        val cyclesElapsed = daysSinceLastPeriod / cycleLength
        /**
         * On an exact multiple, such as day 28, cycleDay is 1 and the next period is a whole cycle
         * ahead. This keeps daysToNextPeriod in 1..cycleLength.
         */
        val nextPeriodDate = lastDate.plusDays((cyclesElapsed + 1) * cycleLength)
        val ovulationDate = nextPeriodDate.minusDays(14)
        val fertileStart = ovulationDate.minusDays(5)
        val fertileEnd = ovulationDate.plusDays(1)

        /**
         * Each date becomes local midnight, so fertileEndMillis marks the start of the last
         * fertile day, not its end.
         */
        fun toMillis(d: LocalDate) =
            d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

        /**
         * For a 28-day cycle this ranges from -13 to 14. A negative value means this cycle's
         * ovulation has passed.
         */
        val daysToOvulation = ChronoUnit.DAYS.between(nowDate, ovulationDate).toInt()
        val daysToNextPeriod = ChronoUnit.DAYS.between(nowDate, nextPeriodDate).toInt()

        return CycleInfo(
            cycleDay = cycleDay,
            cycleLength = cycleLength,
            nextPeriodMillis = toMillis(nextPeriodDate),
            ovulationMillis = toMillis(ovulationDate),
            fertileStartMillis = toMillis(fertileStart),
            fertileEndMillis = toMillis(fertileEnd),
            daysToOvulation = daysToOvulation,
            daysToNextPeriod = daysToNextPeriod,
        )
    }

    /** 仅文字提示 */
    fun phaseLabel(info: CycleInfo): String = when {
        info.daysToOvulation == 0 -> "今天是排卵日，好孕几率最高 🎯"
        // The values 1..5 cover the five days from fertileStart up to the day before ovulation.
        info.daysToOvulation in 1..5 -> "处于易孕期，加油哦 💪"
        // Only -1 passes this check, which is the day matching fertileEnd. Days before the fertile
        // window also reach the final branch.
        info.daysToOvulation < 0 && info.daysToOvulation > -2 -> "排卵日刚过，保持好心情"
        else -> "安全期（仅供参考，不作避孕依据）"
    }
}
