package nordetor.keji.yunyu.ui.screens.settings

import androidx.compose.ui.graphics.Color

/**
 * Ratio and color are kept as given, without range checks.
 */
data class PieData(val label: String, val ratio: Double, val color: Color)
