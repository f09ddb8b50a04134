/*
 * Shows two cards of recent pregnancy records, kick sessions first and weight entries second, each
 * read from its own view model's records StateFlow. Both view models come from viewModel() by
 * default, so they are scoped to the nearest ViewModelStoreOwner and kept across recompositions.
 * Each row's delete icon calls that view model's delete with the record id. The rows on screen
 * change only when a records flow emits a new list.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.manager.TimerManager
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.apricot
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.mint
import nordetor.keji.yunyu.ui.theme.warmPink

/**
 * 记录：胎动 + 体重。仅以列表展示最近记录，可删除。
 */
@Composable
fun PregnancyRecordsScreen(
    onBack: () -> Unit,
    kickViewModel: KickViewModel = viewModel(),
    weightViewModel: PregnancyWeightViewModel = viewModel(),
) {
    // collectAsState subscribes to the flow, so each new list the view model emits recomposes this
    // screen.
    val kickRecords by kickViewModel.records.collectAsState()
    val weightRecords by weightViewModel.records.collectAsState()

    TabScreenScaffold("记录") {
        AppCard {
            SectionHeader(icon = painterResource(R.drawable.ic_l_baby), iconColor = warmPink, title = "胎动记录")
            Spacer(Modifier.height(12.dp))
            // An empty list shows a placeholder line instead of an empty column.
            if (kickRecords.isEmpty()) {
                Text("暂无记录", color = appSecondaryTextColor(), fontSize = 13.sp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // This takes the first ten items in the order the view model supplies, unlike
                    // the weight list below, which takes the last ten.
                    kickRecords.take(10).forEach { record ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            /**
                             * weight(1f) gives the text column all remaining width, which pushes
                             * the count and delete icon to the right edge.
                             */
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    DateFormats.dayDescription(record.startTime) +
                                            " " + DateFormats.timeString(record.startTime),
                                    fontSize = 13.sp, fontWeight = FontWeight.Medium
                                )
                                // A session with no endTime counts as zero seconds. Otherwise the
                                // millisecond difference is divided by 1000 with integer division.
                                // For example, start 1_000_000 and end 1_095_500 gives 95_500 ms,
                                // which becomes 95 seconds for formatMS.
                                val duration = (record.endTime?.let { it - record.startTime } ?: 0L) / 1000L
                                Text(
                                    "时长 ${TimerManager.formatMS(duration)}",
                                    color = appSecondaryTextColor(), fontSize = 11.sp
                                )
                            }
                            Text(
                                "${record.count} 次", color = mint,
                                fontSize = 15.sp, fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(8.dp))
                            /**
                             * Tapping through pressScale only asks the view model to delete by id.
                             * The row stays until the records flow emits a list without it.
                             */
                            Icon(
                                painterResource(R.drawable.ic_l_circle_x),
                                contentDescription = "删除",
                                tint = appSecondaryTextColor(),
                                modifier = Modifier
                                    .size(16.dp)
                                    .pressScale { kickViewModel.delete(record.id) }
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        AppCard {
            SectionHeader(icon = painterResource(R.drawable.ic_l_weight), iconColor = apricot, title = "体重记录")
            Spacer(Modifier.height(12.dp))
            // The weight card handles an empty list the same way as the kick card.
            if (weightRecords.isEmpty()) {
                Text("暂无记录", color = appSecondaryTextColor(), fontSize = 13.sp)
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // takeLast(10) keeps the last ten entries and reversed() puts the final one on
                    // top. With fifteen entries w1..w15, the rows read w15 down to w6.
                    weightRecords.takeLast(10).reversed().forEach { record ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    "孕 ${record.week} 周 · " +
                                            DateFormats.dayDescription(record.timestamp),
                                    fontSize = 13.sp, fontWeight = FontWeight.Medium
                                )
                                Text(
                                    DateFormats.timeString(record.timestamp),
                                    color = appSecondaryTextColor(), fontSize = 11.sp
                                )
                            }
                            /**
                             * "%.1f".format rounds to one decimal place using the default locale,
                             * so 62.36 shows as "62.4". Some locales print a decimal comma.
                             */
                            Text(
                                "${"%.1f".format(record.weightKg)} kg",
                                color = apricot, fontSize = 15.sp, fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(8.dp))
                            /**
                             * Deletion works as in the kick list, through weightViewModel and the
                             * record's id.
                             */
                            Icon(
                                painterResource(R.drawable.ic_l_circle_x),
                                contentDescription = "删除",
                                tint = appSecondaryTextColor(),
                                modifier = Modifier
                                    .size(16.dp)
                                    .pressScale { weightViewModel.delete(record.id) }
                            )
                        }
                    }
                }
            }
        }
    }
}
