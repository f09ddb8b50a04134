/*
 * Keeps app-wide settings in memory as a StateFlow and mirrors them to a single Room row. load
 * reads that row on the IO scope and publishes a Settings with loaded = true, or defaults when no
 * row exists. Each setter replaces the whole Settings value through copy and then calls persist,
 * which launches an upsert of whatever snapshot is current when it runs. reloadFrom changes memory
 * only and writes nothing back.
 */
package nordetor.keji.yunyu.manager

import android.content.Context
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.AppSettingsEntity
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.domain.PregnancyCalculator
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 全局应用设置单例。
 *
 * 启动 -> 从 Room 读取缓存到内存 (StateFlow)；首次没数据 => 引导页；
 * 用户改设置 -> 内存即时更新 + 异步持久化到 Room。
 */
object AppSettingsManager {

    /** 用户所处阶段 */
    enum class Stage(val label: String, val emoji: String) {
        /**
         * Stages are stored by constant name, so renaming a constant makes existing rows read back
         * as POSTPARTUM.
         */
        PREP("备孕", "🌱"),
        PREGNANCY("孕期", "🤰"),
        POSTPARTUM("产后", "🍼");

        /**
         * safeValueOf matches the exact constant name; null, empty or unknown names all give
         * POSTPARTUM, the same as the Settings default.
         */
        companion object {
            /** 容错：未知的枚举名回退到 POSTPARTUM */
            fun safeValueOf(name: String?): Stage =
                entries.firstOrNull { it.name == name } ?: POSTPARTUM
        }
    }

    /**
     * Immutable snapshot; loaded stays false until load or reloadFrom publishes, which lets
     * observers tell defaults from stored values.
     */
    data class Settings(
        val loaded: Boolean = false,            // 是否已从 Room 读完
        val stage: Stage = Stage.POSTPARTUM,
        val onboardingDone: Boolean = false,
        val lastMenstrualDate: Long? = null,
        val cycleLengthDays: Int = 28,
        val dueDate: Long? = null,
        val prePregnancyWeightKg: Double? = null,
        val heightCm: Double? = null
    )

    /**
     * Updates always assign a new Settings value, and collectors of settings receive each distinct
     * value.
     */
    private val _settings = MutableStateFlow(Settings())
    val settings: StateFlow<Settings> = _settings.asStateFlow()

    /** IO 作用域：持久化 / 加载都在这里跑 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 持久化串行锁 */
    private val persistMutex = Mutex()

    /**
     * 启动时调用：从 Room 动态加载缓存到 StateFlow。
     */
    fun load(@Suppress("UNUSED_PARAMETER") context: Context) {
        /**
         * Returns at once; settings.loaded turns true later, when this coroutine finishes.
         */
        scope.launch {
            // Any exception from opening the database or reading the row becomes null, so a failed
            // read also gives defaults with loaded = true.
            val entity = runCatching {
                DatabaseProvider.db().appSettingsDao().getSettings()
            }.getOrNull()
            _settings.value = if (entity == null) {
                // 首次启动：未选过阶段/未完成引导 -> 引导页
                Settings(loaded = true)
            } else {
                Settings(
                    loaded = true,
                    stage = Stage.safeValueOf(entity.stage),
                    onboardingDone = entity.onboardingDone,
                    lastMenstrualDate = entity.lastMenstrualDate,
                    cycleLengthDays = entity.cycleLengthDays,
                    dueDate = entity.dueDate,
                    prePregnancyWeightKg = entity.prePregnancyWeightKg,
                    heightCm = entity.heightCm
                )
            }
        }
    }

    private fun persist() {
        scope.launch {
            // The mutex runs writes one at a time, and each reads the snapshot inside the lock.
            // Two quick setter calls may therefore both write the final state.
            persistMutex.withLock {
                val s = _settings.value
                // Write failures are swallowed; the in-memory value keeps the change even when the
                // database does not.
                runCatching {
                    DatabaseProvider.db().appSettingsDao().upsert(
                        AppSettingsEntity(
                            id = 1,
                            stage = s.stage.name,
                            onboardingDone = s.onboardingDone,
                            lastMenstrualDate = s.lastMenstrualDate,
                            cycleLengthDays = s.cycleLengthDays,
                            dueDate = s.dueDate,
                            prePregnancyWeightKg = s.prePregnancyWeightKg,
                            heightCm = s.heightCm
                        )
                    )
                }
            }
        }
    }

