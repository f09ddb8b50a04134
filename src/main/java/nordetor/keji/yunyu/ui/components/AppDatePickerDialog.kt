package nordetor.keji.yunyu.ui.components

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable

/**
 * Date picker dialog opened on initialMillis. "确定" hands the picked day's millis to onConfirm and
 * then calls onDismiss; "取消" only dismisses.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDatePickerDialog(
    initialMillis: Long? = null,
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit = {}
) {
    val state = rememberDatePickerState(initialSelectedDateMillis = initialMillis)
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { state.selectedDateMillis?.let(onConfirm); onDismiss() }, content = confirmButtonText)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = cancelButtonText) }
    ) {
        DatePicker(state)
    }
}
