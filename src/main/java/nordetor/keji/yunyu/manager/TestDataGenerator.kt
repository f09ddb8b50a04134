package nordetor.keji.yunyu.manager

import android.util.Log
import nordetor.keji.yunyu.data.db.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 测试数据生成器
 * 用于生成各种模块的测试数据，包括：婴儿信息、时间轴记录、日记、生长指标等
 */
object TestDataGenerator {

    /**
     * 生成所有测试数据
     */
    suspend fun generateAllTestData() {
        // All steps run on the IO dispatcher, so this may be called from the main thread; the call
        // suspends until every step has finished.
        withContext<Unit>(Dispatchers.IO) {
            // The first exception skips all remaining steps, and nothing here undoes what earlier
            // steps wrote.
            try {
                val db = DatabaseProvider.db()
                
                // 1. 生成婴儿信息
                generateBabyProfiles(db)
                
                // 2. 生成时间轴记录
                generateFeedingRecords(db)      // 喂养记录
                generateSleepRecords(db)        // 睡眠记录
                generateDietRecords(db)         // 饮食记录
                generateMoodRecords(db)         // 心情记录
                
                // 3. 生成日记内容
                generateDiaryEntries(db)
                
                // 4. 生成生长指标
                generateGrowthRecords(db)
                
                // 5. 生成日常护理
                generateDailyCareRecords(db)
                
                // 6. 生成生长里程碑
                generateMilestoneRecords(db)
                
                // 7. 生成哺乳记录
                generateBreastfeedingRecords(db)

                // 8. 生成经期相关记录
                generatePeriodRecords(db)
                
                // 9. 生成胎动记录
                generateKickRecords(db)
                
                // 10. 生成孕期体重记录
                generatePregnancyWeightRecords(db)
                
                // Logged only when every step returned without throwing.
                Log.d("TestDataGenerator", "✅ 测试数据生成完成！")
            } catch (e: Exception) {
                // Failures are only logged, never rethrown, so the caller returns normally either
                // way.
                Log.e("TestDataGenerator", "❌ 生成测试数据失败", e)
            }
        }
    }

}
