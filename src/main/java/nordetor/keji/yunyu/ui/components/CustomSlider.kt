package nordetor.keji.yunyu.ui.components

import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Slider on Double values, coloured from the ends of gradientColors.
 */
@Composable
fun CustomSlider(
    value: Double,
    onValueChange: (Double) -> Unit,
    valueRange: ClosedFloatingPointRange<Double>,
    gradientColors: List<Color>,
    modifier: Modifier = Modifier
) {
    Slider(
        value = value.toFloat(),
        onValueChange = { onValueChange(it.toDouble().coerceIn(valueRange)) },
        modifier = modifier,
        valueRange = valueRange.start.toFloat()..valueRange.endInclusive.toFloat(),
        colors = SliderDefaults.colors(
            thumbColor = gradientColors.last(),
            activeTrackColor = gradientColors.first(),
            inactiveTrackColor = gradientColors.first().copy(alpha = 0.2f)
        )
    )
}
