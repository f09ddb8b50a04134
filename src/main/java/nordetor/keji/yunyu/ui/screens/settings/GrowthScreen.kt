/*
 * Shows a list of growth measurements for the type picked in a row of type buttons, with a delete
 * control on each row and a bottom sheet for adding a record. GrowthScreen collects the view
 * model's records flow. The screen and GrowthAddSheet both read and write selectedType on the same
 * view model, so changing the type inside the sheet also changes which records the list behind it
 * shows. The sheet's save button passes model.save a callback that closes the sheet and raises a
 * toast, which a LaunchedEffect hides again. icon and color map each type to a drawable and a
 * theme color for both the list rows and the buttons.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.model.GrowthRecordType
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.EmptyState
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.SavedToast
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appPurple
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import nordetor.keji.yunyu.ui.theme.gradientExport
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.delay

/**
 * Sheet and toast visibility are remembered locally, not kept in the view model, so they start
 * false whenever this composable enters composition.
 */
@Composable
fun GrowthScreen(onBack: () -> Unit, viewModel: GrowthViewModel = viewModel()) {
    val records by viewModel.records.collectAsState()
    var showSheet by remember { mutableStateOf(false) }
    var showSavedToast by remember { mutableStateOf(false) }
    // Keyed on showSavedToast: each change to true starts a coroutine that waits 1500 ms and then
    // clears the flag. A change to false cancels any pending wait. A repeated true while it is
    // already true does not change the key, so it does not restart the timer.
    LaunchedEffect(showSavedToast) { if (showSavedToast) { delay(1500); showSavedToast = false } }
    // The Box holds the scaffold, the sheet and the toast as siblings, so the toast can be aligned
    // to the bottom centre over the content.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        SubScreenScaffold(title = "成长记录", onBack = onBack) {
            Spacer(Modifier.height(8.dp))
            // resetInput runs before showSheet is set, so the sheet opens on whatever input state
            // resetInput leaves in the view model.
            GradientButton(text = "添加记录", colors = gradientExport, icon = painterResource(R.drawable.ic_l_circle_plus),
                onClick = { viewModel.resetInput(); showSheet = true })
            Spacer(Modifier.height(16.dp))
            AppCard {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One button per enum entry, in declaration order. Each button takes weight 1f
                    // inside TypeButton, so the three share the row width equally.
                    GrowthRecordType.entries.forEach { type ->
                        TypeButton(type.label, icon(type), color(type), viewModel.selectedType == type) { viewModel.selectedType = type }
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            AppCard {
                // The header appends a fixed suffix to the selected type's label and updates
                // whenever selectedType changes.
                SectionHeader(painterResource(R.drawable.ic_l_trending_up), appGreen, "${viewModel.selectedType.label}记录")
                Spacer(Modifier.height(12.dp))
                // Reading the collected records makes this card recompose when the flow emits;
                // filteredRecords reads the same list from the view model.
                if (records.isEmpty() || viewModel.filteredRecords.isEmpty()) {
                    EmptyState(painterResource(R.drawable.ic_l_trending_up), appGreen, "暂无记录")
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        viewModel.filteredRecords.forEach { r ->
                            val t = GrowthRecordType.safeValueOf(r.recordType)
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.size(30.dp).background(color(t), RoundedCornerShape(8.dp)), contentAlignment = Alignment.Center) {
                                    Icon(icon(t), contentDescription = null, modifier = Modifier.size(14.dp), tint = Color.White)
                                }
                                Spacer(Modifier.width(10.dp))
                                Column(Modifier.weight(1f)) {
                                    // The value is shown with one decimal place followed by the
                                    // unit. For example, 8.46 is shown as "8.5" and 50 as "50.0".
                                    // The decimal separator follows the default locale.
                                    Text("%.1f %s".format(r.value, t.unit), fontWeight = FontWeight.Medium, fontSize = 14.sp)
                                    // The notes line appears only when notes are non-empty. It is
                                    // cut to a single line with an ellipsis.
                                    if (r.notes.isNotEmpty()) Text(r.notes, fontSize = 11.sp, color = appSecondaryTextColor(), maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                                // The timestamp is read as epoch milliseconds and shown in the
                                // device's current time zone. The same record can therefore show a
                                // different date after the zone changes.
                                Text(DateFormats.dateFormatter.format(Instant.ofEpochMilli(r.timestamp).atZone(ZoneId.systemDefault())), fontSize = 12.sp, color = appSecondaryTextColor())
                                Spacer(Modifier.width(6.dp))
                                // Tapping deletes by id straight away, with no confirmation. The
                                // row disappears when the records flow emits again.
                                Icon(painterResource(R.drawable.ic_l_circle_x), contentDescription = "删除", modifier = Modifier.size(16.dp).clickable { viewModel.delete(r.id) }, tint = appSecondaryTextColor())
                            }
                        }
                    }
                }
            }
        }
        // The sheet stays in composition only while showSheet is true. Dismissing it just hides
        // it, while onSaved also raises the toast.
        if (showSheet) GrowthAddSheet(viewModel, onDismiss = { showSheet = false }, onSaved = { showSheet = false; showSavedToast = true })
        SavedToast(visible = showSavedToast, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
    }
}

