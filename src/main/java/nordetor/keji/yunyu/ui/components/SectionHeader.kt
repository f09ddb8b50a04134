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
 * Tinted icon badge and a bold title.
 */
@Composable
fun SectionHeader(
    icon: Painter? = null,
    iconColor: Color = appOrange,
    title: String = ""
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (icon != null) {
            Box(Modifier.size(28.dp).background(iconColor.copy(alpha = 0.15f), AppSmallCornerShape), contentAlignment = Alignment.Center) {
                Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = iconColor)
            }
            Spacer(Modifier.width(10.dp))
        }
        Text(title, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = appTextColor())
    }
}
