package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.gradientSave

/**
 * Full-width button on a horizontal gradient. Screens name the text text|title|label, the colours
 * colors|gradient|gradientColors|brush, the icon icon|leadingIcon|painter, the height height|heightDp
 * and the corner cornerRadius|cornerDp; onClick stays last so it can trail.
 */
@Composable
fun GradientButton(
    text: String = "",
    colors: List<Color> = gradientSave,
    modifier: Modifier = Modifier,
    title: String = text,
    label: String = title,
    gradient: List<Color> = colors,
    gradientColors: List<Color> = gradient,
    brush: List<Color> = gradientColors,
    icon: Painter? = null,
    leadingIcon: Painter? = icon,
    painter: Painter? = leadingIcon,
    height: Dp = 48.dp,
    heightDp: Dp = height,
    cornerRadius: Dp = 16.dp,
    cornerDp: Dp = cornerRadius,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(heightDp)
            .alpha(if (enabled) 1f else 0.5f)
            .clip(RoundedCornerShape(cornerDp))
            .background(Brush.horizontalGradient(brush))
            .clickable(enabled = enabled, onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (painter != null) {
            Icon(painter, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
            Spacer(Modifier.width(6.dp))
        }
        Text(label, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}
