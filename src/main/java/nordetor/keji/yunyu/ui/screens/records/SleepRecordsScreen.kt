/*
 * Shows the sleep records from RecordsViewModel as a list where each row can be swiped away to
 * delete it, or an empty-state message when there are none. The records come in as Compose state,
 * so each new list the view model emits redraws the screen. A swipe from end to start calls
 * deleteSleep with that row's id. Each row shows the day, the baby's name if one is set, the start
 * time, the end time (or "进行中" while unfinished) and the sleep duration.
 */
package nordetor.keji.yunyu.ui.screens.records

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import nordetor.keji.yunyu.data.model.SleepRecordEntity
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor

@Composable
fun SleepRecordsScreen(onBack: () -> Unit, viewModel: RecordsViewModel = viewModel()) {
    // collectAsState with no initial value needs a StateFlow, and its current list is read at
    // once, so the first frame already knows whether to show the empty state.
    val records by viewModel.sleepRecords.collectAsState()
    // The list scrolls by itself, so the scaffold must not scroll its content
    SubScreenScaffold(title = "睡眠记录", onBack = onBack, scrollable = false) {
        if (records.isEmpty()) {
            EmptyState(painterResource(R.drawable.ic_l_moon_star), appPurple, "暂无睡眠记录", "记录宝宝的睡眠，了解作息规律")
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item(content = ComposableSingletonsSleepRecordsScreen.topSpacerItem)
                // Keying by id ties each remembered dismiss state to its record. Without it, after
                // a deletion the next record would take over the swiped-away state of the row that
                // used to sit in that position.
                items(records, key = { it.id }) { record ->
                    val dismissState = rememberSwipeToDismissBoxState()
                    // Only the end-to-start direction is enabled. onDismiss runs once that swipe
                    // completes and deletes by the record's id, not by its position in the list.
                    SwipeToDismissBox(state = dismissState, backgroundContent = { DeleteBackground() }, enableDismissFromStartToEnd = false, enableDismissFromEndToStart = true, onDismiss = { viewModel.deleteSleep(record.id) }) {
                        SleepRecordRow(record)
                    }
                }
                // spacedBy also puts its 12dp gap before this spacer, so the last row has 12 + 100
                // = 112dp of space below it.
                item { Spacer(Modifier.height(100.dp)) }
            }
        }
    }
}

@Composable
private fun SleepRecordRow(record: SleepRecordEntity) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(cardBackgroundColor()).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(40.dp).background(appPurple.copy(alpha = 0.1f), RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center) {
            Icon(painterResource(R.drawable.ic_l_moon), null, Modifier.size(18.dp), tint = appPurple)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the 40dp icon box, the 12dp spacer
        // and the duration column, so the duration stays pinned to the right edge.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(DateFormats.dayDescription(record.startDate), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                // The name is skipped when empty, so no lone " · " appears after the day.
                if (record.babyName.isNotEmpty()) Text(" · ${record.babyName}", color = appSecondaryTextColor(), fontSize = 11.sp)
            }
            Spacer(Modifier.height(4.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(painterResource(R.drawable.ic_l_moon), null, Modifier.size(12.dp), tint = appPurple)
                Spacer(Modifier.width(4.dp)); Text(DateFormats.timeString(record.startDate), color = appPurple, fontSize = 12.sp)
                Icon(painterResource(R.drawable.ic_l_arrow_right), null, Modifier.padding(horizontal = 6.dp).size(12.dp), tint = appSecondaryTextColor())
                Icon(painterResource(R.drawable.ic_l_sun), null, Modifier.size(12.dp), tint = appOrange)
                Spacer(Modifier.width(4.dp))
                // A null endDate means the sleep is still running. In that case both the text
                // ("进行中") and its colour (secondary instead of orange) change, and the same null
                // check drives both.
                Text(record.endDate?.let { DateFormats.timeString(it) } ?: "进行中", color = if (record.endDate != null) appOrange else appSecondaryTextColor(), fontSize = 12.sp)
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            // The duration label comes from sleepDurationDescription applied to record.duration,
            // and it is shown even while endDate is null.
            Text(sleepDurationDescription(record.duration), color = appPurple, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text("睡眠时长", color = appSecondaryTextColor(), fontSize = 10.sp)
        }
    }
}

/**
 * The swipe background: the pink "删除" label of the screen's singletons, drawn in the swipe box's
 * row.
 */
@Composable
fun RowScope.DeleteBackground() = ComposableSingletonsSleepRecordsScreen.swipeDeleteBackground(this)
