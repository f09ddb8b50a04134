/*
 * Draws a centred empty-state block: a decorative tinted icon above a short line of secondary
 * text, padded 16dp above and below.
 */
package nordetor.keji.yunyu.ui.screens.pregnancy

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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.Mint
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor

/** 空状态提示：居中的图标（drawable id）加一段说明文字 */
@Composable
fun EmptyTip(text: String, icon: Int) {
    // fillMaxWidth is what lets CenterHorizontally centre the icon and text across the whole
    // parent width.
    Column(Modifier.fillMaxWidth().padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // icon must be a drawable resource id for painterResource. The null description makes
        // screen readers skip the icon and read only the text.
        Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(40.dp), tint = Mint.copy(alpha = 0.6f))
        Spacer(Modifier.height(10.dp))
        Text(text, color = appSecondaryTextColor(), fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}
