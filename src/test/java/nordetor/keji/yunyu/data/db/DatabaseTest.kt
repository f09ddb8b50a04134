/*
 * Exercises Room DAOs through the database that DatabaseProvider hands out. It checks that
 * list-typed columns survive a round trip, that milestones read back in order and delete, and that
 * inserting under an existing id replaces the row. resetApp after each test closes the database
 * and drops the provider's instance. The next test then opens its own.
 */
package nordetor.keji.yunyu.data.db

import nordetor.keji.yunyu.resetApp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import org.junit.After
import org.junit.Assert.assertEquals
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

    @Test
    fun listColumnsKeepCommasAndQuotesAndMilestonesReadBackInOrderAndDelete() = runBlocking {
        // Tags and photo paths go through StringListConverter; commas and quotes must survive.
        val entry = DiaryEntryEntity("e2", 2, "t", "c", "😢", "甲", listOf("孕期", "a,\"b\""), listOf("/p/1.jpg", "/p/2.jpg"))
        db.diaryDao().insert(entry)
        // Equality with the inserted entity proves both lists came back element for element, the
        // comma and quotes included.
        assertEquals(listOf(entry), db.diaryDao().getAll().first())
        val milestones = db.milestoneDao()
        val first = MilestoneRecordEntity("ms1", 1, "a")
        val second = MilestoneRecordEntity("ms2", 2, "b", "d", "FIRST_STEP", "甲", "/p/3.jpg")
        milestones.insert(first)
        milestones.insert(second)
        // The milestone with the larger second constructor argument (2) reads back ahead of the
        // one with 1.
        assertEquals(listOf(second, first), milestones.getAll().first())
        // deleteById removes only the matching row. deleteAll then leaves an empty list.
        milestones.deleteById("ms1")
        assertEquals(listOf(second), milestones.getAll().first())
        milestones.deleteAll()
        assertEquals(emptyList<MilestoneRecordEntity>(), milestones.getAll().first())
    }

    @Test
    fun sleepSavedAgainUnderItsIdReplacesTheRow() = runBlocking {
        db.sleepDao().insert(SleepRecordEntity("s", 1, null, 60))
        // Same id "s", so this row takes the first one's place rather than adding a second row or
        // failing.
        db.sleepDao().insert(SleepRecordEntity("s", 1, 2, 120))
        assertEquals(listOf(SleepRecordEntity("s", 1, 2, 120)), db.sleepDao().getAll().first())
    }
}
