/*
 * Renders a water-mixing temperature calculator screen whose composables read all values from one
 * CalculatorViewModel and send every edit back to it through its update methods. The header ring,
 * the result boxes and the ratio card show the view model's result, and the sliders and preset
 * grid drive it. The only state this file owns is a toast flag. The save button sets it through a
 * callback, and a keyed effect clears it again.
 */
package nordetor.keji.yunyu.ui.screens.feeding

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import nordetor.keji.yunyu.R
import nordetor.keji.yunyu.ui.components.AppCard
import nordetor.keji.yunyu.ui.components.CustomSlider
import nordetor.keji.yunyu.ui.components.GradientButton
import nordetor.keji.yunyu.ui.components.PresetGrid
import nordetor.keji.yunyu.ui.components.SavedToast
import nordetor.keji.yunyu.ui.components.SectionHeader
import nordetor.keji.yunyu.ui.components.SubScreenScaffold
import nordetor.keji.yunyu.ui.theme.appBlue
import nordetor.keji.yunyu.ui.theme.appCyan
import nordetor.keji.yunyu.ui.theme.appGreen
import nordetor.keji.yunyu.ui.theme.appOrange
import nordetor.keji.yunyu.ui.theme.appRed
import nordetor.keji.yunyu.ui.theme.appSecondaryTextColor
import nordetor.keji.yunyu.ui.theme.cardBackgroundColor
import nordetor.keji.yunyu.ui.theme.gradientCalc
import nordetor.keji.yunyu.ui.theme.gradientSave
import nordetor.keji.yunyu.ui.theme.gradientTimer

import kotlinx.coroutines.delay

/**
 * Hosts the scaffolded content and an overlaid toast in one Box. The toast is declared after the
 * scaffold, so it draws on top of it at the bottom centre.
 */
@Composable
fun CalculatorScreen(
    onBack: () -> Unit,
    viewModel: CalculatorViewModel = viewModel()
) {
    // The flag is held with remember rather than in the view model, so it resets to false whenever
    // this composable leaves composition.
    var savedToast by remember { mutableStateOf(false) }
    // The effect restarts each time the flag changes. A change to true waits 1500 ms and then
    // clears it, and the change back to false starts an effect that does nothing. A second save
    // while the flag is already true leaves the key unchanged, so the running delay is not
    // restarted.
    LaunchedEffect(savedToast) { if (savedToast) { delay(1500); savedToast = false } }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        SubScreenScaffold(title = "温度计算器", onBack = onBack) {
            Spacer(modifier = Modifier.height(8.dp))
            TempHeaderCard(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            TempControlCard(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            AmountCard(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            RatioCard(viewModel)
            Spacer(modifier = Modifier.height(16.dp))
            GradientButton(
                text = "保存记录",
                colors = gradientSave,
                icon = painterResource(R.drawable.ic_l_download),
                height = 50.dp,
                cornerRadius = 14.dp,
                onClick = { viewModel.save { savedToast = true } }
            )
        }
        SavedToast(visible = savedToast, modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 24.dp))
    }
}

/**
 * Shows the target temperature next to the hot and cold amounts from the current result. Each
 * value is truncated with toInt, so a target of 37.8 shows as "37°" and 120.9 ml shows as "120
 * ml".
 */
@Composable
private fun TempHeaderCard(viewModel: CalculatorViewModel) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TempRing(temp = "${viewModel.targetTemp.toInt()}°")
            Spacer(modifier = Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                ResultBox(label = "热水", icon = painterResource(R.drawable.ic_l_flame),
                    tint = appRed, text = "${viewModel.result.hotAmount.toInt()} ml")
                ResultBox(label = "冷水", icon = painterResource(R.drawable.ic_l_snowflake),
                    tint = appBlue, text = "${viewModel.result.coldAmount.toInt()} ml")
            }
        }
    }
}

/**
 * Draws a sweep-gradient ring on a 100 dp canvas. An 84 dp disc in the card colour sits over its
 * centre and holds the icon, the temperature and a caption.
 */
@Composable
private fun TempRing(temp: String) {
    Box(modifier = Modifier.size(100.dp), contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // drawCircle uses its default radius of half the canvas, 50 dp, and centres the 8 dp
            // stroke on it. The ring's inner edge is therefore at 46 dp, outside the disc's 42 dp
            // radius.
            drawCircle(brush = Brush.sweepGradient(colors = gradientCalc, center = center),
                style = Stroke(width = 8.dp.toPx()))
        }
        Box(modifier = Modifier.size(84.dp).background(cardBackgroundColor(), CircleShape),
            contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(painter = painterResource(R.drawable.ic_l_droplets), contentDescription = null,
                    modifier = Modifier.size(14.dp), tint = appBlue)
                Text(text = temp, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text(text = "目标", color = appSecondaryTextColor(), fontSize = 11.sp)
            }
        }
    }
}

/**
 * Shows one labelled value on a lightly tinted rounded strip, with the value drawn in the same
 * tint as the icon.
 */
