/*
 * Shared rounded-corner shapes with radii from 8 to 20 dp. AppChipShape and AppLargeCornerShape
 * both use 20 dp.
 */
package nordetor.keji.yunyu.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp

val AppCornerShape = RoundedCornerShape(16.dp)

val AppSmallCornerShape = RoundedCornerShape(10.dp)

val AppLargeCornerShape = RoundedCornerShape(20.dp)

val AppTinyCornerShape = RoundedCornerShape(8.dp)

val AppChipShape = RoundedCornerShape(20.dp)
