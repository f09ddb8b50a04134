package nordetor.keji.yunyu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import nordetor.keji.yunyu.ui.theme.AppSmallCornerShape
import nordetor.keji.yunyu.ui.theme.appTextColor

/**
 * Grid of preset chips, `columns` per row. The chip equal to selected is filled with the gradient;
 * a tap reports the chip's text.
 */
@Composable
fun PresetGrid(
    presets: List<String>,
    selected: String? = null,
    gradient: List<Color>,
    columns: Int = 3,
    itemHeight: Dp = 40.dp,
    spacing: Dp = 10.dp,
    onSelect: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        presets.chunked(columns).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                row.forEach { preset ->
                    val on = preset == selected
                    Box(
                        Modifier.weight(1f).height(itemHeight)
                            .background(if (on) Brush.horizontalGradient(gradient) else SolidColor(Color.Gray.copy(alpha = 0.08f)), AppSmallCornerShape)
                            .pressScale { onSelect(preset) },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(preset, fontSize = 14.sp, fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal, color = if (on) Color.White else appTextColor())
                    }
                }
                // Blank cells keep a short last row on the same column widths.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
