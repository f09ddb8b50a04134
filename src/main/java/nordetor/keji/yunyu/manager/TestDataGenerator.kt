/*
 * Fills the database with made-up sample rows: two baby profiles, then feeding, sleep, diet, mood,
 * diary, growth, daily care, milestone, breastfeeding, period, kick and pregnancy weight records.
 * One public entry point starts a single background coroutine, which calls each private generator
 * in a fixed order. Each generator builds entities with times counted back from the current clock
 * and writes them one at a time through the matching DAO. Every row gets a fresh random UUID as
 * its id. Records that name a baby all use the first profile's name string, not its id.
 */
package nordetor.keji.yunyu.manager

import android.util.Log
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.db.AppDatabase
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.data.model.BreastfeedingRecordEntity
import nordetor.keji.yunyu.data.model.DailyCareRecordEntity
import nordetor.keji.yunyu.data.model.DiaryEntryEntity
import nordetor.keji.yunyu.data.model.DietRecordEntity
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.model.GrowthRecordEntity
import nordetor.keji.yunyu.data.model.KickRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneType
import nordetor.keji.yunyu.data.model.MoodRecordEntity
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.data.model.PregnancyWeightRecordEntity
import nordetor.keji.yunyu.data.model.SleepRecordEntity

import java.util.UUID

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 测试数据生成器
 * 用于生成各种模块的测试数据，包括：婴儿信息、时间轴记录、日记、生长指标等
 */