    /** 完成引导：选定阶段并记录关键时间信息 */
    fun completeOnboarding(
        stage: Stage,
        lastMenstrualDate: Long? = null,
        cycleLengthDays: Int = 28,
        dueDate: Long? = null
    ) {
        // A null lastMenstrualDate keeps the previous one. The due date comes from the explicit
        // argument, else from the new LMP through dueDateFromLmp, else the old value.
        // cycleLengthDays is always overwritten, with 28 when the caller omits it.
        _settings.value = _settings.value.copy(
            stage = stage,
            onboardingDone = true,
            lastMenstrualDate = lastMenstrualDate ?: _settings.value.lastMenstrualDate,
            cycleLengthDays = cycleLengthDays,
            dueDate = dueDate ?: lastMenstrualDate?.let { PregnancyCalculator.dueDateFromLmp(it) } ?: _settings.value.dueDate
        )
        persist()
    }

    /** 直接把内存状态对齐到给定的设置记录 */
    fun reloadFrom(entity: AppSettingsEntity) {
        // Unlike load, this does not call persist, so no write happens from here.
        _settings.value = Settings(
            loaded = true,
            stage = Stage.safeValueOf(entity.stage),
            onboardingDone = entity.onboardingDone,
            lastMenstrualDate = entity.lastMenstrualDate,
            cycleLengthDays = entity.cycleLengthDays,
            dueDate = entity.dueDate,
            prePregnancyWeightKg = entity.prePregnancyWeightKg,
            heightCm = entity.heightCm
        )
    }

    fun setStage(stage: Stage) {
        _settings.value = _settings.value.copy(stage = stage)
        persist()
    }

    /** 重新走引导（不清除已恢复的档案/任务） */
    fun resetOnboarding() {
        // Only the flag changes; stage, dates and body data are kept.
        _settings.value = _settings.value.copy(onboardingDone = false)
        persist()
    }

    /**
     * 参数未使用：只重新发布当前设置，不做持久化。
     */
    fun setSkipSplash(@Suppress("UNUSED_PARAMETER") skip: Boolean) {
        _settings.value = _settings.value.copy()
    }

    fun setLastMenstrualDate(millis: Long) {
        val cur = _settings.value
        // An existing dueDate wins. A new LMP derives a due date only when none is set yet.
        _settings.value = cur.copy(
            lastMenstrualDate = millis,
            dueDate = cur.dueDate ?: PregnancyCalculator.dueDateFromLmp(millis)
        )
        persist()
    }

    fun setCycleLength(days: Int) {
        _settings.value = _settings.value.copy(cycleLengthDays = days)
        persist()
    }

    fun setDueDate(millis: Long) {
        _settings.value = _settings.value.copy(dueDate = millis)
        persist()
    }

    fun setPrePregnancyWeight(kg: Double) {
        _settings.value = _settings.value.copy(prePregnancyWeightKg = kg)
        persist()
    }

    fun setHeight(cm: Double) {
        _settings.value = _settings.value.copy(heightCm = cm)
        persist()
    }

    /** 标记宝宝出生：写入一份 babies 记录并切到产后阶段 */
    fun markBabyBorn(name: String, birthDateMillis: Long, onDone: () -> Unit) {
        // Runs entirely on the IO scope. A failed baby insert is ignored and the stage switch
        // still happens.
        scope.launch {
            runCatching {
                DatabaseProvider.db().babyDao().insert(
                    BabyProfileEntity(
                        id = UUID.randomUUID().toString(),
                        name = name.ifBlank { "宝宝" },
                        birthDate = birthDateMillis
                    )
                )
            }
            // 无论写入是否成功都切到产后阶段
            _settings.value = _settings.value.copy(stage = Stage.POSTPARTUM)
            persist()
            // persist only launches its write, so onDone can run on the main thread before the
            // settings row is saved.
            withContext(Dispatchers.Main) { onDone() }
        }
    }
}
