/*
 * Shows the period records held by PrepViewModel in a card, one row per record with its start
 * date, a duration line and a delete icon. An empty list shows a placeholder instead. Whenever
 * periodRecords emits a new list, the screen recomposes with it.
 */
package nordetor.keji.yunyu.ui.screens.prep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import nordetor.keji.yunyu.data.model.PeriodRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.TabScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.WarmPink
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import java.time.Instant
import java.time.ZoneId

@Composable
fun PeriodRecordsScreen(
    onBack: () -> Unit,
    model: PrepViewModel = viewModel()
) {
    // collectAsState keeps this value current while the screen is in composition, so each new list
    // redraws the rows.
    val records: List<PeriodRecordEntity> by model.periodRecords.collectAsState()

    TabScreenScaffold("记录") {
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_droplets), WarmPink, "月经历史")
            Spacer(Modifier.height(12.dp))
            if (records.isEmpty()) {
                EmptyState(painterResource(R.drawable.ic_l_droplets), WarmPink, "暂无记录", "记录月经周期，掌握排卵时机")
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Rows appear in the order the list arrives. No sorting or filtering happens
                    // here.
                    records.forEach { r ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                // startDate is epoch milliseconds, turned into a date in the
                                // device's current zone. For example, a value at midnight UTC
                                // shows as the previous day on a device west of UTC.
                                Text(
                                    DateFormats.dateOnlyFormatter.format(Instant.ofEpochMilli(r.startDate).atZone(ZoneId.systemDefault()).toLocalDate()),
                                    fontSize = 14.sp, fontWeight = FontWeight.Medium
                                )
                                // The duration text comes entirely from periodDurationDays on the
                                // model.
                                Text(model.periodDurationDays(r), color = appSecondaryTextColor(), fontSize = 11.sp)
                            }
                            // The press handler passes this record's id to model.delete. There is
                            // no confirmation step on this screen.
                            Icon(
                                painterResource(R.drawable.ic_l_circle_x), "删除",
                                modifier = Modifier.size(16.dp).pressScale { model.delete(r.id) },
                                tint = appSecondaryTextColor()
                            )
                        }
                    }
                }
            }
        }
    }
}