object TestDataGenerator {
    /**
     * Runs on the IO dispatcher so the DAO calls stay off the main thread; the scope is never
     * cancelled here, so a launched job runs to its end even after the caller has gone.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 生成所有测试数据
     * Returns at once, so a click handler can call it; the data lands later.
     */
    fun generateAllTestData() {
        // All steps run one after another in this single coroutine, so a throw in any generator
        // skips every later step while rows already written stay; nothing here wraps the steps in
        // a transaction. Two quick calls start two coroutines that each write a full set.
        scope.launch {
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
                
                // Reached only when all ten steps have returned.
                Log.d("TestDataGenerator", "✅ 测试数据生成完成！")
            } catch (e: Exception) {
                // The failure is only logged; the caller gets no signal either way.
                Log.e("TestDataGenerator", "❌ 生成测试数据失败", e)
            }
        }
    }

    private suspend fun generateBabyProfiles(db: AppDatabase) {
        // Born 90 days before now; its name is the babyName that the feeding, sleep, growth, daily
        // care, milestone and breastfeeding generators write.
        val baby1 = BabyProfileEntity(
            id = UUID.randomUUID().toString(),
            name = "小豆豆",
            birthDate = System.currentTimeMillis() - 90L * 24 * 60 * 60 * 1000,
            formulaBrand = "美赞臣",
            notes = "可爱的女宝宝"
        )
        
        // Born 180 days before now; no generated record refers to this profile's name.
        val baby2 = BabyProfileEntity(
            id = UUID.randomUUID().toString(),
            name = "小圆圆",
            birthDate = System.currentTimeMillis() - 180L * 24 * 60 * 60 * 1000,
            formulaBrand = "飞鹤",
            notes = "活泼的男宝宝"
        )
        
        // With random ids, a second run adds two more profiles instead of updating these.
        listOf(baby1, baby2).forEach { baby ->
            db.babyDao().insert(baby)
        }
    }

    /**
     * Seven days (day 0 to 6) of 6 to 8 bottle feedings each, since nextInt's upper bound is
     * exclusive.
     */
    private suspend fun generateFeedingRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val dayInMillis = 24 * 60 * 60 * 1000L
        
        for (day in 0..6) {
            // Not midnight: this is now shifted back by whole days, and each record then sits up
            // to 23 h 59 min before it, so day 0 covers the last 24 hours. For example, day 2 with
            // hour 5 and minute 30 gives now minus 53 h 30 min.
            val dayStart = currentTime - day * dayInMillis
            val feedingsPerDay = Random.nextInt(6, 9)
            
            for (i in 0 until feedingsPerDay) {
                val hour = Random.nextInt(0, 24)
                val minute = Random.nextInt(0, 60)
                // The hour and minute products stay Int; the largest, 23 × 3,600,000 = 82,800,000
                // ms, fits before the Long subtraction.
                val timestamp = dayStart - hour * 60 * 60 * 1000 - minute * 60 * 1000
                
                // Temperatures are fixed at 40, 70 and 20; each amount is a separate random draw
                // within its own range.
                val feedingRecord = FeedingRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = timestamp,
                    targetTemp = 40.0,
                    hotTemp = 70.0,
                    coldTemp = 20.0,
                    totalAmount = Random.nextDouble(120.0, 200.0),
                    hotAmount = Random.nextDouble(60.0, 100.0),
                    coldAmount = Random.nextDouble(60.0, 100.0),
                    babyName = "小豆豆"
                )
                db.feedingDao().insert(feedingRecord)
            }
        }
    }

    /**
     * Uses the same seven-day window as the feedings, with 3 to 5 sleeps a day.
     */
    private suspend fun generateSleepRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val dayInMillis = 24 * 60 * 60 * 1000L
        
        for (day in 0..6) {
            val dayStart = currentTime - day * dayInMillis
            val sleepsPerDay = Random.nextInt(3, 6)
            
            for (i in 0 until sleepsPerDay) {
                val hour = Random.nextInt(0, 24)
                val minute = Random.nextInt(0, 60)
                val startTime = dayStart - hour * 60 * 60 * 1000 - minute * 60 * 1000
                // From 1800 to 14399 seconds, so from 30 minutes to just under 4 hours; duration
                // is stored in seconds, while the end time adds it back in milliseconds.
                val durationSeconds = Random.nextLong(1800, 14400)
                val endTime = startTime + durationSeconds * 1000
                
                val sleepRecord = SleepRecordEntity(
                    id = UUID.randomUUID().toString(),
                    startDate = startTime,
                    endDate = endTime,
                    duration = durationSeconds,
                    babyName = "小豆豆",
                    notes = when (Random.nextInt(0, 3)) {
                        // Each of the three notes is equally likely; a draw of 2 falls to the else
                        // text.
                        0 -> "睡得很香"
                        1 -> "中间醒来一次"
                        else -> "有点闹"
                    }
                )
                db.sleepDao().insert(sleepRecord)
            }
        }
    }

    /**
     * Three days of three meals each, giving 9 rows.
     */
    private suspend fun generateDietRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val mealTypes = listOf("BREAKFAST", "LUNCH", "DINNER", "SNACK")
        val foodItems = listOf(
            listOf("鸡汤", "米饭", "青菜"),
            listOf("鱼汤", "排骨", "水果"),
            listOf("牛奶", "鸡蛋", "面包"),
            listOf("小米粥", "蒸蛋", "苹果"),
            listOf("面条", "牛肉", "香蕉")
        )
        
        for (day in 0..2) {
            val dayStart = currentTime - day * 24 * 60 * 60 * 1000L
            // take(3) keeps only breakfast, lunch and dinner, so no SNACK row is written.
            for (mealType in mealTypes.take(3)) {
                val hour = when (mealType) {
                    "BREAKFAST" -> 8
                    "LUNCH" -> 12
                    "DINNER" -> 18
                    else -> 15
                }
                // The hour is an offset back from the day's reference time, not a clock time:
                // breakfast on day 1 lands at now minus 32 hours.
                val timestamp = dayStart - hour * 60 * 60 * 1000
                
                // One of the five food lists is picked at random for each meal, so the same list
                // can repeat across meals.
                val dietRecord = DietRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = timestamp,
                    mealType = mealType,
                    foodItems = foodItems.random(),
                    waterAmount = Random.nextDouble(100.0, 500.0),
                    notes = ""
                )
                db.dietDao().insert(dietRecord)
            }
        }
    }

    /**
     * Seven days of one or two mood entries each, placed 8 to 21 hours before that day's reference
     * time.
     */
    private suspend fun generateMoodRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val moodTypes = listOf("HAPPY", "NEUTRAL", "SAD", "ANXIOUS", "TIRED")
        
        for (day in 0..6) {
            val dayStart = currentTime - day * 24 * 60 * 60 * 1000L
            val moodsPerDay = Random.nextInt(1, 3)
            
            for (i in 0 until moodsPerDay) {
                val hour = Random.nextInt(8, 22)
                val timestamp = dayStart - hour * 60 * 60 * 1000
                
                // energyLevel and sleepQuality are each drawn from 1 to 5 inclusive.
                val moodRecord = MoodRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = timestamp,
                    mood = moodTypes.random(),
                    energyLevel = Random.nextInt(1, 6),
                    sleepQuality = Random.nextInt(1, 6),
                    notes = when (moodTypes.random()) {
                        "HAPPY" -> "今天心情很好"
                        "SAD" -> "有点累"
                        "ANXIOUS" -> "担心宝宝"
                        else -> ""
                    }
                )
                db.moodDao().insert(moodRecord)
            }
        }
    }

    /**
     * Five entries, one per day, each 20 hours before its day's reference time.
     */
    private suspend fun generateDiaryEntries(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val titles = listOf(
            "宝宝今天笑了",
            "第一次带宝宝出门",
            "宝宝学会翻身了",
            "温馨的亲子时光",
            "宝宝的成长记录"
        )
        
        val contents = listOf(
            "今天宝宝第一次对我笑了，心都融化了！",
            "第一次推着婴儿车去公园，宝宝很乖，一路都在睡觉。",
            "宝宝今天突然翻身了，虽然吓了一跳，但很开心！",
            "下午和宝宝一起晒太阳，看着她的小脸，感觉很幸福。",
            "记录宝宝的成长点滴，希望她健康快乐地长大。"
        )
        
        for (day in 0..4) {
            val dayStart = currentTime - day * 24 * 60 * 60 * 1000L
            val timestamp = dayStart - 20 * 60 * 60 * 1000
            
            val diaryEntry = DiaryEntryEntity(
                id = UUID.randomUUID().toString(),
                timestamp = timestamp,
                title = titles[day % titles.size],
                content = contents[day % contents.size],
                mood = listOf("😊", "🥰", "😌", "😴", "🤔").random(),
                photoPaths = emptyList()
            )
            db.diaryDao().insert(diaryEntry)
        }
    }

    /**
     * Four checkups spaced 30 days apart, each writing height, weight and head circumference, for
     * 12 rows.
     */
    private suspend fun generateGrowthRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val types = listOf("HEIGHT", "WEIGHT", "HEAD_CIRCUMFERENCE")
        
        for (month in 0..3) {
            // Month 0 is now and month 3 is 90 days back, which matches the first profile's birth
            // date, where ageMonths is 0.
            val monthStart = currentTime - month * 30L * 24 * 60 * 60 * 1000
            // Older records belong to a younger baby
            val ageMonths = 3 - month
            
            for (type in types) {
                // At ageMonths 3 this gives height 57.5 ± 1, weight 5.9 ± 0.2 and head 37 ± 0.5;
                // at 0 the bases are 50, 3.5 and 34.
                val value = when (type) {
                    "HEIGHT" -> 50.0 + ageMonths * 2.5 + Random.nextDouble(-1.0, 1.0)
                    "WEIGHT" -> 3.5 + ageMonths * 0.8 + Random.nextDouble(-0.2, 0.2)
                    "HEAD_CIRCUMFERENCE" -> 34.0 + ageMonths * 1.0 + Random.nextDouble(-0.5, 0.5)
                    else -> 0.0
                }
                
                // All three measurements of one checkup share the same timestamp.
                val growthRecord = GrowthRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = monthStart,
                    recordType = type,
                    value = value,
                    babyName = "小豆豆",
                    notes = "${ageMonths}个月体检"
                )
                db.growthDao().insert(growthRecord)
            }
        }
    }

    /**
     * Three days of 2 to 4 care events each, placed 6 to 21 hours before that day's reference
     * time.
     */
    private suspend fun generateDailyCareRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val careTypes = listOf("DIAPER_WET", "DIAPER_DIRTY", "TEMPERATURE", "MEDICINE", "BATH")
        
        for (day in 0..2) {
            val dayStart = currentTime - day * 24 * 60 * 60 * 1000L
            val recordsPerDay = Random.nextInt(2, 5)
            
            for (i in 0 until recordsPerDay) {
                val hour = Random.nextInt(6, 22)
                val timestamp = dayStart - hour * 60 * 60 * 1000
                val type = careTypes.random()
                
                // Only temperature carries a number, from 36.5 up to just below 36.9; every other
                // type stores null.
                val value = when (type) {
                    "TEMPERATURE" -> 36.0 + Random.nextDouble(0.5, 0.9)
                    else -> null
                }
                
                val dailyCareRecord = DailyCareRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = timestamp,
                    careType = type,
                    value = value,
                    details = when (type) {
                        "DIAPER_WET" -> "湿了"
                        "DIAPER_DIRTY" -> "干的"
                        "TEMPERATURE" -> "正常"
                        "MEDICINE" -> "维生素D"
                        "BATH" -> "洗澡"
                        else -> ""
                    },
                    babyName = "小豆豆"
                )
                db.dailyCareDao().insert(dailyCareRecord)
            }
        }
    }

    /**
     * Eight milestones, one row each, spread 15 days apart.
     */
    private suspend fun generateMilestoneRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        
        val milestones = listOf(
            MilestoneType.FIRST_SMILE to "第一次微笑",
            MilestoneType.FIRST_LAUGH to "第一次笑出声",
            MilestoneType.ROLLED_OVER to "第一次翻身",
            MilestoneType.SAT_UP to "第一次独坐",
            MilestoneType.FIRST_TOOTH to "第一颗牙齿",
            MilestoneType.FIRST_FOOD to "第一口辅食",
            MilestoneType.WAVED to "第一次挥手",
            MilestoneType.CLAPPED to "第一次拍手"
        )
        
        for ((index, data) in milestones.withIndex()) {
            val (milestoneType, title) = data
            // With 8 entries, index 0 gives 120 days back and index 7 gives 15, so the list order
            // runs oldest first.
            val daysAgo = (milestones.size - index) * 15L
            val timestamp = currentTime - daysAgo * 24 * 60 * 60 * 1000
            
            val milestoneRecord = MilestoneRecordEntity(
                id = UUID.randomUUID().toString(),
                timestamp = timestamp,
                title = title,
                description = "宝宝${title}了，好开心！",
                milestoneType = milestoneType.name,
                babyName = "小豆豆"
            )
            db.milestoneDao().insert(milestoneRecord)
        }
    }

    /**
     * Three days of breastfeeding sessions, each with a random side.
     */
    private suspend fun generateBreastfeedingRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        val sides = listOf("LEFT", "RIGHT", "BOTH")
        
        for (day in 0..2) {
            val dayStart = currentTime - day * 24 * 60 * 60 * 1000L
            // From 4 to 6 sessions a day, since the upper bound is exclusive.
            val feedingsPerDay = Random.nextInt(4, 7)
            
            for (i in 0 until feedingsPerDay) {
                val hour = Random.nextInt(0, 24)
                val minute = Random.nextInt(0, 60)
                val timestamp = dayStart - hour * 60 * 60 * 1000 - minute * 60 * 1000
                // From 600 to 2399 seconds, so 10 to just under 40 minutes; the amount is drawn
                // separately, from 50 to 150.
                val durationSeconds = Random.nextLong(600, 2400)
                
                val feedingRecord = BreastfeedingRecordEntity(
                    id = UUID.randomUUID().toString(),
                    timestamp = timestamp,
                    duration = durationSeconds,
                    side = sides.random(),
                    amount = Random.nextDouble(50.0, 150.0),
                    babyName = "小豆豆"
                )
                db.breastfeedingDao().insert(feedingRecord)
            }
        }
    }

    /**
     * Three five-day periods whose starts are 28 days apart; these rows carry no baby name.
     */
    private suspend fun generatePeriodRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        
        for (month in 0..2) {
            // Month 0 runs from now minus 5 days to now, month 1 from 33 to 28 days back, and
            // month 2 from 61 to 56 days back.
            val monthStart = currentTime - month * 28L * 24 * 60 * 60 * 1000 - 5 * 24 * 60 * 60 * 1000
            val endTime = monthStart + 5 * 24 * 60 * 60 * 1000
            
            val periodRecord = PeriodRecordEntity(
                id = UUID.randomUUID().toString(),
                startDate = monthStart,
                endDate = endTime
            )
            db.periodDao().upsert(periodRecord)
        }
    }

    /**
     * Five daily one-hour counting sessions, one per day for days 0 to 4.
     */
    private suspend fun generateKickRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        
        for (day in 0..4) {
            val dayStart = currentTime - day * 24L * 60 * 60 * 1000
            // Each session runs from 10 to 9 hours before its day's reference time, with 30 to 59
            // kicks.
            val timestamp = dayStart - 10 * 60 * 60 * 1000
            val count = Random.nextInt(30, 60)
            val endTime = dayStart - 9 * 60 * 60 * 1000
            
            val kickRecord = KickRecordEntity(
                id = UUID.randomUUID().toString(),
                startTime = timestamp,
                endTime = endTime,
                count = count
            )
            db.kickDao().insert(kickRecord)
        }
    }

    private suspend fun generatePregnancyWeightRecords(db: AppDatabase) {
        val currentTime = System.currentTimeMillis()
        
        // Weeks 12, 14, up to 36 give 13 rows; week 36 is stamped now and week 12 is 24 weeks
        // back.
        for (week in 12..36 step 2) {
            val weekStart = currentTime - (36 - week) * 7L * 24 * 60 * 60 * 1000
            // Weight rises 0.3 kg per week from 55 kg, so week 36 gives 62.2 kg before the ±0.5
            // jitter.
            val baseWeight = 55.0 + (week - 12) * 0.3
            val weight = baseWeight + Random.nextDouble(-0.5, 0.5)
            
            val weightRecord = PregnancyWeightRecordEntity(
                id = UUID.randomUUID().toString(),
                timestamp = weekStart,
                weightKg = weight,
                week = week
            )
            db.pregnancyWeightDao().upsert(weightRecord)
        }
    }
}
