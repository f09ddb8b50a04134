package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.AppSmallCornerShape
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appTextColor

/**
 * Tinted icon badge and a bold title. Screens name the parts painter|icon, color|tint|iconColor
 * and text|title.
 */
@Composable
fun SectionHeader(
    icon: Painter? = null,
    iconColor: Color = appOrange,
    title: String = "",
    painter: Painter? = icon,
    color: Color = iconColor,
    tint: Color = color,
    text: String = title
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (painter != null) {
            Box(Modifier.size(28.dp).background(tint.copy(alpha = 0.15f), AppSmallCornerShape), contentAlignment = Alignment.Center) {
                Icon(painter, contentDescription = null, modifier = Modifier.size(16.dp), tint = tint)
            }
            Spacer(Modifier.width(10.dp))
        }
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = appTextColor())
    }
}
