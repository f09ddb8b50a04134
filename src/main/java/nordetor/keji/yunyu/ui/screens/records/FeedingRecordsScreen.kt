/*
 * Shows the feeding records from RecordsViewModel as a day-grouped list, where each row can be
 * removed by a swipe from end to start. The records flow is the single source: groupFeedingByDay
 * splits it into labelled groups, and each group becomes a header, its record rows and a trailing
 * spacer item. A swipe calls deleteFeeding, so the row leaves only when the flow emits a list
 * without it. FeedingRecordRow draws one record's time, optional baby name, temperature, hot and
 * cold amounts, and total.
 */
package nordetor.keji.yunyu.ui.screens.records

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.FeedingRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor

/**
 * Lists feeding records grouped by day (今天, 昨天, then the other days), with swipe-left to delete
 * each one.
 */
@Composable
fun FeedingRecordsScreen(onBack: () -> Unit, viewModel: RecordsViewModel = viewModel()) {
    val records by viewModel.feedingRecords.collectAsState()
    // The list scrolls by itself, so the scaffold must not scroll its content
    SubScreenScaffold(title = "喂养记录", onBack = onBack, scrollable = false) {
        // An empty list shows the empty state instead of the LazyColumn, so no headers or bottom
        // spacer are built.
        if (records.isEmpty()) {
            EmptyState(painterResource(R.drawable.ic_l_droplets), appCyan, "暂无喂养记录", "保存冲奶计算结果后会显示在这里")
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // LazyColumn needs every key to be unique, so each day label must appear once
                // across the groups and must not equal any record id.
                groupFeedingByDay(records).forEach { (day, dayRecords) ->
                    item(key = day) { Text(day, color = appSecondaryTextColor(), fontSize = 13.sp, fontWeight = FontWeight.Medium) }
                    // Keying by record id keeps each row's remembered swipe state with its record
                    // when rows above it are added or removed.
                    items(dayRecords, key = { it.id }) { record ->
                        SwipeToDismissBox(
                            state = rememberSwipeToDismissBoxState(),
                            backgroundContent = ComposableSingletonsFeedingRecordsScreen.swipeDeleteBackground,
                            enableDismissFromStartToEnd = false,
                            onDismiss = { viewModel.deleteFeeding(record.id) }
                        ) {
                            FeedingRecordRow(record)
                        }
                    }
                    // This item is added after every group, including the last, and has no key.
                    item(content = ComposableSingletonsFeedingRecordsScreen.dayGroupSpacerItem)
                }
                // The 100dp tail lets the last row scroll 100dp above the list's bottom edge.
                item { Spacer(Modifier.height(100.dp)) }
            }
        }
    }
}

/**
 * Draws one record as a card row: a fixed 40dp icon tile, a weighted middle column and a
 * right-aligned total.
 */
@Composable
private fun FeedingRecordRow(record: FeedingRecordEntity) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBackgroundColor()).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(40.dp).background(appCyan.copy(alpha = 0.1f), RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
            Icon(painterResource(R.drawable.ic_l_droplets), null, Modifier.size(18.dp), tint = appCyan)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the middle column all the width left after the tile and the total
        // column, which keeps the total flush at the end.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(DateFormats.timeString(record.timestamp), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // An empty babyName drops the whole " · name" suffix, not just the name.
                if (record.babyName.isNotEmpty()) Text(" · ${record.babyName}", color = appSecondaryTextColor(), fontSize = 11.sp)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_l_thermometer), null, Modifier.size(12.dp), tint = appOrange)
                // toInt truncates toward zero, so a targetTemp of 37.8 shows as 37° and a
                // hotAmount of 119.6 shows as 119ml.
                Spacer(Modifier.width(4.dp)); Text("${record.targetTemp.toInt()}°", color = appOrange, fontSize = 12.sp)
                Spacer(Modifier.width(10.dp))
                Icon(painterResource(R.drawable.ic_l_flame), null, Modifier.size(12.dp), tint = appRed)
                Spacer(Modifier.width(4.dp)); Text("${record.hotAmount.toInt()}ml", color = appRed, fontSize = 12.sp)
                Spacer(Modifier.width(10.dp))
                Icon(painterResource(R.drawable.ic_l_snowflake), null, Modifier.size(12.dp), tint = appBlue)
                Spacer(Modifier.width(4.dp)); Text("${record.coldAmount.toInt()}ml", color = appBlue, fontSize = 12.sp)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // The total is truncated the same way. It is read from totalAmount, not summed from
            // the hot and cold values shown beside it.
            Text("${record.totalAmount.toInt()} ml", color = appCyan, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text("总奶量", color = appSecondaryTextColor(), fontSize = 10.sp)
        }
    }
}
