/*
 * Defines one reusable composable lambda that draws a "saved" confirmation pill. Its
 * AnimatedVisibilityScope receiver lets it be passed as AnimatedVisibility content, which then
 * runs its enter and exit; the lambda holds no state. Modifier order matters: clip comes before
 * background so the green fill takes the rounded shape, and padding comes last so the spacing sits
 * inside the colored area.
 */
package nordetor.keji.yunyu.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.theme.appGreen

// Green pill with a check icon and the "saved" label.
val savedToast: @Composable (AnimatedVisibilityScope.() -> Unit) = {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(24.dp))
            .background(appGreen)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The white tint replaces the drawable's own colors so the icon shows on green; a null
        // description keeps accessibility services from announcing it.
        Icon(
            painter = painterResource(R.drawable.ic_l_circle_check),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
        // Fixed 6dp gap between icon and label.
        Spacer(Modifier.width(6.dp))
        // The label reads "saved" and matches the icon's white.
        Text(
            "已保存",
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
