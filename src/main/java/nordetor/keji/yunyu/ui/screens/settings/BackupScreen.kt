/*
 * Builds the backup settings screen, which exports all records to a zip file the user names and
 * restores them from a zip the user picks. Export goes straight from the system save dialog into a
 * coroutine that calls BackupManager.export and stores the backup time. Import first keeps the
 * picked file in selectedUri and shows a confirmation dialog, and only confirming calls
 * BackupManager.import. Both flows share isLoading, which disables both buttons and shows the
 * spinner, and message, which shows the result text.
 */
package nordetor.keji.yunyu.ui.screens.settings

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.manager.BackupManager
import nordetor.keji.yunyu.manager.PreferenceManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.gradientExport
import nordetor.keji.yunyu.ui.theme.gradientStats
import nordetor.keji.yunyu.ui.theme.mint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

@Composable
fun BackupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var message by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    var showConfirm by remember { mutableStateOf(false) }
    // Read from preferences only on first composition; afterwards it changes only through a
    // successful export, so a restore leaves it unchanged.
    var lastBackupTime by remember { mutableStateOf(PreferenceManager.lastBackupTime(context)) }

    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) scope.launch {
            // Clearing the message first keeps an earlier result from showing while this export
            // runs.
            isLoading = true; message = null
            BackupManager.export(context, uri).also { res ->
                res.onSuccess { count ->
                    PreferenceManager.saveLastBackupTime(context, System.currentTimeMillis())
                    // The time is read back from preferences after saving, so the screen shows the
                    // stored value rather than the local timestamp.
                    lastBackupTime = PreferenceManager.lastBackupTime(context)
                    message = "✅ 已备份 $count 条记录"
                }
                res.onFailure { message = "❌ 备份失败：${it.message}" }
            }
            // Reached after either the success or the failure branch, so both buttons are enabled
            // again.
            isLoading = false
        }
    }

    // Holds the picked file between the picker returning and the user confirming, because the
    // restore only starts from the dialog.
    var selectedUri by remember { mutableStateOf<Uri?>(null) }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) { selectedUri = uri; showConfirm = true }
    }

    SubScreenScaffold("数据备份", onBack) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_download), mint, "备份说明")
            Spacer(Modifier.height(12.dp))
            Text(
                "备份包含全部记录（喂养/睡眠/成长/日记/月经/胎动等）和日记照片，保存为单个 zip 文件，可存到手机存储或转发到电脑/网盘。\n\n恢复会覆盖当前所有数据，请谨慎操作。",
                color = appSecondaryTextColor(),
                fontSize = 13.sp
            )
            Spacer(Modifier.height(10.dp))
            // A stored value of 0 or less shows "尚未备份过"; any positive millisecond value is
            // formatted as yyyy-MM-dd HH:mm.
            val lastStr = if (lastBackupTime > 0) {
                "上次备份：" + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(lastBackupTime))
            } else "尚未备份过"
            Text(lastStr, color = appSecondaryTextColor(), fontSize = 11.sp)
        }

        Spacer(Modifier.height(16.dp))

        // The file name is only a suggestion to the save dialog. It follows the pattern
        // yuyunbiji_backup_yyyyMMdd_HHmm.zip, and the user can change it.
        GradientButton(
            text = if (isLoading) "备份中..." else "导出备份",
            colors = gradientExport,
            icon = painterResource(R.drawable.ic_l_download),
            enabled = !isLoading,
            onClick = {
                val name = "yuyunbiji_backup_${SimpleDateFormat("yyyyMMdd_HHmm", Locale.CHINA).format(Date())}.zip"
                exportLauncher.launch(name)
            }
        )

        Spacer(Modifier.height(12.dp))

        // The picker accepts files typed either as zip or as generic binary data. Picking a file
        // only opens the confirmation dialog.
        GradientButton(
            text = if (isLoading) "恢复中..." else "恢复备份",
            colors = gradientStats,
            icon = painterResource(R.drawable.ic_l_upload),
            enabled = !isLoading,
            onClick = { importLauncher.launch(arrayOf("application/zip", "application/octet-stream")) }
        )

        Spacer(Modifier.height(14.dp))
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            Spacer(Modifier.height(8.dp))
        }
        message?.let { Text(it, color = mint, fontSize = 13.sp, fontWeight = FontWeight.Medium) }
    }

    // Both conditions are needed. Closing the dialog by tapping outside it clears only
    // showConfirm, and the next pick replaces selectedUri.
    if (showConfirm && selectedUri != null) {
        AlertDialog(
            onDismissRequest = { showConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirm = false
                    selectedUri?.let { uri -> scope.launch {
                        // The coroutine captured uri before selectedUri is set to null below, so
                        // clearing it does not affect the running import.
                        isLoading = true; message = null
                        BackupManager.import(context, uri).also { res ->
                            res.onSuccess { count -> message = "✅ 恢复成功，共 $count 条记录" }
                            res.onFailure { e -> message = "❌ 恢复失败：${e.message}" }
                        }
                        isLoading = false
                    } }
                    selectedUri = null
                }) { Text("覆盖恢复") }
            },
            dismissButton = {
                TextButton(onClick = {
                    showConfirm = false
                    selectedUri = null
                }) { Text("取消") }
            },
            title = { Text("确认恢复") },
            text = { Text("将用备份数据覆盖当前所有记录和照片，不可撤销。若当前有重要数据请先备份。") }
        )
    }
}
