/*
 * Shows a full-screen page filled with the shared page background brush, with the given title and
 * a fixed under-development suffix centred in the middle.
 */
package nordetor.keji.yunyu.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.pageBackgroundBrush

/**
 * 占位页面 - 用于开发中的功能
 */
@Composable
fun PlaceholderScreen(title: String, onBack: () -> Unit) {
    // The box fills the whole screen so the background brush covers the page and the text is
    // centred against the full area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundBrush()),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "$title（开发中）",
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