/**
 * GrowthAddSheet holds no state of its own. The typed value and the type live in the view model,
 * so they outlast closing the sheet until something resets them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GrowthAddSheet(model: GrowthViewModel, onDismiss: () -> Unit, onSaved: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 32.dp)) {
            Text("添加${model.selectedType.label}记录", fontWeight = FontWeight.SemiBold, fontSize = 17.sp)
            Spacer(Modifier.height(14.dp))
            // This is the same selector as on the screen, so picking a type here also changes the
            // list's filter and the unit shown beside the field.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                GrowthRecordType.entries.forEach { type ->
                    TypeButton(type.label, icon(type), color(type), model.selectedType == type) { model.selectedType = type }
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                OutlinedTextField(
                    value = model.inputValue,
                    onValueChange = { model.inputValue = it },
                    modifier = Modifier.width(140.dp),
                    textStyle = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center),
                    placeholder = { Text("0") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = color(model.selectedType))
                )
                Spacer(Modifier.width(12.dp))
                Text(model.selectedType.unit, color = appSecondaryTextColor(), fontSize = 20.sp)
            }
            Spacer(Modifier.height(20.dp))
            // Saving needs text that parses as a Double. For example, "" and "1,5" leave the
            // button disabled, while "12." parses to 12.0 and enables it.
            val canSave = model.inputValue.isNotBlank() && model.inputValue.toDoubleOrNull() != null
            // The callback is handed to model.save, and the sheet closes and the toast shows only
            // if save invokes it.
            GradientButton("保存", gradientExport, enabled = canSave) { model.save { onSaved() } }
        }
    }
}

/**
 * This is a composable because painterResource must be called during composition. The exhaustive
 * when means a new enum entry will not compile until it gets an icon here.
 */
@Composable
private fun icon(type: GrowthRecordType): Painter = when (type) {
    GrowthRecordType.HEIGHT -> painterResource(R.drawable.ic_l_ruler)
    GrowthRecordType.WEIGHT -> painterResource(R.drawable.ic_l_weight)
    GrowthRecordType.HEAD_CIRCUMFERENCE -> painterResource(R.drawable.ic_l_circle)
}

/**
 * A plain function with no composition needed, because the colors are fixed theme values. It is
 * exhaustive over the enum in the same way as icon.
 */
private fun color(type: GrowthRecordType): Color = when (type) {
    GrowthRecordType.HEIGHT -> appBlue
    GrowthRecordType.WEIGHT -> appOrange
    GrowthRecordType.HEAD_CIRCUMFERENCE -> appPurple
}

/**
 * TypeButton is declared on RowScope so it can call weight, which only exists inside a Row. This
 * limits its callers to Rows.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.TypeButton(
    title: String,
    icon: Painter,
    tint: Color,
    selected: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .weight(1f)
            .height(60.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(
                brush = if (selected) Brush.horizontalGradient(listOf(tint, tint.copy(alpha = 0.7f)))
                else SolidColor(Color.Gray.copy(alpha = 0.08f))
            )
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // On a selected button the icon and title turn white for contrast with the tinted
        // gradient. When unselected, the icon keeps its tint and the title uses the theme text
        // color.
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = if (selected) Color.White else tint)
        Spacer(Modifier.height(4.dp))
        Text(title, fontSize = 12.sp, color = if (selected) Color.White else appTextColor())
    }
}
