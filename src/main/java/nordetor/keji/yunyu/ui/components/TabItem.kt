package nordetor.keji.yunyu.ui.components

import androidx.compose.ui.graphics.painter.Painter

data class TabItem(val route: String, val label: String, val icon: Painter)
