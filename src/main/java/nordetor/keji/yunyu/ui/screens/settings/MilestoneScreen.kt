/*
 * Builds the milestone screen. A form card lets the user pick a type from chips in two rows of
 * four, enter a title and an optional description, and save through the view model. A history card
 * below lists the saved records, and each record has a delete icon that opens a confirmation
 * dialog. Form state (selected type, title, description, whether saving is allowed) lives in the
 * view model. Toast visibility and the record waiting for deletion are local remembered state. The
 * save callback raises the toast, and an effect lowers it again.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.MilestoneRecordEntity
import nordetor.keji.yunyu.data.model.MilestoneType
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SavedToast
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.theme.appPink
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import nordetor.keji.yunyu.ui.theme.gradientBreastfeed
import nordetor.keji.yunyu.ui.theme.gradientSave
import kotlinx.coroutines.delay

/**
 * 成长里程碑 — 里程碑记录和历史列表展示
 */
@Composable
fun MilestoneScreen(
    onBack: () -> Unit,
    viewModel: MilestoneViewModel = viewModel()
) {
    // Collected as Compose state, so each new list the view model emits recomposes the history
    // card.
    val records by viewModel.records.collectAsState()

    var showSaved by remember { mutableStateOf(false) }
    // Holds the record waiting for confirmation, and null means no dialog. The dialog at the end
    // of the screen reads it, and the confirm, cancel and dismiss actions all reset it to null.
    var showDeleteDialog by remember { mutableStateOf<MilestoneRecordEntity?>(null) }

    // Keyed on showSaved, so the effect restarts whenever the flag changes. Going to true waits
    // 1500 ms and then hides the toast. Going to false restarts the effect, which then does
    // nothing. A second save while the toast is still up leaves the key unchanged, so the first
    // timer keeps running.
    LaunchedEffect(showSaved) {
        if (showSaved) {
            delay(1500)
            showSaved = false
        }
    }

    // The Box lets the toast overlay the bottom of the scaffold instead of taking part in its
    // layout.
    Box(modifier = Modifier.fillMaxSize()) {
        SubScreenScaffold(title = "成长里程碑", onBack = onBack) {
            Spacer(Modifier.height(8.dp))

            // 添加新里程碑
            AppCard {
                SectionHeader(painterResource(R.drawable.ic_l_star), appPink, "记录里程碑")
                Spacer(Modifier.height(12.dp))

                Text("选择类型", fontSize = 12.sp, color = appSecondaryTextColor())
                Spacer(Modifier.height(8.dp))

                // 分组显示
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The first row shows types 0 to 3, and the second row shows types 4 to 7.
                    // Each chip has weight 1, so a short row stretches its chips. With six types,
                    // for example, the second row holds two chips, each half the row's width.
                    viewModel.milestoneTypes.take(4).forEach { type ->
                        MilestoneTypeChip(type = type, selected = viewModel.selectedType == type, onClick = { viewModel.selectType(type) }, modifier = Modifier.weight(1f))
                    }
                }
                Spacer(Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    viewModel.milestoneTypes.drop(4).take(4).forEach { type ->
                        MilestoneTypeChip(type = type, selected = viewModel.selectedType == type, onClick = { viewModel.selectType(type) }, modifier = Modifier.weight(1f))
                    }
                }

                Spacer(Modifier.height(12.dp))

                // Bound straight to the view model property, so each keystroke writes the title
                // there and the next recomposition reads it back.
                OutlinedTextField(
                    value = viewModel.title, onValueChange = { viewModel.title = it }, singleLine = true,
                    placeholder = { Text("给这个里程碑起个名字") },
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = appPink)
                )

                Spacer(Modifier.height(8.dp))
                // Multi-line with a fixed height of 80 dp, so longer text scrolls inside the field
                // instead of growing the card.
                OutlinedTextField(
                    value = viewModel.description, onValueChange = { viewModel.description = it },
                    singleLine = false,
                    placeholder = { Text("描述...（可选）") },
                    modifier = Modifier.fillMaxWidth().height(80.dp),
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = appPink)
                )

                Spacer(Modifier.height(12.dp))

                // enabled is re-evaluated from canSave on every recomposition of this card. The
                // lambda passed to save is the only place that sets showSaved to true.
                GradientButton(
                    text = "保存里程碑",
                    colors = gradientSave,
                    height = 48.dp,
                    cornerRadius = 14.dp,
                    enabled = viewModel.canSave(),
                    onClick = {
                        viewModel.save { showSaved = true }
                    }
                )
            }

            Spacer(Modifier.height(16.dp))

            // 历史记录
            AppCard {
                SectionHeader(painterResource(R.drawable.ic_l_clock), appPurple, "历史记录")
                Spacer(Modifier.height(12.dp))
                // An empty list shows the placeholder in place of the list.
                if (records.isEmpty()) {
                    EmptyState(icon = painterResource(R.drawable.ic_l_star), iconColor = appPink, title = "暂无里程碑", subtitle = "记录宝宝成长的重要时刻")
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        // A plain Column rather than a lazy list, so every record is composed at
                        // once.
                        records.forEach { record ->
                            MilestoneCard(
                                record = record,
                                onDelete = { showDeleteDialog = record }
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }

        // Drawn last inside the Box, so it sits above the scaffold, 24 dp up from the bottom.
        SavedToast(visible = showSaved, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
    }

    // 删除确认
    showDeleteDialog?.let { record ->
        AlertDialog(
            onDismissRequest = { showDeleteDialog = null },
            confirmButton = { TextButton(onClick = { viewModel.delete(record.id); showDeleteDialog = null }) { Text("删除") } },
            dismissButton = { TextButton(onClick = { showDeleteDialog = null }) { Text("取消") } },
            title = { Text("删除里程碑") },
            text = { Text("确定要删除这条里程碑吗？") }
        )
    }
}

// ========== 类型选择芯片 ==========

@Composable
private fun MilestoneTypeChip(type: MilestoneType, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clipping comes before background and clickable, so both the fill and the touch ripple keep
    // the rounded shape. The unselected branch builds a two-stop gradient of the same card color,
    // so both branches give a Brush while the unselected chip still looks flat.
    Column(
        modifier = modifier.clip(RoundedCornerShape(10.dp)).background(
            if (selected) Brush.horizontalGradient(gradientBreastfeed) else Brush.horizontalGradient(listOf(cardBackgroundColor(), cardBackgroundColor()))
        ).clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = type.emoji, fontSize = 20.sp)
        Spacer(Modifier.height(2.dp))
        // Limited to one line at 9 sp, so a long description cannot make one chip taller than the
        // others in its row.
        Text(text = type.description, fontSize = 9.sp, color = if (selected) Color.White else appSecondaryTextColor(), maxLines = 1)
    }
}

// ========== 里程碑卡片 ==========

@Composable
private fun MilestoneCard(record: MilestoneRecordEntity, onDelete: () -> Unit) {
    // Turns the stored type string back into a MilestoneType, which supplies the emoji shown in
    // the badge.
    val type = MilestoneType.safeValueOf(record.milestoneType)
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardBackgroundColor())
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(48.dp).background(appPink.copy(alpha = 0.1f), RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(text = type.emoji, fontSize = 24.sp)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(text = record.title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // The description line and the baby-name suffix are left out when their strings are
            // empty, so a bare record shows only its title and day.
            if (record.description.isNotEmpty()) Text(text = record.description, fontSize = 12.sp, color = appSecondaryTextColor(), maxLines = 2)
            Row {
                // The day text comes from DateFormats.dayDescription applied to the record's
                // timestamp.
                Text(DateFormats.dayDescription(record.timestamp), fontSize = 11.sp, color = appSecondaryTextColor())
                if (record.babyName.isNotEmpty()) Text(" · ${record.babyName}", fontSize = 11.sp, color = appPink)
            }
        }
        // The icon has no clickable modifier. Its tap goes through pressScale, which receives
        // onDelete directly.
        Icon(painter = painterResource(R.drawable.ic_l_circle_x), contentDescription = "删除",
            modifier = Modifier.size(16.dp).pressScale(onDelete), tint = appSecondaryTextColor())
    }
}
