/*
 * Holds two fixed composable lambdas for the feeding records list. The first is a swipe
 * background: a rounded, 80%-opaque pink panel that fills its slot, with a white semibold label at
 * the end edge. The second is a 4 dp spacer for lazy list items. Because both are vals of a
 * singleton object, each lambda is built once and the same instance is reused by every caller.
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
 * Modifier order matters here. Clipping before the background keeps the pink inside the 16 dp
 * corners. Padding after the background insets only the label by 20 dp, while the colour still
 * reaches every edge.
 */
internal object ComposableSingletonsFeedingRecordsScreen {
    // Swipe-to-dismiss background with the delete label
    internal val swipeDeleteBackground: @Composable RowScope.() -> Unit = { Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(16.dp)).background(AppPink.copy(0.8f)).padding(horizontal = 20.dp), contentAlignment = Alignment.CenterEnd) { Text(text = "删除", color = Color.White, fontWeight = FontWeight.SemiBold) } }

    // Spacer list item
    internal val dayGroupSpacerItem: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(4.dp)) }
}
