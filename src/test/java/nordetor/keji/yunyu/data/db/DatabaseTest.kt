package nordetor.keji.yunyu.data.db

import kotlinx.coroutines.flow.Flow
import nordetor.keji.yunyu.resetApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import nordetor.keji.yunyu.data.model.KickRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private lateinit var db: AppDatabase

    // The app's own start (WaterTempApp) opens the database, as it does for every screen.
    @Before
    fun open() {
        db = DatabaseProvider.db()
    }

    @After
    fun close() = resetApp()

    /** Writes [a] by insert and [b] by insertAll; [b] must come first in the query's order. */
    private suspend fun <T> family(
        a: T, b: T, id: (T) -> String, insert: suspend (T) -> Unit, insertAll: suspend (List<T>) -> Unit,
        all: () -> Flow<List<T>>, deleteById: suspend (String) -> Unit, deleteAll: suspend () -> Unit,
    ) {
        insert(a)
        insertAll(listOf(b))
        assertEquals(listOf(b, a), all().first())
        deleteById(id(a))
        assertEquals(listOf(b), all().first())
        deleteAll()
        assertEquals(emptyList<T>(), all().first())
    }

    @Test
    fun eachFamilyReadsBackInQueryOrderAndDeletes() = runBlocking {
        db.babyDao().let { d -> family(BabyProfileEntity("b1", "甲", 1, "x", "n", 20), BabyProfileEntity("b2", createdAt = 10), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.feedingDao().let { d -> family(FeedingRecordEntity("f1", 1, 40.0, 90.0, 20.0, 120.0, 50.0, 70.0), FeedingRecordEntity("f2", 2, 38.0, 80.0, 25.0, 100.0, 40.0, 60.0, "甲", "n"), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.sleepDao().let { d -> family(SleepRecordEntity("s1", 1, null), SleepRecordEntity("s2", 2, 9, 7, "甲", "n"), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.breastfeedingDao().let { d -> family(BreastfeedingRecordEntity("bf1", 1), BreastfeedingRecordEntity("bf2", 2, 600, "BOTH", 30.5), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.dietDao().let { d -> family(DietRecordEntity("d1", 1), DietRecordEntity("d2", 2, "DINNER", listOf("粥", "蛋"), 250.0), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.moodDao().let { d -> family(MoodRecordEntity("m1", 1), MoodRecordEntity("m2", 2, "SAD", 1, 5, "n"), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.growthDao().let { d -> family(GrowthRecordEntity("g1", 1), GrowthRecordEntity("g2", 2, "WEIGHT", 6.4, "甲"), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.dailyCareDao().let { d -> family(DailyCareRecordEntity("c1", 1), DailyCareRecordEntity("c2", 2, "TEMPERATURE", "d", 37.2), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        // Tags and photo paths go through StringListConverter; commas and quotes must survive.
        db.diaryDao().let { d -> family(DiaryEntryEntity("e1", 1), DiaryEntryEntity("e2", 2, "t", "c", "😢", "甲", listOf("孕期", "a,\"b\""), listOf("/p/1.jpg", "/p/2.jpg")), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.periodDao().let { d -> family(PeriodRecordEntity("p1", 1, null), PeriodRecordEntity("p2", 2, 3), { it.id }, d::upsert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.kickDao().let { d -> family(KickRecordEntity("k1", 1, null), KickRecordEntity("k2", 2, 3, 6), { it.id }, d::insert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.pregnancyWeightDao().let { d -> family(PregnancyWeightRecordEntity("w1", 2, 61.0, 21), PregnancyWeightRecordEntity("w2", 1, 60.0, 20), { it.id }, d::upsert, d::insertAll, d::getAll, d::deleteById, d::deleteAll) }
        db.milestoneDao().let { d -> family(MilestoneRecordEntity("ms1", 1, "a"), MilestoneRecordEntity("ms2", 2, "b", "d", "FIRST_STEP", "甲", "/p/3.jpg"), { it.id }, d::insert, { d.insert(it.single()) }, d::getAll, d::deleteById, d::deleteAll) }
    }

    @Test
    fun secondWriteOfTheSameKeyReplacesTheFirst() = runBlocking {
        val settings = db.appSettingsDao()
        assertNull(settings.getSettings())
        settings.upsert(AppSettingsEntity(stage = "PREP", lastMenstrualDate = 5))
        val pregnant = AppSettingsEntity(stage = "PREGNANCY", onboardingDone = true, dueDate = 9, prePregnancyWeightKg = 52.5, heightCm = 160.0)
        settings.upsert(pregnant)
        assertEquals(pregnant, settings.getSettings())
        settings.insert(pregnant.copy(cycleLengthDays = 30))
        assertEquals(pregnant.copy(cycleLengthDays = 30), settings.get().first())
        settings.deleteAll()
        assertNull(settings.get().first())

        val weights = db.pregnancyWeightDao()
        weights.upsert(PregnancyWeightRecordEntity("week20", 1, 60.0, 20))
        weights.upsert(PregnancyWeightRecordEntity("week20", 2, 60.8, 20))
        assertEquals(listOf(PregnancyWeightRecordEntity("week20", 2, 60.8, 20)), weights.getAll().first())

        // simulateBabyAge writes id "1" again; editing a profile updates it in place.
        val babies = db.babyDao()
        babies.insert(BabyProfileEntity("1", birthDate = 1))
        babies.insert(BabyProfileEntity("1", birthDate = 2, createdAt = 3))
        babies.update(BabyProfileEntity("1", "乙", 2, "y", "n", 3))
        assertEquals(listOf(BabyProfileEntity("1", "乙", 2, "y", "n", 3)), babies.getAll().first())
    }
}
