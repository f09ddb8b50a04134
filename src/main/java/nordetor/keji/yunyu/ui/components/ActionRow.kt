package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.theme.AppSmallCornerShape
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

/**
 * Menu entry: white icon on a gradient badge, title and description, and a chevron.
 */
@Composable
fun ActionRow(icon: Painter, iconTint: List<Color>, title: String, description: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().pressScale(onClick).padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).background(Brush.linearGradient(iconTint), AppSmallCornerShape), contentAlignment = Alignment.Center) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = appTextColor())
            Text(description, fontSize = 12.sp, color = appSecondaryTextColor())
        }
        Icon(painterResource(R.drawable.ic_l_chevron_right), contentDescription = null, modifier = Modifier.size(16.dp), tint = appSecondaryTextColor())
    }
}
