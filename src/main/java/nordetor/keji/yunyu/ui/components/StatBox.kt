package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import nordetor.keji.yunyu.ui.theme.AppCornerShape
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

/**
 * One figure with its unit under a tinted icon, on a light tint of the same colour.
 */
@Composable
fun StatBox(icon: Painter, iconColor: Color, value: String, label: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.background(iconColor.copy(alpha = 0.1f), AppCornerShape).padding(vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = iconColor)
        Spacer(Modifier.height(6.dp))
        Text(value, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = appTextColor())
        Text(label, fontSize = 11.sp, color = appSecondaryTextColor())
    }
}
