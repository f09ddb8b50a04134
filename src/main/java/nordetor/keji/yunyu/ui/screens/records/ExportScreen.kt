/*
 * Builds one text report from the view model's feeding and sleep flows and shares it through the
 * system chooser. The label held in type decides which generator runs, and the result is both
 * previewed and sent. Any new emission from either flow, or a tap in the grid, rebuilds the report
 * on the next recomposition.
 */
package nordetor.keji.yunyu.ui.screens.records

import android.content.Intent
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.PresetGrid
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientExport

/**
 * Shows the chosen report (today, this week or everything) and hands its text to the share sheet.
 */
@Composable
fun ExportScreen(onBack: () -> Unit, viewModel: ExportViewModel = viewModel()) {
    val context = LocalContext.current
    val feeds by viewModel.feedingRecords.collectAsState()
    val sleeps by viewModel.sleepRecords.collectAsState()
    val types = listOf("今日报告", "本周报告", "全部记录")
    // Starts on 今日报告. The choice is not saved, so it resets if the screen leaves composition.
    var type by remember { mutableStateOf(types[0]) }
    // The choice is matched by label text against types. The first label gives today's report, the
    // second the weekly one, and any other value the full report.
    val report = when (type) {
        types[0] -> viewModel.generateTodayReport(feeds, sleeps)
        types[1] -> viewModel.generateWeeklyReport(feeds, sleeps)
        else -> viewModel.generateFullReport(feeds, sleeps)
    }

    SubScreenScaffold(title = "导出分享", onBack = onBack) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_notebook_text), appGreen, "报告类型")
            Spacer(Modifier.height(12.dp))
            PresetGrid(types, selected = type, gradient = gradientExport) { type = it }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_share_2), appGreen, "报告预览")
            Spacer(Modifier.height(12.dp))
            Text(report, color = appTextColor(), fontSize = 13.sp, lineHeight = 20.sp)
        }
        Spacer(Modifier.height(20.dp))
        GradientButton("分享", gradientExport, icon = painterResource(R.drawable.ic_l_share_2)) {
            // The shared text is the same report string shown in the preview. createChooser makes
            // the system show its picker each time instead of opening a saved default app.
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, report)
            context.startActivity(Intent.createChooser(send, "分享报告"))
        }
    }
}
