package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.appGray
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.appTextColor

/**
 * Centered placeholder for an empty list. The icon is a Painter or a drawable id.
 */
@Composable
fun EmptyState(
    icon: Any? = null,
    iconColor: Color = appGray,
    title: String = "",
    subtitle: String? = null
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        ((icon as? Int)?.let { painterResource(it) } ?: icon as? Painter)?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(44.dp), tint = iconColor.copy(alpha = 0.6f))
            Spacer(Modifier.height(12.dp))
        }
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = appTextColor(), textAlign = TextAlign.Center)
        if (subtitle != null) {
            Spacer(Modifier.height(4.dp))
            Text(subtitle, fontSize = 12.sp, color = appSecondaryTextColor(), textAlign = TextAlign.Center)
        }
    }
}
