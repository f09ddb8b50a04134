/*
 * Checks the pure date rules in CycleCalculator and PregnancyCalculator. Both take epoch
 * milliseconds, built here from local dates at start of day.
 */
package nordetor.keji.yunyu.domain

import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DomainRulesTest {
    /**
     * Local midnight in the system zone, so whole-day differences match what the calculators
     * count.
     */
    private fun day(d: LocalDate) = d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    @Test
    fun cycleRollsIntoTheNextCycleAndDropsStaleStarts() {
        val today = LocalDate.of(2026, 3, 31)
        // Period began 30 days ago and the cycle is 28 days, so a new cycle began 2 days ago. That
        // gives cycle day 3 and 26 days to the next period. Ovulation is 12 days away and the
        // fertile window opens in 7.
        val info = CycleCalculator.info(day(today.minusDays(30)), 28, day(today) + 3_600_000)!!
        assertEquals(3, info.cycleDay)
        assertEquals(26, info.daysToNextPeriod)
        assertEquals(12, info.daysToOvulation)
        assertEquals(day(today.plusDays(7)), info.fertileStartMillis)
        assertEquals("安全期（仅供参考，不作避孕依据）", CycleCalculator.phaseLabel(info))
        // A start 85 days back is treated as stale and yields null, and so does a start in the
        // future.
        assertNull(CycleCalculator.info(day(today.minusDays(85)), 28, day(today)))
        assertNull(CycleCalculator.info(day(today.plusDays(1)), 28, day(today)))
    }

    @Test
    fun gestationalAgeCountsWeeksAndStopsAtFortyTwo() {
        val lmp = LocalDate.of(2026, 1, 1)
        // 45 days after the last period is 6 weeks and 3 days.
        val age = PregnancyCalculator.gestationalAge(day(lmp), day(lmp.plusDays(45)))!!
        assertEquals(6 to 3, age.weeks to age.days)
        assertEquals(6, PregnancyCalculator.fetalData(age).week)
        // Day 140 of a 280-day pregnancy is half the progress bar.
        assertEquals(0.5f, PregnancyCalculator.progress(PregnancyCalculator.GestationalAge(20, 0, 140)))
        assertEquals(day(lmp.plusDays(280)), PregnancyCalculator.dueDateFromLmp(day(lmp)))
        // 295 days is 42 weeks and 1 day, past the limit, so no age is returned.
        assertNull(PregnancyCalculator.gestationalAge(day(lmp), day(lmp.plusDays(295))))
    }
}
