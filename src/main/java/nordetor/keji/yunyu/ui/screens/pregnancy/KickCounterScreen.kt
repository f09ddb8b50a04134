package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.apricot
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.gradientBaby
import nordetor.keji.yunyu.ui.theme.gradientSave
import nordetor.keji.yunyu.ui.theme.mint
import nordetor.keji.yunyu.ui.theme.warmPink
import nordetor.keji.yunyu.ui.theme.warmTeal

/**
 * 胎动计数屏
 * - 用一个巨大的 Tap 按钮统计
 * - 2 小时内 ≥6 次为正常；明显减少或异常请及时就医
 */
@Composable
fun KickCounterScreen(onBack: () -> Unit, model: KickViewModel = viewModel()) {
    // collectAsState subscribes to the model's record stream, so each newly emitted list
    // recomposes the screen, and the history card below always draws from this latest snapshot.
    val records by model.records.collectAsState()
    // Both cards sit inside the scaffold's content; onBack is passed straight through, and this
    // screen does no other navigation.
    SubScreenScaffold(title = "胎动计数", onBack = onBack) {
        Spacer(Modifier.height(8.dp))

        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_baby), warmPink, "胎动计数")
            Spacer(Modifier.height(12.dp))
            Text(
                "孕 28 周后每天数一次胎动，2 小时内 ≥6 次为正常；明显减少或异常请及时就医",
                color = appSecondaryTextColor(),
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(16.dp))

            // 超大 tap 按钮
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .size(200.dp)
                    .shadow(
                        elevation = 16.dp, shape = CircleShape,
                        ambientColor = warmPink.copy(alpha = 0.35f), spotColor = warmPink.copy(alpha = 0.35f),
                    )
                    .background(
                        brush = if (model.isCounting) {
                            // The circle's gradient shows whether a session is running. The press
                            // handler stays model.tap() in both states, so only the colours and
                            // the caption change when counting starts or stops.
                            Brush.horizontalGradient(gradientBaby)
                        } else {
                            // Idle colours, used before start is pressed and again after a session
                            // is saved.
                            Brush.horizontalGradient(listOf(mint, warmTeal))
                        },
                        shape = CircleShape,
                    )
                    .pressScale { model.tap() },
                contentAlignment = Alignment.Center,
            ) {
                // Emoji, running count and caption are stacked in one column, which the
                // surrounding Box centres inside the 200 dp circle.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("👣", fontSize = 40.sp)
                    Spacer(Modifier.height(4.dp))
                    // Shows the model's current count and is redrawn on every recomposition, so
                    // each tap that changes count appears here at once.
                    Text(
                        "${model.count}",
                        color = Color.White, fontSize = 48.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    )
                    // The caption is the only text that tells the user what a tap means in the
                    // current state.
                    Text(
                        if (model.isCounting) "宝宝动一下点一下" else "点击开始数胎动",
                        color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp,
                    )
                }
            }
            Spacer(Modifier.height(14.dp))

            // 计时器显示
            if (model.isCounting) {
                // The timer, verdict and stop button exist only while isCounting is true. In the
                // else branch they are replaced by the single start button, so the user never sees
                // start and stop together.
                Text(
                    TimerManager.formatHMS(model.elapsedSeconds),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = apricot,
                    fontSize = 22.sp,
                    fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                )
                Spacer(Modifier.height(6.dp))
                // The verdict turns mint once count reaches model.target. For example, with a
                // target of 6, five taps keep the secondary colour and the sixth switches it to
                // mint.
                Text(
                    model.verdict(),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = if (model.count >= model.target) mint else appSecondaryTextColor(),
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(14.dp))
                // Ending the session goes through stopAndSave, so the finished session is handed
                // to the model to save rather than just cleared.
                GradientButton(
                    text = "结束并保存",
                    colors = gradientSave,
                    height = 48.dp,
                    cornerRadius = 14.dp,
                    onClick = { model.stopAndSave() },
                )
            } else {
                GradientButton(
                    text = "开始计数",
                    colors = gradientBaby,
                    onClick = { model.start() },
                    icon = painterResource(R.drawable.ic_l_play),
                    height = 48.dp,
                    cornerRadius = 14.dp,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // 历史记录
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_clock), apricot, "最近记录")
            Spacer(Modifier.height(12.dp))
            // An empty list shows a placeholder instead of an empty column.
            if (records.isEmpty()) {
                Text("暂无记录", color = appSecondaryTextColor(), fontSize = 13.sp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only the first ten records are drawn, in the order the model emits them. Any
                    // further entries stay in the list but are not rendered.
                    records.take(10).forEach { r ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) lets the date and duration column take all leftover
                            // width, which pushes the count and delete icon to the right edge.
                            Column(Modifier.weight(1f)) {
                                // The row label combines the day description and clock time of the
                                // session start.
                                Text(
                                    DateFormats.dayDescription(r.startTime) + " " + DateFormats.timeString(r.startTime),
                                    fontSize = 13.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium,
                                )
                                // endTime is nullable, and a record without one shows a zero
                                // duration. Otherwise the millisecond gap is integer-divided to
                                // whole seconds. For example, a start of 1,000,000 and an end of
                                // 1,125,900 gives 125 seconds, because the 900 ms remainder is
                                // dropped.
                                val dur = (r.endTime?.let { (it - r.startTime) / 1000L } ?: 0L)
                                Text(
                                    "时长 ${TimerManager.formatMS(dur)}",
                                    color = appSecondaryTextColor(), fontSize = 11.sp,
                                )
                            }
                            // History rows compare against a fixed 6, not model.target. So a row
                            // with 6 is mint and a row with 5 is apricot, whatever the live target
                            // is.
                            Text(
                                "${r.count} 次",
                                color = if (r.count >= 6) mint else apricot,
                                fontSize = 15.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                            )
                            Spacer(Modifier.width(8.dp))
                            // The delete icon calls delete with the record's id rather than its
                            // position. That way it removes the right entry even though only a
                            // slice of the list is shown, and the row disappears once the record
                            // stream emits the updated list.
                            Icon(
                                painter = painterResource(R.drawable.ic_l_circle_x),
                                contentDescription = "删除",
                                modifier = Modifier.size(16.dp).pressScale { model.delete(r.id) },
                                tint = appSecondaryTextColor(),
                            )
                        }
                    }
                }
            }
        }

    }
}
