/*
 * Shows a form for adding or editing a baby profile whose fields read and write mutable properties
 * on BabyProfileEditViewModel: name, birth date as epoch millis, formula brand and notes. The view
 * model is loaded once per babyId, and each keystroke or confirmed date then goes straight back
 * into it. Saving is offered in both the top bar and the bottom button. Both call viewModel.save
 * and navigate back through its callback, and both are disabled while the name is blank. A local
 * flag decides whether the date picker dialog is drawn over the form.
 */
package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.data.util.DateFormats
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.AppDatePickerDialog
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.pressScale
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.AppBlue
import nordetor.keji.yunyu.ui.theme.AppCyan
import nordetor.keji.yunyu.ui.theme.AppOrange
import nordetor.keji.yunyu.ui.theme.AppPink
import nordetor.keji.yunyu.ui.theme.GradientBaby
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor
import java.time.Instant
import java.time.ZoneId

@Composable
fun BabyProfileEditScreen(
    babyId: String?,
    onBack: () -> Unit,
    viewModel: BabyProfileEditViewModel = viewModel()
) {
    // Keyed on babyId, load runs on first composition and again only when babyId changes, not on
    // every recomposition, so text typed into the fields is not reloaded over while the same baby
    // is shown.
    LaunchedEffect(babyId) { viewModel.load(babyId) }
    // Held with remember, so the flag survives recomposition but not recreation of the screen's
    // state; it starts false and the dialog is hidden.
    var showDatePicker by remember { mutableStateOf(false) }

    // The title treats both null and "" as adding: babyId "" gives 添加宝宝, while any non-empty id
    // gives 编辑宝宝.
    SubScreenScaffold(
        title = if (!babyId.isNullOrEmpty()) "编辑宝宝" else "添加宝宝",
        onBack = onBack,
        actions = {
            TextButton(
                onClick = { viewModel.save { onBack() } },
                enabled = viewModel.name.isNotBlank()
            ) {
                // The colour repeats the button's enabled check, so a blank name such as "   "
                // shows the label in the secondary text colour instead of pink.
                Text(
                    text = "保存",
                    color = if (viewModel.name.isNotBlank()) AppPink else appSecondaryTextColor()
                )
            }
        }
    ) {
        Spacer(Modifier.height(8.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_baby), AppPink, "基本信息")
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = viewModel.name,
                onValueChange = { viewModel.name = it },
                placeholder = { Text("名字") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = AppPink)
            )
            Spacer(Modifier.height(10.dp))
            // Tapping the row opens the birth date picker
            Row(
                Modifier
                    .fillMaxWidth()
                    .pressScale { showDatePicker = true },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(painterResource(R.drawable.ic_l_calendar_days), null, Modifier.size(20.dp), tint = AppBlue)
                Spacer(Modifier.width(8.dp))
                // The stored epoch millis are turned into a local date in the device's default
                // zone before formatting, so the same millis can show as different calendar days
                // on devices set to different zones.
                Text(
                    text = Instant.ofEpochMilli(viewModel.birthDateMillis).atZone(ZoneId.systemDefault())
                        .toLocalDate().format(DateFormats.dateOnlyFormatter),
                    color = appTextColor()
                )
                // The weighted spacer takes the leftover width and pushes the 出生日期 label to the
                // row's right end.
                Spacer(Modifier.weight(1f))
                Text("出生日期", color = appSecondaryTextColor(), fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_cake), AppCyan, "奶粉信息")
            Spacer(Modifier.height(12.dp))
            OutlinedTextField(
                value = viewModel.formulaBrand,
                onValueChange = { viewModel.formulaBrand = it },
                placeholder = { Text("奶粉品牌 / 型号") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = AppCyan)
            )
        }
        Spacer(Modifier.height(16.dp))
        AppCard {
            SectionHeader(painterResource(R.drawable.ic_l_notebook_text), AppOrange, "备注")
            Spacer(Modifier.height(12.dp))
            // Unlike the other fields, notes is not singleLine and has a fixed 80dp height, so
            // longer text wraps inside the box.
            OutlinedTextField(
                value = viewModel.notes,
                onValueChange = { viewModel.notes = it },
                placeholder = { Text("添加备注") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = AppOrange)
            )
        }
        Spacer(Modifier.height(20.dp))
        // This button uses the same blank-name check and the same save-then-back action as the
        // top-bar button, so both entry points behave alike.
        GradientButton(
            "保存",
            GradientBaby,
            enabled = viewModel.name.isNotBlank(),
            onClick = { viewModel.save { onBack() } }
        )
    }

    // The dialog sits outside the scaffold content and is drawn whenever the flag is true. It
    // opens at the stored date, and onConfirm only writes the chosen millis into the view model,
    // while this code clears the flag only in onDismiss.
    if (showDatePicker) {
        AppDatePickerDialog(
            initialMillis = viewModel.birthDateMillis,
            onDismiss = { showDatePicker = false },
            onConfirm = { viewModel.birthDateMillis = it }
        )
    }
}
