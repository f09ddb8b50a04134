/*
 * Backs the pregnancy-preparation screen by exposing the app settings and a database flow of
 * period records, and deriving cycle info and on-period status from their current values. The
 * period actions read the head of periodRecords.value, which starts as an empty list until the DAO
 * flow first emits. Writes go through the period DAO and AppSettingsManager, so the exposed flows
 * update from those sources rather than from local state.
 */
package nordetor.keji.yunyu.ui.screens.prep

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.domain.CycleCalculator
import nordetor.keji.yunyu.manager.AppSettingsManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * 备孕页 ViewModel —— 持有周期计算信息、月经记录流，以及"进入怀孕模式"操作。
 */
class PrepViewModel : ViewModel() {

    val settings: StateFlow<AppSettingsManager.Settings> = AppSettingsManager.settings

    /** 所有月经记录，最新在前。 */
    val periodRecords = DatabaseProvider.db().periodDao().getAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** 周期计算信息（基于最后一次月经日 + 用户设置的周期长度）。 */
    val cycleInfo get() = settings.value.lastMenstrualDate?.let {
        CycleCalculator.info(it, settings.value.cycleLengthDays)
    }

    /** 当前是否正在月经期。 */
    val isOnPeriod get() = periodRecords.value.firstOrNull()?.let { it.endDate == null } ?: false

    // ─── 月经操作 ─────────────────────────────────────────────────────

    /** 记录月经开始。如果已有进行中的记录则忽略。 */
    fun periodStarted() {
        viewModelScope.launch {
            try {
                val recent = periodRecords.value.firstOrNull()
                if (recent != null && recent.endDate == null) return@launch

                // The same timestamp is stored as the record start and as lastMenstrualDate, so
                // cycleInfo recalculates from this start.
                val now = System.currentTimeMillis()
                DatabaseProvider.db().periodDao().upsert(
                    PeriodRecordEntity(id = UUID.randomUUID().toString(), startDate = now, endDate = null)
                )
                AppSettingsManager.setLastMenstrualDate(now)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 记录月经结束。给最新的进行中记录填 endDate。 */
    fun periodEnded() {
        viewModelScope.launch {
            try {
                // An empty list or an already closed head record leaves the database untouched.
                val current = periodRecords.value.firstOrNull() ?: return@launch
                if (current.endDate == null) {
                    DatabaseProvider.db().periodDao()
                        .upsert(current.copy(endDate = System.currentTimeMillis()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 删除指定 id 的月经记录。 */
    fun delete(id: String) {
        viewModelScope.launch {
            try {
                DatabaseProvider.db().periodDao().deleteById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ─── 怀孕确认 ─────────────────────────────────────────────────────

    /** 是否显示"确认怀孕"对话框。 */
    var showPregnantDialog by mutableStateOf(false)
        /**
         * Only openPregnantDialog and dismissPregnantDialog change this, and being Compose state
         * it triggers recomposition.
         */
        private set

    fun openPregnantDialog() { showPregnantDialog = true }
    fun dismissPregnantDialog() { showPregnantDialog = false }

    /**
     * 用户确认怀孕：以怀孕阶段完成引导，并把末次月经日期与周期长度写入设置。
     *
     * 末次月经日期的来源优先级：
     *   1. 用户最近一次 PeriodRecord 的 startDate（如果有记录）
     *   2. 用户已手动设置的 lastMenstrualDate（如果有）
     *   3. 现在时间戳作为兜底
     */
    fun confirmPregnant(onDone: () -> Unit) {
        viewModelScope.launch {
            // Falls back in order: latest record start, then the stored date, then now.
            val startMs = periodRecords.value.firstOrNull()?.startDate
                ?: settings.value.lastMenstrualDate
                ?: System.currentTimeMillis()
            AppSettingsManager.completeOnboarding(
                stage = AppSettingsManager.Stage.PREGNANCY,
                lastMenstrualDate = startMs,
                cycleLengthDays = settings.value.cycleLengthDays,
            )
            // Runs only after completeOnboarding returns; if that call throws, onDone is skipped.
            onDone()
        }
    }

    // ─── 显示辅助 ─────────────────────────────────────────────────────

    fun periodDurationDays(record: PeriodRecordEntity): String {
        val end = record.endDate ?: return "进行中"
        // Integer division counts whole days inclusively; a 36-hour span gives 129,600,000 /
        // 86,400,000 = 1, plus 1, so two days.
        val days = (end - record.startDate) / 86_400_000 + 1
        return "持续 $days 天"
    }
}
