/*
 * Fills the screen with the theme's background brush and lays a scrolling column over it, holding
 * a bold title and then the caller's content. Insets and scrolling sit on the column rather than
 * the box, so the background still paints behind the status bar and keyboard area.
 */
package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import nordetor.keji.yunyu.ui.theme.pageBackgroundBrush

/**
 * Tab 页通用骨架：渐变背景 + 可滚动的标题与内容列。
 */
@Composable
fun TabScreenScaffold(
    title: String,
    content: @Composable ColumnScope.() -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackgroundBrush())
    ) {
        // Scroll comes before the inset paddings in the chain, so status bar and keyboard padding
        // scroll with the content, and the keyboard inset lets the last fields scroll above it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .imePadding()
                .padding(horizontal = 16.dp)
        ) {
            Spacer(Modifier.height(14.dp))
            Text(title, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            // The content lambda runs in ColumnScope, so callers may use column modifiers such as
            // weight.
            content()
            // 底部留白
            Spacer(Modifier.height(130.dp))
        }
    }
}
