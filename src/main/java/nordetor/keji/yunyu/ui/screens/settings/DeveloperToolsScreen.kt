/*
 * Shows a card of numbered developer actions with the dialogs they open, and holds the helper
 * functions that do the work. Six rows act at once (test data, database path, notification, memory
 * info, and log and network hints). Five rows only raise one of five remembered flags. A raised
 * flag puts its AlertDialog on screen, and each of its buttons, like a tap outside, clears the
 * flag again. Work on the database or settings runs in a fresh IO coroutine scope. Helpers that
 * report back from such a coroutine switch to the main dispatcher first, and the screen never
 * waits for the work to finish.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.db.DatabaseProvider
import nordetor.keji.yunyu.data.model.BabyProfileEntity
import nordetor.keji.yunyu.manager.AppSettingsManager
import nordetor.keji.yunyu.manager.NotificationManager
import nordetor.keji.yunyu.manager.TestDataGenerator
import nordetor.keji.yunyu.ui.components.ActionRow
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.theme.AppRed
import nordetor.keji.yunyu.ui.theme.GradientExport
import nordetor.keji.yunyu.ui.theme.GradientStats
import nordetor.keji.yunyu.ui.theme.GradientTimer
import kotlinx.coroutines.launch

/**
 * A card of debug actions that change the settings and write the profile table. Each flag above
 * opens one confirmation or choice dialog, and a dialog shows while its flag is true.
 */