@Composable
private fun ResultBox(label: String, icon: Painter, tint: Color, text: String) {
    Row(modifier = Modifier.fillMaxWidth().background(tint.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
        .padding(horizontal = 12.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(painter = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = tint)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = label, color = appSecondaryTextColor(), fontSize = 12.sp)
        // This weighted spacer takes up all the leftover width, which pushes the value text to the
        // row's right edge.
        Spacer(modifier = Modifier.weight(1f))
        Text(text = text, color = tint, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Stacks three temperature sliders, each bound to one view-model value and its update method.
 */
@Composable
private fun TempControlCard(viewModel: CalculatorViewModel) {
    AppCard {
        SectionHeader(icon = painterResource(R.drawable.ic_l_target), iconColor = appOrange, title = "温度控制")
        Spacer(modifier = Modifier.height(14.dp))
        // The hot range (50 to 100) and the cold range (0 to 40) do not overlap, so the hot
        // setting can never fall below the cold one.
        SliderRow(painterResource(R.drawable.ic_l_flame), appRed, "热水温度", viewModel.hotTemp, 50.0..100.0, listOf(appRed, appOrange),
            onChange = viewModel::updateHotTemp)
        HorizontalDividerGray()
        SliderRow(painterResource(R.drawable.ic_l_snowflake), appBlue, "冷水温度", viewModel.coldTemp, 0.0..40.0, listOf(appBlue, appCyan),
            onChange = viewModel::updateColdTemp)
        HorizontalDividerGray()
        // The target range of 20 to 70 overlaps both of the others. For example, the target can be
        // set to 25 while cold is 30, or to 70 while hot is 50.
        SliderRow(painterResource(R.drawable.ic_l_target), appOrange, "目标温度", viewModel.targetTemp, 20.0..70.0, gradientCalc,
            onChange = viewModel::updateTargetTemp)
    }
}

/**
 * Padding is applied before height, so the divider takes 25 dp vertically (12 + 1 + 12). The
 * background comes after both, so only the 1 dp middle line is coloured.
 */
@Composable
private fun HorizontalDividerGray() {
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp).height(1.dp)
        .background(Color.Gray.copy(alpha = 0.15f)))
}

/**
 * Emits a label row, a spacer and the slider directly into the caller's layout without a wrapping
 * Column, so how they stack depends on the enclosing container.
 */
@Composable
private fun SliderRow(icon: Painter, tint: Color, label: String,
    value: Double, range: ClosedFloatingPointRange<Double>, gradient: List<Color>,
    onChange: (Double) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(22.dp).background(tint.copy(alpha = 0.15f), RoundedCornerShape(6.dp)),
            contentAlignment = Alignment.Center) {
            Icon(painter = icon, contentDescription = null,
                modifier = Modifier.size(12.dp), tint = tint)
        }
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = label, color = appSecondaryTextColor(), fontSize = 12.sp)
        Spacer(modifier = Modifier.weight(1f))
        // The label truncates the value, so 37.6 reads "37°C" while the slider still holds the
        // fractional value.
        Text(text = "${value.toInt()}°C", color = tint, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
    Spacer(modifier = Modifier.height(10.dp))
    CustomSlider(value = value, onValueChange = onChange, valueRange = range, gradientColors = gradient)
}

/**
 * Shows the total amount and a three-column grid of preset amounts that selects a new total.
 */
@Composable
private fun AmountCard(viewModel: CalculatorViewModel) {
    AppCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionHeader(icon = painterResource(R.drawable.ic_l_droplets), iconColor = appCyan, title = "奶量")
            Spacer(modifier = Modifier.weight(1f))
            Text(text = "${viewModel.totalAmount.toInt()} ml", color = appCyan,
                fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Presets and the current total are both turned into integer strings before they are
        // compared. A total of 150.7 therefore highlights the "150" preset if one exists.
        PresetGrid(presets = viewModel.presets.map { "${it.toInt()}" },
            selected = "${viewModel.totalAmount.toInt()}",
            gradient = gradientTimer, columns = 3,
            itemHeight = 40.dp, spacing = 10.dp,
            onSelect = { viewModel.updateTotalAmount(it.toDouble()) })
    }
}

/**
 * Shows the hot and cold amounts side by side, or a prompt when there is no usable result.
 */
@Composable
private fun RatioCard(viewModel: CalculatorViewModel) {
    AppCard {
        SectionHeader(icon = painterResource(R.drawable.ic_l_circle_check), iconColor = appGreen, title = "配比结果")
        Spacer(modifier = Modifier.height(14.dp))
        // Only exact 0.0 for both amounts counts as "no result" here. If just one amount is zero,
        // the blocks are still shown, with that one reading 0.
        if (viewModel.result.hotAmount == 0.0 && viewModel.result.coldAmount == 0.0) {
            Text("请调整温度参数", color = appSecondaryTextColor(), fontSize = 13.sp,
                modifier = Modifier.padding(vertical = 8.dp))
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both blocks get weight(1f), so they split the width left over after the plus
                // icon and its 14 dp side padding equally.
                RatioBlock("热水", painterResource(R.drawable.ic_l_flame), appRed, viewModel.result.hotAmount.toInt(), Modifier.weight(1f))
                Icon(painter = painterResource(R.drawable.ic_l_circle_plus), contentDescription = null,
                    modifier = Modifier.padding(horizontal = 14.dp).size(26.dp),
                    tint = appSecondaryTextColor())
                RatioBlock("冷水", painterResource(R.drawable.ic_l_snowflake), appBlue, viewModel.result.coldAmount.toInt(), Modifier.weight(1f))
            }
        }
    }
}

/**
 * Shows one integer amount in a large font under its icon and label.
 */
@Composable
private fun RatioBlock(label: String, icon: Painter, tint: Color, amount: Int, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so a weight passed in sizes the block before the
    // tinted background and the vertical padding are added inside it.
    Column(modifier = modifier.background(tint.copy(alpha = 0.06f), RoundedCornerShape(12.dp))
        .padding(vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(painter = icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
        Spacer(modifier = Modifier.height(8.dp))
        Text(text = label, color = appSecondaryTextColor(), fontSize = 12.sp)
        Spacer(modifier = Modifier.height(4.dp))
        Text(text = "$amount", color = tint, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(text = "ml", color = appSecondaryTextColor(), fontSize = 11.sp)
    }
}
