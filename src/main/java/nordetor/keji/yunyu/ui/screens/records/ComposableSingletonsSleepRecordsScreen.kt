/*
 * Supplies the sleep records list with two fixed composable lambdas. One is a swipe background,
 * identical in look and layout to the feeding screen's. The other is a 4 dp spacer item. Keeping
 * them as vals on an object means each lambda is built once and shared across calls.
 */
package nordetor.keji.yunyu.ui.screens.records

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import nordetor.keji.yunyu.ui.theme.AppPink

/**
 * The receiver types limit where each lambda can be invoked. The background needs a RowScope and
 * the spacer needs a LazyItemScope. Only the swipe background takes rounded 16 dp corners, and its
 * 20 dp padding keeps the label off the end edge.
 */
internal object ComposableSingletonsSleepRecordsScreen {
    // Swipe-to-dismiss background with the delete label
    internal val swipeDeleteBackground: @Composable RowScope.() -> Unit = { Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(AppPink.copy(0.8f)).padding(horizontal = 20.dp), contentAlignment = Alignment.CenterEnd) { Text(text = "删除", color = Color.White, fontWeight = FontWeight.SemiBold) } }

    // Spacer list item
    internal val topSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(4.dp)) }
}