@Composable
fun DeveloperToolsScreen() {
    // Read once per composition and captured by the click lambdas, since every Toast and helper
    // below needs a Context.
    val ctx = LocalContext.current
    // Held with remember, not rememberSaveable, so a flag survives recomposition but falls back to
    // false if the activity is recreated, closing any open dialog.
    var showClearDataDialog by remember { mutableStateOf(false) }
    var showStageDialog by remember { mutableStateOf(false) }
    var showBabyAgeDialog by remember { mutableStateOf(false) }
    var showResetGuideDialog by remember { mutableStateOf(false) }
    var showSkipSplashDialog by remember { mutableStateOf(false) }

    // 对话框0：清除所有数据确认
    if (showClearDataDialog) {
        // clearAllData only launches its job and returns, so this dialog closes before any table
        // is emptied. The outcome arrives later through the success or failure callback.
        AlertDialog(
            onDismissRequest = { showClearDataDialog = false },
            title = { Text("⚠️ 清除所有数据", fontWeight = FontWeight.Bold, color = AppRed) },
            text = { Text("此操作将删除所有宝宝数据、记录和设置，不可恢复！\n\n确定要继续吗？") },
            confirmButton = {
                TextButton(onClick = {
                    clearAllData(ctx)
                    showClearDataDialog = false
                }) { Text("确定清除", color = AppRed) }
            },
            dismissButton = { TextButton(onClick = { showClearDataDialog = false }) { Text("取消") } }
        )
    }

    // 对话框1：阶段切换（备孕/孕期/产后）
    if (showStageDialog) {
        // The three stage choices are spread over both slots: the confirm slot holds the first and
        // the dismiss slot stacks the other two. No button cancels, so back or a tap outside is
        // the only way to leave without switching.
        AlertDialog(
            onDismissRequest = { showStageDialog = false },
            title = { Text("模拟阶段切换", fontWeight = FontWeight.Bold) },
            text = { Text("选择要切换到的阶段：\n\n底部导航栏将显示对应阶段的tab") },
            confirmButton = {
                TextButton(onClick = {
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                        // The toast below is shown right after launch, so it announces the switch
                        // before setStagePrep has run. The job belongs to its own scope and keeps
                        // running after the dialog leaves composition.
                        setStagePrep()
                    }
                    showStageDialog = false
                    Toast.makeText(ctx, "已切换到备孕阶段", Toast.LENGTH_SHORT).show()
                }) { Text("备孕") }
            },
            dismissButton = {
                Column {
                    TextButton(onClick = {
                        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                            setStagePregnancy()
                        }
                        showStageDialog = false
                        Toast.makeText(ctx, "已切换到孕期阶段", Toast.LENGTH_SHORT).show()
                    }) { Text("孕期") }
                    TextButton(onClick = {
                        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                            setStagePostpartum()
                        }
                        showStageDialog = false
                        Toast.makeText(ctx, "已切换到产后阶段", Toast.LENGTH_SHORT).show()
                    }) { Text("产后") }
                }
            }
        )
    }

    // 对话框2：选择宝宝月龄
    if (showBabyAgeDialog) {
        // Offers four fixed ages (1, 3, 6 and 12 months) across both button slots. Each one goes
        // straight to simulateBabyAge, which confirms on its own once the write is done.
        AlertDialog(
            onDismissRequest = { showBabyAgeDialog = false },
            title = { Text("修改宝宝年龄", fontWeight = FontWeight.Bold) },
            text = { Text("选择要模拟的宝宝月龄：") },
            confirmButton = {
                TextButton(onClick = {
                    simulateBabyAge(ctx, 1)
                    showBabyAgeDialog = false
                }) { Text("1个月") }
            },
            dismissButton = {
                Column {
                    TextButton(onClick = {
                        simulateBabyAge(ctx, 3)
                        showBabyAgeDialog = false
                    }) { Text("3个月") }
                    TextButton(onClick = {
                        simulateBabyAge(ctx, 6)
                        showBabyAgeDialog = false
                    }) { Text("6个月") }
                    TextButton(onClick = {
                        simulateBabyAge(ctx, 12)
                        showBabyAgeDialog = false
                    }) { Text("12个月") }
                }
            }
        )
    }

    // 对话框3：重置引导页确认
    if (showResetGuideDialog) {
        AlertDialog(
            onDismissRequest = { showResetGuideDialog = false },
            title = { Text("重置引导页", fontWeight = FontWeight.Bold) },
            text = { Text("重置后重启应用将重新显示新手引导，确定要继续吗？") },
            confirmButton = {
                TextButton(onClick = {
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                        // Runs in the background while the toast asks for a restart, because the
                        // change is only expected to show on the next launch.
                        resetOnboarding()
                    }
                    showResetGuideDialog = false
                    Toast.makeText(ctx, "请重启应用查看引导页", Toast.LENGTH_SHORT).show()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showResetGuideDialog = false }) { Text("取消") } }
        )
    }

    // 对话框4：跳过启动页确认
    if (showSkipSplashDialog) {
        AlertDialog(
            onDismissRequest = { showSkipSplashDialog = false },
            title = { Text("跳过启动页", fontWeight = FontWeight.Bold) },
            text = { Text("设置后下次启动将直接进入应用，确定要继续吗？") },
            confirmButton = {
                TextButton(onClick = {
                    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
                        enableSkipSplash()
                    }
                    showSkipSplashDialog = false
                    Toast.makeText(ctx, "已设置跳过启动页", Toast.LENGTH_SHORT).show()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showSkipSplashDialog = false }) { Text("取消") } }
        )
    }

    // Rows 2, 3, 6, 10 and 11 only set a flag. The rest call their helper directly inside the
    // click handler.
    AppCard {
        SectionHeader(painterResource(R.drawable.ic_l_settings), AppRed, "开发者工具")
        Spacer(Modifier.height(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ActionRow(painterResource(R.drawable.ic_l_download), GradientExport, "1. 生成测试数据", "为所有功能添加模拟数据") {
                // Called on the main thread from the click. The toast says generation is under way
                // rather than done.
                TestDataGenerator.generateAllTestData()
                Toast.makeText(ctx, "✅ 测试数据生成中", Toast.LENGTH_SHORT).show()
            }
            ActionRow(painterResource(R.drawable.ic_l_download), GradientExport, "2. 清除所有数据", "重置应用到初始状态") {
                showClearDataDialog = true
            }
            ActionRow(painterResource(R.drawable.ic_l_arrow_left_right), GradientTimer, "3. 模拟不同阶段", "快速切换备孕/孕期/产后模式") {
                showStageDialog = true
            }
            ActionRow(painterResource(R.drawable.ic_l_settings), GradientTimer, "4. 查看数据库", "浏览所有表数据") {
                viewDatabase(ctx)
            }
            ActionRow(painterResource(R.drawable.ic_l_bell), GradientTimer, "5. 模拟通知", "测试各种提醒通知") {
                simulateNotification(ctx)
            }
            ActionRow(painterResource(R.drawable.ic_l_trending_up), GradientExport, "6. 修改宝宝年龄", "模拟不同月龄的宝宝") {
                showBabyAgeDialog = true
            }
            ActionRow(painterResource(R.drawable.ic_l_chart_bar), GradientStats, "7. 性能监控", "显示帧率、内存使用") {
                showPerformanceInfo(ctx)
            }
            ActionRow(painterResource(R.drawable.ic_l_settings), GradientTimer, "8. 日志查看", "查看应用运行日志") {
                viewLogs(ctx)
            }
            ActionRow(painterResource(R.drawable.ic_l_settings), GradientTimer, "9. 网络模拟", "模拟弱网/离线状态") {
                simulateNetwork(ctx)
            }
            ActionRow(painterResource(R.drawable.ic_l_settings), GradientTimer, "10. 重置引导页", "重新显示新手引导") {
                showResetGuideDialog = true
            }
            ActionRow(painterResource(R.drawable.ic_l_settings), GradientTimer, "11. 跳过启动页", "快速进入应用") {
                showSkipSplashDialog = true
            }
        }
    }
}

