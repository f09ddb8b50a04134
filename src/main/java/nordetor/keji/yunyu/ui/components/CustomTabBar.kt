/*
 * Draws a floating, rounded tab strip with one icon-and-label column per item. The caller owns
 * selection: an item is highlighted when its route equals selectedRoute, and a tap only passes
 * that item's route to onSelect, so the highlight moves only after the caller updates
 * selectedRoute.
 */
package nordetor.keji.yunyu.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.AppGray
import nordetor.keji.yunyu.ui.theme.AppOrange
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor

/**
 * Routes are compared by string equality, so items sharing a route highlight together, a
 * selectedRoute matching nothing highlights none, and an empty list leaves an empty strip.
 */
@Composable
fun CustomTabBar(
    selectedRoute: String,
    items: List<TabItem>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // 浮动胶囊样式
    Box(modifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(cardBackgroundColor().copy(alpha = 0.95f))
                .padding(vertical = 10.dp)
            , horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
        items.forEach { t ->
            val selected = t.route == selectedRoute
            // Color springs between orange and gray; a damping ratio of 0.6, below 1, lets it
            // overshoot slightly before settling.
            val color by animateColorAsState(targetValue = if (selected) AppOrange else AppGray, animationSpec = spring(dampingRatio = 0.6f), label = "tabColor")
            // State here is remembered by position inside forEach, so reordering items makes it
            // follow the slot rather than the item.
            val interaction = remember { MutableInteractionSource() }
            // Keyed on t and onSelect, so the click lambda is rebuilt only when either changes.
            val onClick = remember(t, onSelect) { { onSelect(t.route) } }
            // With indication null there is no ripple; padding applied after background keeps it
            // inside the tinted 14dp pill.
            Column(
                modifier = Modifier
                    .clickable(interactionSource = interaction, indication = null, onClick = onClick)
                    .background(
                        if (selected) AppOrange.copy(alpha = 0.12f) else Color.Transparent,
                        shape = RoundedCornerShape(14.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Icon gets no content description; the label below names the tab.
                Icon(painter = t.icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = color)
                Text(text = t.label, color = color, fontSize = 10.sp)
            }
        }
    }
}
}
