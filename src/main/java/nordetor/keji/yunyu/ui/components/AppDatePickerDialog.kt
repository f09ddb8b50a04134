package nordetor.keji.yunyu.ui.components

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable

/**
 * Date picker dialog. "确定" hands the picked day's millis to onConfirm (also named onDateSelected)
 * and then calls onDismiss; "取消" only dismisses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDatePickerDialog(
    initialMillis: Long? = null,
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit = {},
    selectedDateMillis: Long? = initialMillis,
    onDateSelected: (Long) -> Unit = onConfirm
) {
    val state = rememberDatePickerState(initialSelectedDateMillis = selectedDateMillis)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { state.selectedDateMillis?.let(onDateSelected); onDismiss() }, content = confirmButtonText)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonText) }
    ) {
        DatePicker(state)
    }
}