/**
 * Empties each listed table one after another inside a single IO coroutine, with no transaction
 * around them. If any delete throws, the tables already emptied stay empty and the failure path
 * runs. The settings table is cleared last, right before the in-memory reload.
 */
private fun clearAllData(ctx: android.content.Context) {
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
        try {
            val db = DatabaseProvider.db()
            db.babyDao().deleteAll()
            db.growthDao().deleteAll()
            db.dailyCareDao().deleteAll()
            db.feedingDao().deleteAll()
            db.sleepDao().deleteAll()
            db.breastfeedingDao().deleteAll()
            db.dietDao().deleteAll()
            db.moodDao().deleteAll()
            db.diaryDao().deleteAll()
            db.periodDao().deleteAll()
            db.kickDao().deleteAll()
            db.pregnancyWeightDao().deleteAll()
            db.milestoneDao().deleteAll()
            db.appSettingsDao().deleteAll()
            // The settings live in memory too: reloading the emptied table sends the app back to
            // onboarding, as on a first start.
            AppSettingsManager.load(ctx)
            // Toasts need the main thread, so both outcomes switch to Dispatchers.Main before
            // reporting.
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                showClearAllDataSuccess(ctx)
            }
        } catch (e: Exception) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                showClearAllDataFailure(ctx, e)
            }
        }
    }
}

/**
 * This only shows where DatabaseProvider's "watertemp.db" lives. It does not open it or check that
 * the file exists.
 */
private fun viewDatabase(ctx: android.content.Context) {
    // 显示数据库文件路径
    Toast.makeText(ctx, "数据库路径: " + ctx.getDatabasePath("watertemp.db").absolutePath, Toast.LENGTH_LONG).show()
}

/**
 * Posts with a fixed notification ID and the reminders channel, so every tap sends the same water
 * reminder.
 */
private fun simulateNotification(ctx: android.content.Context) {
    // 模拟喝水提醒
    NotificationManager.post(
        ctx,
        NotificationManager.ID_WATER,
        NotificationManager.CHANNEL_REMINDERS,
        "💧 喝水提醒",
        "该喝水了，保持水分摄入哦！"
    )
    Toast.makeText(ctx, "🔔 已发送喝水提醒", Toast.LENGTH_SHORT).show()
}

private fun simulateBabyAge(ctx: android.content.Context, months: Int) {
    // 把宝宝生日设为 months 个月之前
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
        // Calendar.add moves back whole calendar months and clamps the day to the target month's
        // length. For example, from the 31st, one month back into a 30-day month lands on the
        // 30th, and 12 months back gives the same day a year earlier.
        val birthTime = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.MONTH, -months)
        }.timeInMillis
        // Every call writes the same id "1", so repeated choices aim at one profile row. What
        // happens to an existing row depends on how insert treats a duplicate key.
        val baby = BabyProfileEntity(
            id = "1",
            name = "测试宝宝",
            birthDate = birthTime
        )
        DatabaseProvider.db().babyDao().insert(baby)
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            showBabyAgeSet(ctx, months)
        }
    }
}

private fun showPerformanceInfo(ctx: android.content.Context) {
    val runtime = Runtime.getRuntime()
    // Used heap is the allocated heap minus its free part, and two integer divisions by 1024
    // truncate it to whole MB. For example, 50,000,000 bytes gives 48828 KB, then 47 MB.
    val usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024
    // maxMemory is the most heap the VM will try to use, so the pair reads as used against
    // ceiling.
    val maxMem = runtime.maxMemory() / 1024 / 1024

    // trimMargin strips each line up to and including its leading '|'. The lone "|" line becomes
    // the blank line before the memory figures.
    val info = """
        |设备信息:
        |品牌: ${android.os.Build.BRAND}
        |型号: ${android.os.Build.MODEL}
        |Android: ${android.os.Build.VERSION.RELEASE}
        |API: ${android.os.Build.VERSION.SDK_INT}
        |
        |内存使用: ${usedMem}MB / ${maxMem}MB
    """.trimMargin()

    // LENGTH_LONG because the text spans six lines.
    Toast.makeText(ctx, info, Toast.LENGTH_LONG).show()
}

/**
 * Only shows a hint to use ADB; no log is read.
 */
private fun viewLogs(ctx: android.content.Context) {
    Toast.makeText(ctx, "日志功能需要连接ADB查看", Toast.LENGTH_SHORT).show()
}

/**
 * Only shows a toast; the network state is not touched.
 */
private fun simulateNetwork(ctx: android.content.Context) {
    // 这个功能需要root权限或开发者选项，这里只显示提示
    Toast.makeText(ctx, "网络模拟需要root权限或开发者选项", Toast.LENGTH_SHORT).show()
}
