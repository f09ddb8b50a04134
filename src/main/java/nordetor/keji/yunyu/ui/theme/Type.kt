package nordetor.keji.yunyu.ui.theme

import androidx.compose.material3.Typography

// Material defaults; both colour schemes share it.
val AppTypography = Typography()
